/*
 * Lets the driver change the password. fillView wires the buttons and pre-fills the
 * current-password field with the stored driver number. onClick validates the new-password fields,
 * shows a progress dialog and starts LoadLoginTask with the stored driver id. The task calls
 * ModifyPwd off the main thread. On status "1" it shows the server message, opens LoginActivity
 * and closes this screen; on "0" it shows the message; on a null result it shows a failure toast.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 密码更改
 */
public class PwdUpdateActivity extends Activity implements OnClickListener {

	private TextView tvTitle;
	private EditText etOriginalPwd;
	private EditText etNewPwd;
	private EditText etRepeatPwd;
	private Button btnSubmit;
	private Button btnLeft;
	private ProgressDialog pd;
	private static final String TAG = "PwdUpdateActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd);
		fillView();
		((ZenveDexApplication) getApplicationContext())
				.addActivity(PwdUpdateActivity.this);
	}

	private void fillView() {

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("修改密码");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setBackgroundResource(R.drawable.back_selector);
		etOriginalPwd = (EditText) findViewById(R.id.etOriginalPwd);
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etRepeatPwd = (EditText) findViewById(R.id.etRepeatPwd);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		// The current-password field starts filled with the stored driver number, and the user can
		// edit it before submitting.
		etOriginalPwd.setText(SharedPrefUtil.getLoginBean(getApplicationContext()).getDriver_number());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// 发送请求
			String oldPwd = etOriginalPwd.getText().toString().trim();
			String newPwd = etNewPwd.getText().toString().trim();
			String repeatPwd = etRepeatPwd.getText().toString().trim();
			SharedPrefUtil.getLoginBean(this).getDriverId();
			SharedPrefUtil.getLoginBean(this).getPassword();
			// Blank input and two new-password fields that differ are rejected; the current and
			// the new password are sent as typed after trimming.
			if (StringUtil.isBlank(newPwd)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if (StringUtil.isBlank(repeatPwd)) {
				Toast.makeText(this, "重复密码不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if (!newPwd.equals(repeatPwd)) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
				return;
			}
			if (NetUtil.checkNet(this)) {
				// One dialog is created lazily and reused for later submissions; onPostExecute
				// dismisses it.
				if (pd == null) {
					pd = new ProgressDialog(this);
					pd.setMessage("正在加载中...");
				}
				pd.show();
				new LoadLoginTask(SharedPrefUtil.getLoginBean(getApplicationContext()).getDriverId(), oldPwd, newPwd).execute();
			} else {
				Toast.makeText(this, R.string.NoSignalException,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the stored driver id with the current and the new password. The password field is
	 * never assigned.
	 */
	class LoadLoginTask extends AsyncTask<Void, Void, JSONObject> {
		private String driverId, oldPwd, newPwd, password;

		public LoadLoginTask(String driverid, String oldPwd, String newPwd) {
			driverId = driverid;
			this.oldPwd = oldPwd;
			this.newPwd = newPwd;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				result = new ZenveDexHelper().ModifyPwd(driverId, oldPwd,
						newPwd);
			} catch (SystemException e) {
				MobclickAgent.reportError(PwdUpdateActivity.this,
						StringUtil.getExceptionInfo(e));
			}
			return result;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG, result + "");
			// The dialog is dismissed before parsing, so it closes on every outcome.
			if (pd != null) {
				pd.dismiss();
			}
			String result_code, msg;
			if (result != null) {
				try {
					result_code = result.getString("status");
					// msg is read only for status "1" or "0"; any other status shows nothing.
					if (result_code.equals("1")) {
						msg = result.getString("msg");
						Toast.makeText(PwdUpdateActivity.this, msg,
								Toast.LENGTH_LONG).show();
						// After a successful change the driver is sent to the login screen and
						// this screen is finished.
						Intent intent = new Intent(PwdUpdateActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (result_code.equals("0")) {
						msg = result.getString("msg");
						Toast.makeText(PwdUpdateActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// A malformed response is reported to analytics without any message to the
					// user.
					MobclickAgent.reportError(PwdUpdateActivity.this,
							StringUtil.getExceptionInfo(e));
				}
			} else {
				Toast.makeText(PwdUpdateActivity.this, "加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
