/*
 * Hosts the main screen: a row of four radio buttons drives a TabHost whose tabs are tagged
 * status, map, mile and more. onCreate builds the tabs, schedules a delayed start of the push
 * service and triggers an update check. Both the static changeTabHost and the click listener
 * switch tabs through the static button and host fields that fillView assigns, so neither works
 * before onCreate has run. A nested receiver and task send a call request built from broadcast
 * extras and show the server's reply as a toast. Pressing back asks for confirmation before
 * exiting.
 */
package com.synetro.driver.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.service.PhoneStatReceiver;
import com.synetro.driver.service.PushsService;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

public class Main1Activity extends TabActivity {

	public RadioGroup mainbtGroup;
	/**
	 * Id of the radio button last selected by the click listener or changeTabHost; it stays 0
	 * until one of them runs, because the initial check in fillView does not set it.
	 */
	public static int checkId = 0;
	static final String STATUS_TAB_ID = "status";
	static final String MAP_TAB_ID = "map";
	static final String MILE_TAB_ID = "mile";
	static final String MORE_TAB_ID = "more";
	/**
	 * Shared tab host assigned in fillView; the static switching code dereferences it, so calling
	 * changeTabHost before onCreate throws a NullPointerException.
	 */
	public static TabHost mth;

	/**
	 * Tag of the tab last switched to, always one of the four tab ids; it is null until the first
	 * switch.
	 */
	static String lastcheckTab;

	private static RadioButton rbStatus;
	private static RadioButton rbMap;
	private static RadioButton rbMile;
	private static RadioButton rbMore;

	PhoneStatReceiver cmdReceiver;
	DataMyReceiver dataMyReceiver;
	private String TAG = "Main1Activity";

