/*
 * Shows a screen from the home layout with a fixed title, routes its left and right header buttons
 * to this activity's click handler and registers itself with the application object. A nested task
 * sends the helper's register request in the background and reads the status field of the JSON
 * reply.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.driver.SystemException;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MileActivity extends Activity implements IBaseActivity, View.OnClickListener {

	private static final String TAG = "HomeActivity";

	private Button btnLeft;
	private TextView tvTitle;
	private Button btnRight;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		findView();
		fillData();
		((ZenveDexApplication) getApplicationContext()).addActivity(this);
	}

	
	@Override
	public void findView() {
		btnLeft = (Button)findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("一键呼叫");
		
		btnRight = (Button)findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
	}

	@Override
	public void fillData() {
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}
	
	/**
	 * 调用注册接口
	 * 
	 */
	class RegistCodeTask extends AsyncTask<Void, Void, JSONObject> {
		private String mobile;

		public RegistCodeTask(String mobile) {
			super();
			this.mobile = mobile;
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			JSONObject object = null;
			try {
				// The request is sent with three null arguments. Only SystemException is caught:
				// it is reported to analytics and leaves object null.
				object = new ZenveDexHelper().register(null,
						null, null);
			} catch (SystemException se) {
				MobclickAgent.reportError(MileActivity.this, StringUtil.getExceptionInfo(se));
			}
			return object;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG,"验证码：" + result);
			// A null result is ignored. Otherwise the status is read, and a missing status key
			// throws a JSONException that is reported to analytics.
			if (result != null) {
				System.out.println("验证："+result);
				try {
					String result_code = result.getString("status");
					if (result_code.equals("1")) {
					}

				} catch (Exception e) {
					MobclickAgent.reportError(MileActivity.this, StringUtil.getExceptionInfo(e));
				}
			}
		}
	}

}
