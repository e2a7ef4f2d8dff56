/*
 * Logs a driver in through the "Driver/checklogin" endpoint and opens Main1Activity on success. If
 * SharedPrefUtil reports a saved login, initDate can submit the stored credentials without a tap.
 * onCreate starts the Baidu location client, reads the push client id into imei, builds the views
 * and then calls initDate. Both auto-login and the button go through LoadData, and both share the
 * lazily created dialog pd. While the client runs, the location listener writes each fix to shared
 * preferences, and onDestroy stops the client.
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.bean.UserBean;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";

	private EditText etUsername;
	private EditText etPwd;
	private TextView tvTitle;
	private Button btnLogin;
	private TextView tvFindPwd;
	/**
	 * imei holds the push client id from PushManager and is sent as device_number.
	 */
	private String imei;

	private ProgressDialog pd;
    private  float lng;//经度
    private  float lat;//纬度
    //定位
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener2 =new MyLocationListener();
    /**
     * This is overwritten in onCreate from the "login_out" extra, so it is null when the extra is
     * absent.
     */
    private String login_out = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initLocation();
		imei = PushManager.getInstance().getClientid(LoginActivity.this);
		login_out = getIntent().getStringExtra("login_out");
		fillView();
		initDate();
		((ZenveDexApplication)getApplicationContext()).addActivity(this);
	}

	private void fillView() {
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPwd = (EditText) findViewById(R.id.etPwd);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("登录");

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		tvFindPwd = (TextView) findViewById(R.id.tvFindPwd);
		tvFindPwd.setOnClickListener(this);
	}

	private void initDate() {
		if (SharedPrefUtil.checkLogin(this)) {
			etUsername.setText(SharedPrefUtil.getLoginBean(LoginActivity.this).getAccount());
			etPwd.setText(SharedPrefUtil.getLoginBean(LoginActivity.this).getPassword());
			//有的时候会主动从后台登出一次例如修改密码后会重新登录此时不用在load数据
			if (StringUtil.isBlank(login_out)||login_out.equals("0")) {
				// The dialog is created once and reused by both the auto-login path and the button
				// path.
				if (pd == null) {
					pd = new ProgressDialog(this);
					pd.setMessage(getString(R.string.loading));
				}
				pd.show();
				String account = SharedPrefUtil.getLoginBean(LoginActivity.this).getAccount();
				String password = SharedPrefUtil.getLoginBean(LoginActivity.this).getPassword();
				// Unlike the button path, auto-login sends the request without calling
				// NetUtil.checkNet first.
				LoadData(account, password, imei);
			}else {
				etUsername.setText(SharedPrefUtil.getLoginBean(LoginActivity.this).getAccount());
				etPwd.setText(SharedPrefUtil.getLoginBean(LoginActivity.this).getPassword());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvFindPwd:
			Intent intent = new Intent(getApplicationContext(), ForgetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.btnLogin:
			// Both inputs are trimmed before sending, so surrounding spaces are not part of the
			// account or password.
			String username = etUsername.getText().toString().trim();
			String pwd = etPwd.getText().toString().trim();
			if (NetUtil.checkNet(this)) {
				if (pd == null) {
					pd = new ProgressDialog(this);
					pd.setMessage(getString(R.string.loading));
				}
				pd.show();
				LoadData(username, pwd,imei);
			} else {
				Toast.makeText(LoginActivity.this, R.string.NoSignalException,
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends account, password and device_number as GET parameters; the response body is parsed
	 * into UserBean with fastjson inside the callback.
	 */
	private void LoadData(final String account, final String password, String imei) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("password", password);
		params.put("device_number", imei);

		ZenveDexHelper.get("Driver/checklogin", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						Log.i(TAG,"登录："+result);
						if (pd != null) {
							pd.dismiss();
						}

						UserBean userBean = JSON.parseObject(result,UserBean.class);
						String msg= userBean.getMsg();

						String driverId = userBean.getDriverId();
						String time = userBean.getTime();

						String driver_number = userBean.getDriver_number();
						String work_status= userBean.getWork_status();

						String driver_rank= userBean.getDriver_rank();
						String driver_name = userBean.getDriver_name();
						String money = userBean.getMoney();
						//status = 1表示成功
						if (userBean.getStatus().equals("1")) {
							// Stores the entered account and password together with the fields
							// returned by the server; initDate reads this entry on the next
							// launch.
							SharedPrefUtil.setLoginBean(LoginActivity.this, new UserBean(
                            driverId, account, password, time,driver_number,work_status,driver_name,driver_rank,money));
							Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG)
									.show();
							Intent intent = new Intent(LoginActivity.this,Main1Activity.class);
							startActivity(intent);
							// Finishing removes this screen from the stack, so pressing back in
							// Main1Activity does not return to the login form.
							finish();
						} else {
							if (pd!= null) {
								pd.dismiss();
							}
							Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG)
									.show();
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						Log.d(TAG, "onFailure()" + errorMsg);
						if (pd != null) {
							pd.dismiss();
						}
					}
				});
	}
	//定位
	private void initLocation(){
		mLocationClient = new LocationClient(getApplicationContext());      //声明LocationClient类
		mLocationClient.registerLocationListener( myListener2 );    //注册监听函数

		// The options request GPS, bd09ll coordinates with address info, a new fix every 5000 ms
		// with caching disabled, and up to 5 points of interest within 1000 m.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开GPS
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.disableCache(true);//禁止启用缓存定位
		option.setPoiNumber(5);
		option.setPoiDistance(1000);
		option.setPoiExtraInfo(true);

		mLocationClient.setLocOption(option);
		// start() begins periodic callbacks to myListener2 until stop() is called in onDestroy.
		mLocationClient.start();
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The doubles are narrowed to float before they are stored in the fields and in
				// preferences.
				lng = (float) location.getLongitude();
				lat = (float) location.getLatitude();
				SharedPrefUtil.setLng(LoginActivity.this, lng);
				SharedPrefUtil.setLat(LoginActivity.this, lat);
				Log.i("222222222222222","lng:"+lng+"lat:"+lat);
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				double lng = poiLocation.getLongitude();
				double lat = poiLocation.getLatitude();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping here ends the periodic requests once the screen is destroyed, including after
		// finish() on a successful login.
		if (mLocationClient != null) mLocationClient.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
