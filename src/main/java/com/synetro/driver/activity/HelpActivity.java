/*
 * Loads help text from the server as soon as the screen is created and shows it in a text view.
 * fillData checks the network, shows a progress dialog and starts the background task. The task's
 * result handler dismisses the dialog and, on status "1", fills the text and shows the server
 * message as a toast. Failures go to the analytics error report and leave the text unchanged.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.driver.SystemException;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 使用帮助
 */
public class HelpActivity extends Activity implements IBaseActivity , View.OnClickListener {

	private Button btnLeft;
	private TextView tvTitle;
	private Button btnRight;
	private ProgressDialog pd;
	private TextView tvContent;
	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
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
		tvTitle.setText("使用帮助");
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void fillData() {
		// With no network the request is never started and the screen keeps whatever text the
		// layout gives it.
		if (NetUtil.checkNet(HelpActivity.this)) {
			if (pd == null) {
				pd = new ProgressDialog(HelpActivity.this);
				pd.setMessage(getString(R.string.loading));
			}
			pd.show();
			new LoadHelpTask().execute();
		} else {
			Toast.makeText(HelpActivity.this, R.string.NoSignalException,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		}
	}

	class LoadHelpTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// A SystemException is reported and turned into null, which the result handler
				// ignores without telling the user.
				return new ZenveDexHelper().getHelp();
			} catch (SystemException se) {
				MobclickAgent.reportError(HelpActivity.this,
						StringUtil.getExceptionInfo(se));
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG, "使用帮助：" + result);
			// Dismissed before parsing, so the dialog closes whatever the reply holds.
			if (pd != null) {
				pd.dismiss();
			}
			try {
				if (result != null) {
					String result_code = result.getString("status");
					// msg is read before the status check, so a reply without msg throws and skips
					// the content even when status is "1".
					String msg = result.getString("msg");
					if (result_code.equals("1")) {
						String content = result.getString("content");
						tvContent.setText(content);
						Toast.makeText(HelpActivity.this, "" + msg,
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				MobclickAgent.reportError(HelpActivity.this,
						StringUtil.getExceptionInfo(e));
			}
		}
	}

}
