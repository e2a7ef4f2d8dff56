/*
 * Shows the logged-in driver's profile. fillData shows a spinner, takes the driver id from the
 * stored login bean and passes it to LoadCharge. LoadCharge GETs "Driver/DriverData" and copies
 * ten fields of the parsed DriverBean into text views. The left button closes the screen.
 * RegistCodeTask wraps a helper register call in an AsyncTask.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.driver.SystemException;
import com.synetro.driver.bean.DriverBean;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 司机详情
 */
public class DriverDetailActivity extends Activity implements IBaseActivity,
		View.OnClickListener {
	private static final String TAG="DriverDetailActivity";
	private Button btnLeft, btnRight;
	private TextView tvTitle;
	
	private TextView tvName,tvTel,tvStatus,tvDriverNumber,tvMoney,tvEmail,
					tvTown,tvDriAge,tvCard,tvDriNum;
	/**
	 * Loading indicator; fillData shows it and the LoadCharge callbacks hide it.
	 */
	private View  progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_detail);
		findView();
		fillData();
		ZenveDexApplication app = (ZenveDexApplication) getApplicationContext();
		app.addActivity(this);
	}

	@Override
	public void findView() {
		progress = findViewById(R.id.progress);
		// The back drawable and the title are set in code rather than taken from the layout.
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_backs);
		btnLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("司机详情");

		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);

		tvName=(TextView) findViewById(R.id.tvName);
		tvTel=(TextView) findViewById(R.id.tvTel);
		tvStatus=(TextView) findViewById(R.id.tvStatus);
		tvDriverNumber=(TextView) findViewById(R.id.tvDriverNumber);
		tvEmail=(TextView) findViewById(R.id.tvEmail);
		tvMoney=(TextView) findViewById(R.id.tvMoney);
		tvTown=(TextView) findViewById(R.id.tvTown);
		tvDriAge=(TextView) findViewById(R.id.tvDriAge);
		tvCard=(TextView) findViewById(R.id.tvCard);
		tvDriNum=(TextView) findViewById(R.id.tvDriNum);
	}

	@Override
	public void fillData() {
		// The spinner stays visible until the success or failure callback hides it.
		progress.setVisibility(View.VISIBLE);
		// The driver id comes from the login bean saved in shared preferences, so a stored login
		// is expected before this screen opens.
		String driver_id=SharedPrefUtil.getLoginBean(this).getDriverId();
		LoadCharge(driver_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Calls the helper's register method off the UI thread with three null arguments. A
	 * SystemException is reported and yields null. onPostExecute logs any non-null result and
	 * reports a missing "status" key.
	 */
	class RegistCodeTask extends AsyncTask<Void, Void, JSONObject> {
		private String mobile;

		public RegistCodeTask(String mobile) {
			this.mobile = mobile;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject json = null;
			try {
				json=new ZenveDexHelper().register(null, null, null);
			} catch (SystemException se) {
				MobclickAgent.reportError(DriverDetailActivity.this, StringUtil.getExceptionInfo(se));
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG, "验证码："+result);
			if(result!=null){
				System.out.println("验证："+result);
				try{
					result.getString("status").equals("1");
				}catch (Exception e) {
					MobclickAgent.reportError(DriverDetailActivity.this, StringUtil.getExceptionInfo(e));
				}
			}
		}
	}
	
	
	/**
	 * 获取司机详情
	 */
	private void LoadCharge(String driver_id) {
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		ZenveDexHelper.get("Driver/DriverData", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// Hiding the spinner first means it goes away even if parsing below
						// throws.
						progress.setVisibility(View.GONE);
						System.out.println("司机详情"+response);
						// fastjson maps the response onto DriverBean. Only status "1" copies the
						// nested data fields into the views; for example work_status goes to
						// tvStatus and census_reg goes to tvTown. Either way the server's msg is
						// toasted.
						DriverBean  driverBean=JSON.parseObject(response, DriverBean.class);
						String msg=driverBean.getMsg();
						String status=driverBean.getStatus();

						if (status.equals("1")) {
							String name = driverBean.getData().getName();
							String tel = driverBean.getData().getMobile();
							String status1 = driverBean.getData().getWork_status();
							String drivernumber = driverBean.getData().getAccount();
							String money = driverBean.getData().getMoney();
							String email = driverBean.getData().getEmail();
							String town = driverBean.getData().getCensus_reg();
							String driAge = driverBean.getData().getDri_years();
							String card = driverBean.getData().getDri_licence();
							String DriNum = driverBean.getData().getDri_count();

							tvName.setText(name);
							tvTel.setText(tel);
							tvStatus.setText(status1);
							tvDriverNumber.setText(drivernumber);
							tvMoney.setText(money);
							tvEmail.setText(email);
							tvTown.setText(town);
							tvDriAge.setText(driAge);
							tvCard.setText(card);
							tvDriNum.setText(DriNum);

							Toast.makeText(DriverDetailActivity.this,
									msg, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(DriverDetailActivity.this,
									msg, Toast.LENGTH_LONG).show();
						}
						// Passes the response on to the base handler after the views are updated.
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						Log.d(TAG, "onFailure()" + content);
						// On failure the spinner is hidden and a fixed failure message is toasted;
						// the fields keep their layout text.
						progress.setVisibility(View.GONE);
						Toast.makeText(DriverDetailActivity.this,
								"获取司机详情失败", Toast.LENGTH_LONG).show();
					}
				});
	}
}