	/**
	 * fillView must run before anything calls changeTabHost. push only posts a delayed task, so
	 * onCreate returns without waiting for the network check.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maintabs);
		fillView();
		push();
		cmdReceiver = new PhoneStatReceiver();
		// 检测更新
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		((ZenveDexApplication) getApplicationContext()).addActivity(this);// 注入
	}

	/**
	 * Posts a check to the main thread after 2000 ms: if the network is reachable it starts
	 * PushTask, otherwise it shows a long no-signal toast. Any exception in the check is printed
	 * and otherwise ignored.
	 */
	private void push() {
		Handler handler = new Handler();
		Runnable r = new Runnable() {

			public void run() {
				try {
					if (NetUtil.checkNet(Main1Activity.this)) {
						if (NetUtil.checkNet(Main1Activity.this)) {
							new PushTask().execute();
						}
					} else {
						Toast.makeText(Main1Activity.this, R.string.NoSignalException,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		handler.postDelayed(r, 2000);
	}

	class PushTask extends AsyncTask<Void, Integer, Boolean> {

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(Boolean result) {
			Log.i("Service", result ? "启动PUSH服务成功." : "启动PUSH服务失败.");
		}

		protected void onPreExecute() {
		}

		protected void onProgressUpdate(Integer... values) {
		}

		/**
		 * Saves the device's ANDROID_ID under deviceID in the private DriverService preferences,
		 * then starts the push service. The synchronous commit runs off the main thread here.
		 * Because the id is saved first, it persists even when the start fails.
		 */
		protected Boolean doInBackground(Void... params) {
			SharedPreferences mySharedPreferences = getSharedPreferences("DriverService",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			String deviceID = Settings.Secure.getString(Main1Activity.this.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			editor.putString("deviceID", deviceID);
			editor.commit();

			try {
				/**
				 * 启动PUSH服务.
				 */
				PushsService.actionStart(getApplicationContext());
			} catch (Exception e) {
				// A failed start is reported to analytics and returns false, which onPostExecute
				// logs as a failure.
				MobclickAgent.reportError(Main1Activity.this, StringUtil.getExceptionInfo(e));
				return false;
			}

			return true;
		}
	}

	/**
	 * The click listener compares the string tags set on the buttons here, and the literal tab
	 * tags passed to newTabSpec must equal the *_TAB_ID constants; renaming one side without the
	 * other breaks the match.
	 */
	private void fillView() {
		//状态灯
		rbStatus = ((RadioButton) findViewById(R.id.rbStatus));
		//地图
		rbMap = ((RadioButton) findViewById(R.id.rbMap));
		// 新抢单
		rbMile = ((RadioButton) findViewById(R.id.rbMile));
		// 我
		rbMore = ((RadioButton) findViewById(R.id.rbMore));

		rbStatus.setTag("rbStatus");
		rbMap.setTag("rbMap");
		rbMile.setTag("rbMile");
		rbMore.setTag("rbMore");

		rbStatus.setOnClickListener(onClickListener);
		rbMap.setOnClickListener(onClickListener);
		rbMile.setOnClickListener(onClickListener);
		rbMore.setOnClickListener(onClickListener);

		mainbtGroup = ((RadioGroup) findViewById(R.id.main_radio));
		mth = getTabHost();
		TabHost.TabSpec ts1 = mth.newTabSpec("status").setIndicator(
				"status");
		ts1.setContent(new Intent(this, HomeActivity.class));
		mth.addTab(ts1);
		
		TabHost.TabSpec ts2 = mth.newTabSpec("map").setIndicator(
				"map");
		ts2.setContent(new Intent(this, MainMapActivity.class));
		mth.addTab(ts2);	
		
		TabHost.TabSpec ts3 = mth.newTabSpec("mile").setIndicator(
				"mile");
		Intent intent = new Intent(this, NewOrderActivity.class);
		ts3.setContent(intent);
		mth.addTab(ts3);
		
		TabHost.TabSpec ts5 = mth.newTabSpec("more").setIndicator(
				"more");
		ts5.setContent(new Intent(this, MoreActivity.class));
		mth.addTab(ts5);
		// Checks the status button to match the first tab added, which the TabHost shows by
		// default; checkId and lastcheckTab are left unchanged.
		mainbtGroup.check(R.id.rbStatus);
	}

	/**
	 * 显示底部按钮组
	 */
	public void setTabHost() {
		mainbtGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * 切换TabHost
	 * 
	 * @param TAB_ID
	 */
	public static void changeTabHost(String TAB_ID) {
		// Checks the button for TAB_ID, unchecks the other three and shows the matching tab.
		// Unlike the click listener, it must check the target itself because no click happened. A
		// null or unknown id changes nothing.
		if (STATUS_TAB_ID.equals(TAB_ID)) {
			rbStatus.setChecked(true);
			rbMap.setChecked(false);
			rbMile.setChecked(false);
			rbMore.setChecked(false);
			// Only the status branch re-centres its button's gravity.
			rbStatus.setGravity(Gravity.CENTER);
			checkId = R.id.rbStatus;
			mth.setCurrentTabByTag(STATUS_TAB_ID);
			lastcheckTab = STATUS_TAB_ID;
		} else if	(MAP_TAB_ID.equals(TAB_ID)) {
			rbMap.setChecked(true);
			rbStatus.setChecked(false);
			rbMile.setChecked(false);
			rbMore.setChecked(false);
			mth.setCurrentTabByTag(MAP_TAB_ID);
			checkId = R.id.rbMap;
			lastcheckTab = MAP_TAB_ID;
		} else if(MILE_TAB_ID.equals(TAB_ID)) {
			rbMile.setChecked(true);
			rbStatus.setChecked(false);
			rbMap.setChecked(false);
			rbMore.setChecked(false);
			mth.setCurrentTabByTag(MILE_TAB_ID);
			checkId = R.id.rbMile;
			lastcheckTab = MILE_TAB_ID;
		} else if(MORE_TAB_ID.equals(TAB_ID)) {
			rbMore.setChecked(true);
			rbStatus.setChecked(false);
			rbMap.setChecked(false);
			rbMile.setChecked(false);
			mth.setCurrentTabByTag(MORE_TAB_ID);
			checkId = R.id.rbMore;
			lastcheckTab = MORE_TAB_ID;
		} 

	}

	/**
	 * The clicked RadioButton has already checked itself, so each branch only unchecks the other
	 * three, switches the tab and records checkId and lastcheckTab. Views without one of the four
	 * string tags match no branch and nothing happens.
	 */
	View.OnClickListener onClickListener = new RadioButton.OnClickListener() {
		public void onClick(View view) {
			if (view.getTag() != null && view.getTag().equals("rbStatus")) {
				rbMap.setChecked(false);
				rbMile.setChecked(false);
				rbMore.setChecked(false);
				rbStatus.setGravity(Gravity.CENTER);
				checkId = R.id.rbStatus;
				mth.setCurrentTabByTag(STATUS_TAB_ID);
				lastcheckTab = STATUS_TAB_ID;
			} else if (view.getTag() != null
					&& view.getTag().equals("rbMap")) {
				rbStatus.setChecked(false);
				rbMile.setChecked(false);
				rbMore.setChecked(false);
				mth.setCurrentTabByTag(MAP_TAB_ID);
				checkId = R.id.rbMap;
				lastcheckTab = MAP_TAB_ID;
			} else if (view.getTag() != null
					&& view.getTag().equals("rbMile")) {
				rbStatus.setChecked(false);
				rbMap.setChecked(false);
				rbMore.setChecked(false);
				mth.setCurrentTabByTag(MILE_TAB_ID);
				checkId = R.id.rbMile;
				lastcheckTab = MILE_TAB_ID;
			} else if (view.getTag() != null
					&& view.getTag().equals("rbMore")) {
				rbStatus.setChecked(false);
				rbMap.setChecked(false);
				rbMile.setChecked(false);
				mth.setCurrentTabByTag(MORE_TAB_ID);
				checkId = R.id.rbMore;
				lastcheckTab = MORE_TAB_ID;
			}
		}
	};

	/**
	 * Only the key-down of back is intercepted. It opens a confirmation dialog and returns false
	 * without calling super, so the default back handling does not run for that event. All other
	 * keys and actions go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle(R.string.msg);
				ab.setMessage(R.string.logout);
				ab.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								AndroidUtil.exitApp(Main1Activity.this);
							}
						});
				ab.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = ab.create();
				alert.show();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);

	}

	protected void onResume() {
		super.onResume();
		// Analytics session tracking: each onResume call here is paired with the onPause call
		// below.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	private class DataMyReceiver extends BroadcastReceiver {

		/**
		 * Builds a call request from the member_id and phone extras plus the stored longitude and
		 * latitude, sent as departure_x and departure_y strings (a stored 116.4f becomes "116.4").
		 * The driver id comes from the saved login. Without network nothing is sent and no message
		 * is shown.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("QuestionListActivity OnReceiver", "QuestionListActivity OnReceiver");
			String data = intent.getStringExtra("member_id");
			String phone = intent.getStringExtra("phone");
			//经度
			float lng = SharedPrefUtil.getLng(context);
			//纬度
			float lat = SharedPrefUtil.getLat(context);
			if (com.zenvedex.util.NetUtil.checkNet(context)) {
				new CallDriverTask(SharedPrefUtil.getLoginBean(Main1Activity.this).getDriverId(),
							phone, data, String.valueOf(lng), String.valueOf(lat)).execute();
			}
			Log.i("service的数据为", "" + data);

		}
	}
	/**
	 * Each instance sends one call request. The constructor arguments go to the helper in order,
	 * followed by a fixed "2"; execute() parameters are ignored.
	 */
	class CallDriverTask extends AsyncTask<String, Void, JSONObject> {

		private String driver_Id;
		private String mobile;
		private String member_id;
		private String departure_x;
		private String departure_y;

		public CallDriverTask(String driver_Id,
				String mobile, String member_id, String departure_x, String departure_y) {
			super();
			this.driver_Id = driver_Id;
			this.mobile = mobile;
			this.member_id = member_id;
			this.departure_x = departure_x;
			this.departure_y = departure_y;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
		}

		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				// Any exception from the request is discarded and leaves object null, which
				// onPostExecute reports as a failed call.
				object = new ZenveDexHelper().callDriver(
						driver_Id, mobile, member_id,  departure_x, departure_y, "2");
			} catch (Exception e) {
				
			}
			return object;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i("外部下单啦：", "外部下单啦：" + result);
			// A null result shows a long failure toast. Otherwise status "1" and "0" both toast
			// the server's msg, and any other status shows nothing. A missing status or msg key
			// throws a JSONException that is reported to analytics.
			if (result != null) {
				
				try {
					String result_code = result.getString("status");
					String msg = result.getString("msg");
					
					Log.i("外部下单啦：", "外部下单啦：" + result);
					// 如果验证成功
					if (result_code.equals("1")) {
						Toast.makeText(Main1Activity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else if (result_code.equals("0")) {
						Toast.makeText(Main1Activity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					MobclickAgent.reportError(Main1Activity.this,
							StringUtil.getExceptionInfo(e));
				}
			} else {
				Toast.makeText(Main1Activity.this, "呼叫失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	}
