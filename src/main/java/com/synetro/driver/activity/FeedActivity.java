/*
 * Collects feedback text and an optional email, sends them with the logged-in driver's id on a
 * background task, and reports the outcome. A click on the send button checks the input and the
 * network, then shows a shared progress dialog and starts the task. The task's result handler
 * dismisses that dialog and closes the screen only when the server answers with status "1". Errors
 * on either thread go to the analytics error report rather than to the user.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.driver.SystemException;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedActivity extends Activity implements IBaseActivity, View.OnClickListener {

	private static final String TAG = "FeedActivity";
	private Button btnLeft;
	private TextView tvTitle;
	private Button btnRight;
	private EditText etContent;
	private EditText etEmail;
	/**
	 * Created on the first send and reused for later sends; the result handler dismisses it
	 * whether or not the request worked.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed);
		findView();
		fillData();
		((ZenveDexApplication) getApplicationContext()).addActivity(this);
	}

	@Override
	public void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.back_selector);
		btnLeft.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("意见反馈");

		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setBackgroundResource(R.drawable.send);
		btnRight.setText("发送");
		btnRight.setOnClickListener(this);

		etContent = (EditText) findViewById(R.id.etContent);
		etEmail = (EditText) findViewById(R.id.etEmail);
	}

	@Override
	public void fillData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		case R.id.btnRight:
			String content = etContent.getText().toString().trim();
			String email = etEmail.getText().toString().trim();
			// Only the content is required; the email is sent as typed, possibly empty.
			if (StringUtil.isBlank(content)) {
				Toast.makeText(FeedActivity.this, "内容不能为空", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (NetUtil.checkNet(FeedActivity.this)) {
				if (pd == null) {
					pd = new ProgressDialog(FeedActivity.this);
					pd.setMessage(getString(R.string.loading));
				}
				pd.show();
				new LoadFeedBackTask(content, email).execute();
			} else {
				Toast.makeText(FeedActivity.this, R.string.NoSignalException,
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Holds the trimmed inputs captured at click time, so edits made while the request runs are
	 * not sent.
	 */
	class LoadFeedBackTask extends AsyncTask<Void, Void, JSONObject> {

		private String content;
		private String email;

		public LoadFeedBackTask(String content, String email) {
			this.content = content;
			this.email = email;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// Reads the driver id from the saved login; a SystemException from the helper
				// yields null, which the result handler shows as a failure.
				String driverId = SharedPrefUtil.getLoginBean(FeedActivity.this).getDriverId();
				return new ZenveDexHelper().getFeedBack(content, driverId,
				        email);
			} catch (SystemException se) {
				MobclickAgent.reportError(FeedActivity.this,
						StringUtil.getExceptionInfo(se));
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG, "反馈：" + result);
			if (pd != null) {
				pd.dismiss();
			}
			try {
				if (result != null) {
					// getString throws JSONException when status is missing; the catch below
					// handles it and no message is shown.
					String result_code = result.getString("status");
					// Any status other than "1" shows nothing and keeps the screen open so the
					// user can send again.
					if (result_code.equals("1")) {
						Toast.makeText(FeedActivity.this, "反馈成功",
								Toast.LENGTH_LONG).show();
						FeedActivity.this.finish();
					}
				} else {
					Toast.makeText(FeedActivity.this, "反馈失败",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				MobclickAgent.reportError(FeedActivity.this,
						StringUtil.getExceptionInfo(e));
			}
		}
	}

}
