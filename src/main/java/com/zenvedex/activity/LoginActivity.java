/*
 * Runs the driver sign-in screen. onCreate wires the fields and restores remembered credentials
 * from the "users" preferences. It also checks for an APK update and requests runtime permissions;
 * granting them starts push registration and two background services. A login tap locks the form,
 * gathers device identifiers through getCid, validates input in loginMain and sends everything
 * through LoadData to "Servicepersonnel/login". The reply is parsed with fastjson into a UserBean:
 * a status of "1" both at the top level and in the bean stores the bean and opens
 * MainInterfaceActivity, while the other outcomes reopen the form through viewOpen. The editor ed,
 * the device fields and the dialog notext1 are shared by these steps, and WeChat replies reach
 * WXPayEntryActivityonResp because onCreate registers this activity as the listener.
 */
package com.zenvedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.pay.AuthResult;
import com.baidu.mapapi.SDKInitializer;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.dialog.DialogTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.push.DemoIntentService;
import com.zenvedex.push.DemoPushService;
import com.zenvedex.service.NetMonitorService;
import com.zenvedex.service.OrderLocationUpdateService;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.AuthorizeUtil;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.IntentWrapper;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.PermissionsChecker;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.zenvedex.util.UpdateManager;
import com.synetro.driver.R;
import com.synetro.driver.wxapi.WXEntryActivity;
import com.synetro.driver.wxapi.WXEntryActivity.OnWXPayEntryActivityListener;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InlinedApi")
public class LoginActivity extends BaseActivity implements OnClickListener,
		OnWXPayEntryActivityListener {
	private static final String TAG = "LoginActivity";

	private Button btLogin, btForget;
	private EditText etUsername, etPassword;
	private CheckBox cbRemenber;
	private TextView tvError;
	/**
	 * username, password and phonenumber are refilled by loginMain on every attempt, just before
	 * LoadData receives them.
	 */
	private String password, username,phonenumber;

	/**
	 * Holds only READ_PHONE_STATE; onResume and startPermissionsActivity use this one-entry array,
	 * not the longer local list built in onCreate.
	 */
	@SuppressWarnings("deprecation")
	static final String[] PERMISSIONS = new String[] { Manifest.permission.READ_PHONE_STATE };

	private static final int REQUEST_PERMISSION = 0;

	/**
	 * The "users" preferences file opened in onCreate; it holds the remember flag, the saved name
	 * and password, the push client id and the flag read by checkIntentWrapper.
	 */
	private SharedPreferences sp;

	/**
	 * One editor shared by onClick, loginMain and the login response handler; every write is
	 * followed by commit, so each value is on disk before the next step.
	 */
	private Editor ed;

	/**
	 * Device data sent with the login; macAddress starts empty so LoadData refuses to send until
	 * onResume or getCid has filled it, and imei holds the push client id returned by PushManager.
	 */
	private String macAddress = "", app_version = "", phone_model = "", imei;

	private PermissionsChecker mPermissionsChecker; // 权限检测器
	private static final int REQUEST_CODE = 0; // 请求码

	private DialogTextActivity dialogText;

	/**
	 * Dialog shown while the login request runs; created lazily in loginMain, dismissed by both
	 * response callbacks and set to null in onDestroy.
	 */
	private DialogNoTextActivity notext1;

    private Class userPushService = DemoPushService.class;

	private void versionUpdate() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialized with the application context before setContentView, as that
		// SDK requires before any of its views are inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_login);
		etUsername = (EditText) this.findViewById(R.id.et_username);
		// Bounds of left 0, top 2, right 90, bottom 90 give a 90 by 88 pixel drawing area.
		Drawable iseiconDrawable = this.getResources()
				.getDrawable(R.drawable.logo_person);
		iseiconDrawable.setBounds(0, 2, 90, 90);
		etPassword = (EditText) this.findViewById(R.id.et_password);
		Drawable iseiconDrawable1 = this.getResources().getDrawable(
				R.drawable.logo_ser);
		iseiconDrawable1.setBounds(0, 2, 90, 90);
		// setViews must run before setListeners, which dereferences the buttons, the checkbox and
		// both fields.
		setViews();
		setListeners();
		// Mode 0 is Context.MODE_PRIVATE.
		sp = getSharedPreferences("users", 0);
		ed = sp.edit();
		// The remember flag is written by onClick when the checkbox is tapped; loginMain clears
		// the stored password when the box is unchecked, so a restored password is only one saved
		// while it was checked.
		boolean hascheck = sp.getBoolean("ISCHECK", false);
		if (hascheck) {
			cbRemenber.setChecked(true);
			etUsername.setText(sp.getString("oa_name", ""));
			etPassword.setText(sp.getString("oa_pass", ""));
		}
		UpdateManager um = new UpdateManager(this);
		um.checkAPKUpdate();

		// This local array shadows the static PERMISSIONS field and is the list passed to
		// onRequestPermission.
		String[] PERMISSIONS = new String[] { Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE,
				Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS };

		// onGranted initializes push, registers DemoIntentService and starts the location-update
		// and network-monitor services; onDenied only logs.
		onRequestPermission(PERMISSIONS, new onPermissionCallbackListener() {

			@Override
			public void onGranted() {
				PushManager.getInstance().initialize(LoginActivity.this.getApplicationContext(), DemoIntentService.class);

				// 注册推送 IntentService
				PushManager.getInstance().registerPushIntentService(LoginActivity.this.getApplicationContext(),
						DemoIntentService.class);

				// 开启定位刷新服务
				Intent iService = new Intent(LoginActivity.this,
						OrderLocationUpdateService.class);
				startService(iService);

				// 开启检测网络状况服务
				Intent iNetService = new Intent(LoginActivity.this,
						NetMonitorService.class);
				startService(iNetService);
			}

			@Override
			public void onDenied(List<String> deniedPermissions) {
				Log.e(TAG, "onDenied: ");
			}
		});

		// Push is also initialized here when storage and phone-state access are already granted;
		// before Android M storage is granted at install, so only phone state is checked, e.g. SDK
		// 22 with phone state granted initializes immediately.
		PackageManager pkgManager = getPackageManager();
		// 读写 sd card 权限
		boolean sdCardWritePermission =
				pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
		// read phone state用于获取 imei 设备信息
		boolean phoneSatePermission =
				pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
		// 如果已经具备权限，则初始化
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || sdCardWritePermission) && phoneSatePermission) {
			PushManager.getInstance().initialize(this.getApplicationContext(), DemoIntentService.class);
		}
		// Registration of the push intent service runs whether or not the initialization above
		// ran.
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);

		// The listener is static on WXEntryActivity, so onDestroy sets it back to null to stop
		// holding this activity.
		WXEntryActivity.setOnWXPayEntryActivityListener(this);
	}

	// 请求权限
	@SuppressLint("InlinedApi")
	private void requestPermission() {
		String[] PERMISSIONS = null;
		PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE,
				Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS };
		// The grant result is delivered with request code REQUEST_PERMISSION (0).
		ActivityCompat.requestPermissions(this,PERMISSIONS,REQUEST_PERMISSION);
	}

	/**
	 * Shows the whitelist guidance only while the "IntentWrapper" flag in "users" is false, which
	 * is also the default when the key was never written.
	 */
	private void checkIntentWrapper() {
		boolean intentwrapper = getSharedPreferences("users", 0).getBoolean(
				"IntentWrapper", false);
		if (!intentwrapper) {
			IntentWrapper.whiteListMatters(LoginActivity.this, "");
		}
	}

	private void setViews() {
		etUsername = (EditText) findViewById(R.id.et_username);
		etPassword = (EditText) findViewById(R.id.et_password);
		cbRemenber = (CheckBox) findViewById(R.id.cb_remember);
		btForget = (Button) findViewById(R.id.bt_forget);
		tvError = (TextView) findViewById(R.id.tv_error);
		btLogin = (Button) findViewById(R.id.bt_login);
	}

	/**
	 * The checkbox uses a click listener, so ISCHECK is only saved when the user taps it, not when
	 * onCreate checks it programmatically.
	 */
	private void setListeners() {
		this.etUsername.addTextChangedListener(utextWatcher);
		this.etPassword.addTextChangedListener(ptextWatcher);
		btForget.setOnClickListener(this);
		btLogin.setOnClickListener(this);
		cbRemenber.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	/**
	 * Handles the remember checkbox, the forgot-password button and the login button; the login
	 * path runs getCid before loginMain so the device fields are current when the request is
	 * built.
	 */
	@Override
	public void onClick(View device) {
		switch (device.getId()) {
		case R.id.cb_remember:
			Boolean isChecked = cbRemenber.isChecked();
			ed.putBoolean("ISCHECK", isChecked);
			ed.commit();
			break;
		case R.id.bt_forget:
			Intent intent = new Intent(getApplicationContext(),
					ForgetActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_login:
			
			// Disabling the button at once keeps a second tap from starting another login before
			// viewClose locks the rest of the form.
			btLogin.setEnabled(false);
			getCid();
			loginMain();
			break;
		}
	}

	/***
	 * 获取cid
	 * 
	 */

	private void getCid() {
		// 获取cid
		String cid = PushManager.getInstance().getClientid(this);
		// imei is assigned twice from the same PushManager call, and the value is also logged
		// under the show_cid label.
		Log.d(TAG,
				getResources().getString(R.string.show_cid)
						+ cid);
		imei = cid;
		macAddress = AndroidUtil.getUniquePsuedoID();
		app_version = AndroidUtil.getVersionName(LoginActivity.this);
		phone_model = AndroidUtil.getPhoneModel(LoginActivity.this);
		imei = PushManager.getInstance().getClientid(this);

		SharedPreferences sp = getSharedPreferences("users", 0);
		Editor ed = sp.edit();
		// The client id is saved only when non-blank, so a blank read never overwrites an id kept
		// from an earlier launch; loginMain falls back to that saved id.
		if (!StringUtil.isBlank(cid)) {
			ed.putString("imei", cid);
			ed.commit();
		}
	}

	private Boolean ispermission() {
		PackageManager pkgManager = this.getPackageManager();
		boolean phoneSatePermission = pkgManager.checkPermission(
				Manifest.permission.ACCESS_FINE_LOCATION, "packageName") == PackageManager.PERMISSION_GRANTED;
		return phoneSatePermission;

	}

	/**
	 * Saves the entered name, locks the form and validates in order: empty username, empty
	 * password, then network availability; each failing branch reopens the form itself, while the
	 * network branch leaves reopening to LoadData and its callbacks.
	 */
	private void loginMain() {
		// The username is stored on every attempt, before validation, so even an empty or rejected
		// name is restored next time.
		ed.putString("oa_name", etUsername.getText().toString());
		// The password is kept only while "remember" is checked, to fill the field next time.
		ed.putString("oa_pass", cbRemenber.isChecked() ? etPassword.getText().toString() : "");
		ed.commit();
		viewClose();
		username = etUsername.getText().toString();
		password = etPassword.getText().toString();
		phonenumber = getphonenumber();
		
		// For an empty username, login() starts WeChat authorization before the toast is shown.
		if (TextUtils.isEmpty(etUsername.getText().toString())) {
			login();
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u7528\u6237\u540d",
					Toast.LENGTH_SHORT).show();
			viewOpen();
		} else if (TextUtils.isEmpty(etPassword.getText().toString())) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u5bc6\u7801", Toast.LENGTH_SHORT)
					.show();
			viewOpen();
		} else if (NetUtil.checkNet(this)) {
			if (null == notext1) {
				notext1 = new DialogNoTextActivity(this);
			}
			notext1.show();

			// Fallback chain for the client id: the current field, then a fresh getCid, then the
			// "imei" value saved by an earlier successful read, e.g. push not yet registered on
			// this launch but registered on the previous one.
			if (StringUtil.isBlank(imei)) {
				getCid();
				if (StringUtil.isBlank(imei)) {
					imei = sp.getString("imei", null);
				}
			}

			LoadData(username, password, imei,phonenumber, macAddress);
		} else {
			viewOpen();
			Toast.makeText(this, R.string.NoSignalException,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Refuses to send when the client id or macAddress is blank, dismissing the dialog and
	 * reopening the form; otherwise sends the request and leaves the rest to the callbacks.
	 */
	private void LoadData(String account, String password, String imei,String phonenumber,
			String macAddress) {
		if (StringUtil.isBlank(imei)) {
			Toast.makeText(this, "Clientid\u83b7\u53d6\u5931\u8d25,\u8bf7\u91cd\u65b0\u767b\u5f55",
					Toast.LENGTH_SHORT).show();
			if (null != notext1) {
				notext1.dismiss();
			}
			viewOpen();
		} else if (StringUtil.isBlank(macAddress)) {
			Toast.makeText(this, "macAddress\u83b7\u53d6\u5931\u8d25,\u8bf7\u91cd\u65b0\u767b\u5f55",
					Toast.LENGTH_SHORT).show();
			if (null != notext1) {
				notext1.dismiss();
			}
			viewOpen();
		} else {

			RequestParams params = new RequestParams();
			params.put("account", account);
			params.put("password", password);
			// device_number carries the push client id held in imei.
			params.put("device_number", imei);
			params.put("phonenumber", phonenumber);
			params.put("macaddress", macAddress);
			params.put("app_version", app_version);
			params.put("phone_model", phone_model);

			ZenveDexHelper.get("Servicepersonnel/login", params,
					new AsyncHttpResponseHandler() {
						// Dismisses the dialog first, then parses the body; control reaches the
						// final viewOpen on most paths, except the GPS-enabled success path, which
						// returns early.
						@Override
						public void onSuccess(String arg0) {
							Log.i(TAG, "\u767b\u5f55\uff1a" + arg0);
							if (null != notext1) {
								notext1.dismiss();
							}
							JSONObject jo = null;
							UserBean  userBean= null;
							if (arg0 != null) {
								try {
									jo = JSON.parseObject(arg0);

									// A non-blank order_id is saved as "Indent_id" in the separate
									// "time" preferences file.
									if (!StringUtil.isBlank(jo
											.getString("order_id"))) {
										SharedPreferences sp = getSharedPreferences(
												"time", 0);
										Editor ed = sp.edit();
										ed.putString("Indent_id",
												jo.getString("order_id"));
										ed.commit();
									}
									// If parsing throws, the error and raw body go to
									// CrashHandler; jo may already be set while userBean stays
									// null, so the message below can still come from the response.
									userBean = JSON.parseObject(jo.getString("data"), UserBean.class);
									
								} catch (Exception e) {
									CrashHandler.uncaughtException2Task(
											"error", "Servicepersonnel/login",
											e.toString() + "  result=" + arg0,
											"", "", "", "");
								}
								// The default message is kept only when jo is null; if jo lacks a
								// "msg" key, fastjson returns null, which the success branch
								// replaces.
								String msg = "\u767b\u5f55\u5931\u8d25";
								if (jo != null) {
									msg = jo.getString("msg");
								}

								if (null != userBean) {
									// 登录信息保存
									userBean.getPhonenumber();
									
									userBean.getDriverId();
									userBean.getTime();
									userBean.getDriver_number();
									userBean.getWork_status();
									userBean.getStatus();
									userBean.getDriver_rank();
									userBean.getDriver_name();
									userBean.getMoney();
									userBean.getPhoto();
									userBean.getArrive_time();
									userBean.getArr_departure_time();
									userBean.getServicetype();
									userBean.getHuangguantime();
									userBean.getServicetype_dj();
									userBean.getServicetype_ks();
									userBean.getServicetype_xc();
									userBean.getLoglevel();
									// Only getIselectromobile's value is kept, stored in "users"
									// through the shared editor ed.
									String iselectromobile = userBean.getIselectromobile();
									userBean.getCreate_time();
									userBean.getContract_status();
									ed.putString("iselectromobile", iselectromobile);

									ed.commit();
									// A login succeeds only when the top-level status and the
									// bean's own status are both "1"; the bean is saved as soon as
									// the top-level status is "1".
									String dataStatus = jo.getString("status");
									if (dataStatus.equals("1")) {

										SharedPrefUtil.setLoginBean(LoginActivity.this, userBean);
										if (userBean.getStatus().equals("1")) {

											if (msg == null) {
												msg = "\u767b\u5f55\u6210\u529f";
											}
											Toast.makeText(LoginActivity.this,
													msg, Toast.LENGTH_SHORT).show();

											Intent intent = new Intent(
													LoginActivity.this,
													MainInterfaceActivity.class);
											startActivity(intent);
											// finish() only schedules the close, so the GPS check
											// below still runs and its toasts still appear.
											finish();

											LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
											Boolean gpsEnaled = locationManager
													.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
											// When GPS is on, the return skips the trailing
											// viewOpen, since this activity is already finishing.
											if (gpsEnaled == true) {
												Toast.makeText(
														LoginActivity.this,
														"GPS\u6a21\u5757\u6b63\u5e38",
														Toast.LENGTH_SHORT)
														.show();
												return;
											} else {
												Toast.makeText(
														LoginActivity.this,
														"\u8bf7\u5f00\u542fGPS\uff01",
														Toast.LENGTH_SHORT)
														.show();

												// resolveActivity guards against devices with no
												// location settings screen; the result comes back
												// with request code 0, which onActivityResult also
												// inspects.
												Intent it = new Intent(
														Settings.ACTION_LOCATION_SOURCE_SETTINGS);
												if (it.resolveActivity(getPackageManager()) != null) {
													startActivityForResult(it, 0);
												}
											}

										} else {
											Toast.makeText(
													LoginActivity.this,
													msg, Toast.LENGTH_SHORT)
													.show();
											viewOpen();
										}

									} else {
										Toast.makeText(LoginActivity.this,
												msg, Toast.LENGTH_SHORT).show();
										viewOpen();
									}
								} else {
									// One specific server message is replaced by a different local
									// toast; any other message is shown as received.
									if ("\u767b\u5f55\u5bc6\u7801\u9519\u8bef\uff01".equals(msg)) {
										Toast.makeText(LoginActivity.this,
												"\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(LoginActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									}
									viewOpen();
								}

							}
							// Reached on the null-body path and on every failure branch, so
							// calling viewOpen again after the branch's own call changes nothing.
							viewOpen();
							super.onSuccess(arg0);
						}

						// Dismisses the dialog, reopens the form and calls
						// ZenveDexHelper.changePort before the user retries.
						@Override
						public void onFailure(Throwable arg0, String errorMsg) {
							Log.i(TAG,"onFailure()" + errorMsg);
							if (null != notext1) {
								notext1.dismiss();
							}
							viewOpen();
							ZenveDexHelper.changePort();
						}
					});
		}
	}

	/**
	 * viewOpen and viewClose toggle the same five controls, so a login attempt locks exactly what
	 * a reply reopens.
	 */
	private void viewOpen() {
		etUsername.setEnabled(true);
		etPassword.setEnabled(true);
		btForget.setEnabled(true);
		btLogin.setEnabled(true);
		cbRemenber.setEnabled(true);
	}

	private void viewClose() {
		etUsername.setEnabled(false);
		etPassword.setEnabled(false);
		btForget.setEnabled(false);
		btLogin.setEnabled(false);
		cbRemenber.setEnabled(false);
	}
	
	/**
	 * Returns "" when reading the line number throws; getLine1Number can itself return null, which
	 * is passed on unchanged.
	 */
	private String getphonenumber() {
		String phoneNumber = "";
		try {
		  
		 TelephonyManager mTelephonyManager = (TelephonyManager)  
		 this.getSystemService(Context.TELEPHONY_SERVICE); 
		    phoneNumber =mTelephonyManager.getLine1Number();
		} catch (Exception e) {
			Log.e("devtag","\u83b7\u53d6\u672c\u673a\u53f7\u7801\u5931\u8d25");
			e.printStackTrace();
		}
		return phoneNumber;
		
	}

	/**
	 * Dismissing the dialog here keeps it from outliving its window, and clearing the static
	 * WeChat listener drops the last reference to this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (null != notext1) {
			notext1.dismiss();
			notext1 = null;
		}
		WXEntryActivity.setOnWXPayEntryActivityListener(null);

	}

	/**
	 * Caps the username at 18 characters: temp is set in onTextChanged, which Android calls before
	 * afterTextChanged, and an overlong value has the character before the cursor removed.
	 */
	TextWatcher utextWatcher = new TextWatcher() {
		private CharSequence temp;

		private int editStart;

		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			editStart = etUsername.getSelectionStart();
			editEnd = etUsername.getSelectionEnd();

			// Example: typing a 19th character at the end gives selection 19, so delete(18, 19)
			// brings the text back to 18; setText then re-triggers this watcher, which sees 18 and
			// stops.
			if (temp.length() > 18) {
				etUsername
						.setError(Html.fromHtml("<font color=#000000>\u4f60\u8f93\u5165\u7684\u5b57\u6570\u5df2\u7ecf\u8d85\u8fc7\u4e86\u9650\u5236\uff01</font>"));
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				etUsername.setText(s);
				etUsername.setSelection(tempSelection);
			}
		}
	};

	/**
	 * Same 18-character cap as utextWatcher, applied to the password field.
	 */
	TextWatcher ptextWatcher = new TextWatcher() {
		private CharSequence temp;

		private int editStart;

		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			editStart = etPassword.getSelectionStart();
			editEnd = etPassword.getSelectionEnd();

			if (temp.length() > 18) {
				etPassword
						.setError(Html.fromHtml("<font color=#000000>\u4f60\u8f93\u5165\u7684\u5b57\u6570\u5df2\u7ecf\u8d85\u8fc7\u4e86\u9650\u5236\uff01</font>"));
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				etPassword.setText(s);
				etPassword.setSelection(tempSelection);
			}
		}

	};

	/**
	 * Runs on every return to the screen; the help toast appears while READ_PHONE_STATE is
	 * missing, otherwise the device fields are refreshed for LoadData's blank checks.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mPermissionsChecker = new PermissionsChecker(this);
		if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
			Toast.makeText(LoginActivity.this, R.string.string_help_text,
					Toast.LENGTH_LONG).show();
		} else {
			macAddress = AndroidUtil.getUniquePsuedoID();
			app_version = AndroidUtil.getVersionName(LoginActivity.this);
			phone_model = AndroidUtil.getPhoneModel(LoginActivity.this);
			imei = PushManager.getInstance().getClientid(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Passes the one-entry PERMISSIONS array with request code 0.
	 */
	private void startPermissionsActivity() {
		PermissionsActivity.startActivityForResult(this, 0, PERMISSIONS);
	}

	/**
	 * Request code 0 is shared by PermissionsActivity and the location settings screen; only a
	 * result code of 1 with code 0 finishes this activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == 1) {
			finish();
		}
	}

	/**
	 * The what value that mHandler matches to treat msg.obj as a result string.
	 */
	private static final int SDK_AUTH_FLAG = 1;

	/**
	 * Starts WeChat authorization; the callback here does nothing, and replies are handled in
	 * WXPayEntryActivityonResp.
	 */
	public void login() {
		AuthorizeUtil.weChatAuth(this, new AuthorizeUtil.AuthWechatListener() {
			@Override
			public void authWechatResult(String result) {
			}
		});
	} 

	/**
	 * Logs every field of the reply through CrashHandler and a toast, then branches on errCode;
	 * other error codes fall through with no further action.
	 */
	@Override
	public void WXPayEntryActivityonResp(BaseResp resp) {
		CrashHandler.uncaughtException2Task("debug",
				"LoginWXPayEntryActivityonResp", resp.errCode + "@@@"
						+ resp.getType() + "@@@" + resp.errStr + "@@@"
						+ resp.openId + "@@@" + resp.toString(), "", "", "", "");
		Toast.makeText(
				getApplicationContext(),
				resp.errCode + "@@@" + resp.getType() + "@@@" + resp.errStr
						+ "@@@" + resp.openId, Toast.LENGTH_LONG).show();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:

			// The SendAuth.Resp cast is reached only when getType() equals RETURN_MSG_TYPE_LOGIN.
			switch (resp.getType()) {
			case RETURN_MSG_TYPE_LOGIN: // 登录
				 
				String code = ((SendAuth.Resp) resp).code;
				String openid = ((SendAuth.Resp) resp).openId;
				Toast.makeText(this, code + " @@@@@@  " + openid, Toast.LENGTH_LONG).show();
				CrashHandler.uncaughtException2Task("debug",
						"LoginWXPayEntryActivityonResp", code + " @@@ "
								+ openid, "", "", "", "");
				break;

			case RETURN_MSG_TYPE_SHARE:
				Toast.makeText(this, "\u5fae\u4fe1\u5206\u4eab\u6210\u529f", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			break;
		// Denied and cancelled replies share one branch, which picks its toast by the reply type.
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
				Toast.makeText(this, "\u5206\u4eab\u5931\u8d25", Toast.LENGTH_LONG).show();
			} else if (RETURN_MSG_TYPE_LOGIN == resp.getType()) {
				Toast.makeText(this, "\u5fae\u4fe1\u81ea\u52a8\u767b\u5f55\u5931\u8d25", Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	/**
	 * Parses the authorization result string into a map and shows the user id that AuthResult
	 * reads from it.
	 */
	private void loginByAli() {
			AuthorizeUtil.aliPayAuthTaskAuth(this, "", new AuthorizeUtil.AuthAlipayListener() {
				
				@Override
				public void authAlipayResult(String result) {
					Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
					String ret = result;
					// Segments split on ";" become key and value pairs: the first two by "=" with
					// braces removed, e.g. "a={1};b={2};c={x}" gives a to 1 and b to 2.
					String[] rets = ret.split(";");
					rets[0].contains("resultStatus={9000}");
					Map<String,String> map = new HashMap<String,String>();
					map.put(rets[0].split("=")[0], rets[0].split("=")[1].replaceAll("\\{", "").replaceAll("\\}", ""));
					map.put(rets[1].split("=")[0], rets[1].split("=")[1].replaceAll("\\{", "").replaceAll("\\}", ""));
					// 最后一段的花括号先换成 @@@，再按 "=@@@" 拆出键和值
					String reresult = rets[rets.length-1].replaceAll("\\{", "@@@").replaceAll("\\}", "@@@");
					// Continuing the example, the last segment becomes "c=@@@x@@@", splits on
					// "=@@@" into "c" and "x@@@", and the value ends up as "x".
					map.put(reresult.split("=@@@")[0], reresult.split("=@@@")[1].replaceAll("@@@", "").replaceAll("@@@", ""));
					AuthResult authResult = new AuthResult(map, true);
					Toast.makeText(mContext, "UserId=" + authResult.getUserId(), Toast.LENGTH_LONG).show();
			}
			});
	}

	/**
	 * The argument is not read; this only calls loginByAli.
	 */
	private void getAuthResultFromAuthInfo(String alipay_sdk_auth_info) {
		loginByAli();
	}
		
	/**
	 * Reply types that WXPayEntryActivityonResp compares with resp.getType().
	 */
	private static final int RETURN_MSG_TYPE_LOGIN = 1; 
	private static final int RETURN_MSG_TYPE_SHARE = 2;

	/**
	 * Handles messages whose what is SDK_AUTH_FLAG and whose obj is a ";"-separated result string.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_AUTH_FLAG: {
				String ret = (String) msg.obj;
				String[] rets = ret.split(";");
				// The first two segments are parsed as in loginByAli; the last has "result=" and
				// braces removed and is split on "&", e.g. "result={a=1&b=2}" gives a to 1 and b
				// to 2.
				if (rets[0].contains("resultStatus={9000}")) {
					 Map<String,String> map = new HashMap<String,String>();
					 map.put(rets[0].split("=")[0], rets[0].split("=")[1].replaceAll("\\{", "").replaceAll("\\}", ""));
					 map.put(rets[1].split("=")[0], rets[1].split("=")[1].replaceAll("\\{", "").replaceAll("\\}", ""));
					 String reresult = rets[rets.length-1].replaceAll("result=", "").replaceAll("\\{", "").replaceAll("\\}", "");
					 String[] rers = reresult.split("&");
					 for (String string : rers) {
						 map.put(string.split("=")[0], string.split("=")[1]);
					}
					 AuthResult authResult = new AuthResult();
					 /** 对返回码进行判断 */
					 String resultStatus = map.get("resultStatus");
					 if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
						 String authCode = map.get("auth_code");
					 } else {
						 if (TextUtils.isEmpty(authResult.getAuthCode())) {
				                // 授权失败
					        } else {
				                // 授权成功
					        }
					 }
				} 
				else {
					 // When the first segment lacks the expected status text, the second segment
					 // is shown as it stands.
					 Toast.makeText(mContext,rets[1],Toast.LENGTH_LONG).show();
				}
				break;
			}
			default:
				break;
			} 
		}
	};

}
