/*
 * Runs the driver's in-trip screen for one order: it switches between start, waiting, driving and
 * driving-wait panels, counts waiting time and uploads filtered location fixes so the server can
 * return distance and fare. `LoadData` asks the server for the driver's current order and stores
 * its id. The start button records a start time and runs `LoadChargeTask`; when that succeeds, the
 * location client begins sending fixes to `onReceiveLocation`, which posts accepted fixes through
 * `LoadUploadLngTask`. That task's reply fills `orderCenterBean`, which `pay()` copies into the
 * "Pay" preferences before `PayActivity` opens. Waiting time lives in `cTime` and the "time"
 * preferences, and push messages trigger `LoadData` to detect settled or cancelled orders.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenvedex.activity.fastdelivery.MainIndentKSActivity;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogLootIndentActivity;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.driver.SystemException;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.push.DemoIntentService;
import com.zenvedex.service.LocationService;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class StartDriverActivity extends Activity implements View.OnClickListener,
		BDLocationListener, DemoIntentService.PushMessageListener,
		DialogLootIndentActivity.OnDialogLootIndentButtonClickListener {
	/**
	 * Read from the "isdriving" intent extra; the value "1" makes onCreate open directly on the
	 * driving panel and restart charging, and it is then reset to "0".
	 */
	public String isdriving = "0";
	private Button btStart;
	private LinearLayout llStartdriver;
	private Button btWaiting1;
	private Button btCancel;
	private LinearLayout llWaiting;
	private TextView tvWaitingtime1;
	private Button btCancelwaiting1;
	private Button btCancelindent;
	private LinearLayout llStartdriverwating;
	private TextView tvWaitingtime2;
	private TextView tvMoney2;
	private Button btCancelwaiting2;
	private LinearLayout llDrivering;
	private TextView tvMileage;
	private TextView tvMoney3;
	private Button btWaiting2;
	private Button btPay;
	private double lng;
	private double lat;
	private String phonenumber;
	private String customerphone;
	private String driverWaitTime;
	// 上传经纬度间隔（秒）
	private int time;

	// 无数据提示
	private DialogNoTextActivity notext1;

	/**
	 * Running waiting time as text, defaulting to "00:00:00" and saved under "time". MyTimerTask
	 * advances it by one unit per tick, timeOff saves it, and both the upload and pay() convert it
	 * with StringUtil.FormatDate.
	 */
	private String cTime;

	/**
	 * "time" preferences shared across launches: customer phones, saved waiting time, current
	 * order id (Indent_id) and the trip start time in milliseconds.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	private String mobile;
	private String order_id;
	private String driverid;
	private LocationClient locationClient;
	ImageButton ib_calling;
	private static final String TAG = "StartDriverActivity";
	public static final int StartDriverActivity_RESULT_OK = 12;
	/**
	 * Set to this activity in onCreate, so code holding the static reference can reach the current
	 * screen.
	 */
	public static StartDriverActivity instance = null;
	public static final int StartDriverActivity_PAY = 101;
	public static final int StartDriverActivity_CANCEL = 102;
	/**
	 * "Pay" preferences, filled by pay() just before PayActivity starts.
	 */
	private SharedPreferences sp1;
	private SharedPreferences.Editor ed1;
	private DialogLootIndentActivity dialogfailure;

	/**
	 * Receives strings posted from the Timer thread, because TextViews must be updated on the
	 * thread that owns this Handler rather than on the timer thread. Both waiting labels get the
	 * same value.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 刷新等待时间显示
			String cTime = (String) msg.obj;
			tvWaitingtime1.setText(cTime);
			tvWaitingtime2.setText(cTime);
		}
	};

	/**
	 * Set by timeOn to the start of the current count in epoch seconds.
	 */
	private long onwaittime = 0;
	/**
	 * One Timer for the activity's lifetime; timeOn schedules tasks on it and onDestroy cancels
	 * it.
	 */
	private Timer timer = new Timer();
	/**
	 * Non-null only while a waiting count runs; onReceiveLocation uploads nothing while it is set.
	 */
	private TimerTask mTimerTask2 = null;
	private boolean first = true;
	private String ws;
	private String charge;
	private double mile;
	private String pay = "0";
	/**
	 * Null until the first successful location upload; the pay button refuses to continue until it
	 * is set.
	 */
	private OrderCenterBean orderCenterBean = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while this screen is shown.
		this.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_start_driver1);

		// Closes the order-list screens through their static instances, if they exist.
		if (MainIndentActivity.instance != null)
			MainIndentActivity.instance.finish();
		if (MainIndentKSActivity.instance != null)
			MainIndentKSActivity.instance.finish();

		instance = this;

		sp = getSharedPreferences("time", Activity.MODE_PRIVATE);
		ed = sp.edit();

		phonenumber = sp.getString("mobile", "");
		customerphone = sp.getString("customerphone", "");
		cTime = sp.getString("time", "00:00:00");

		UserBean uB = SharedPrefUtil.getLoginBean(this);

		driverid = uB.getDriverId();

		// Without a stored order id, LoadData fetches it from the server. onResume calls LoadData
		// again in either case.
		order_id = sp.getString("Indent_id", null);
		if (order_id == null)
			LoadData(driverid, "");

		driverWaitTime = getIntent().getStringExtra("driver_wait");
		// Must run before initLocationClient, whose scan interval is this value times 1000.
		// Integer.parseInt throws if the stored value is not numeric.
		time = Integer.parseInt(SharedPrefUtil.getLoginBean(this).getTime());

		initLocationClient();
		setViews();
		setListeners();

		// Resumes a trip already under way: it shows the driving panel and calls startdrivering,
		// which records a new start_time and asks the server to start charging again.
		isdriving = getIntent().getStringExtra("isdriving");
		if (!StringUtil.isBlank(isdriving) && isdriving.equals("1")) {
			llDrivering.setVisibility(View.VISIBLE);
			llStartdriver.setVisibility(View.GONE);
			startdrivering();
			isdriving = "0";
		}
		// LoadData's callback shows this dialog whenever the server's status is not "1". That
		// callback arrives only after the request finishes, so the dialog exists by then.
		dialogfailure = new DialogLootIndentActivity(this, "订单已结算或取消");
		dialogfailure
				.setOnDialogLootIndentButtonClickListener(StartDriverActivity.this);

		// Registers this screen so that push messages reach OnReceived.
		DemoIntentService.setOnReceivedMessageListener(this);

		openGPSSettings();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the driver id if it is blank, then refreshes the order on every resume. This can
		// also restart location updates for an order in status "3".
		if (StringUtil.isBlank(driverid)) {
			UserBean uB = SharedPrefUtil.getLoginBean(this);
			driverid = uB.getDriverId();
		}

		LoadData(driverid, "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Re-enables every button when the screen is left. Cancel buttons disabled before opening
		// CancelIndentActivity are therefore usable again on return.
		setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any waiting ticks and location callbacks so neither touches views after
		// destruction.
		timer.cancel();
		if (locationClient != null) {
			locationClient.stop();
		}
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
	}

	/**
	 * 开启GPS
	 */
	private void openGPSSettings() {
		// If the GPS provider is off, it shows a toast and opens the system location settings when
		// an activity can handle that intent. Request code 0 is not handled in onActivityResult.
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "GPS模块正常", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "请开启GPS！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(intent, 0);
			}
		}
	}

	@SuppressWarnings("unused")
	private void closeWifi() {
		// Turns Wi-Fi off only if it is currently on, and tells the driver to rely on mobile data.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
			Toast.makeText(this, "wifi已关闭,请确保移动数据已开启",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 当前位置
	 */
	@SuppressWarnings("deprecation")
	private void initLocationClient() {
		// Builds the client only once and does not start it; loadGpsData starts it. The scan span
		// is in milliseconds, so a time of 10 gives 10000.
		if (locationClient == null) {
			locationClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setOpenGps(true);
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
			option.setProdName("ZenveDex");
			option.setScanSpan(time * 1000);// 设置发起定位请求的间隔时间
			option.disableCache(true);
			option.setPriority(1);// 设置首选GPS
			locationClient.setLocOption(option);
			locationClient.registerLocationListener(this);
		}
	}

	private void setViews() {
		// 开始发车
		llStartdriver = (LinearLayout) findViewById(R.id.ll_start_driver);
		btStart = (Button) findViewById(R.id.bt_start);
		btWaiting1 = (Button) findViewById(R.id.bt_waiting1);
		btCancel = (Button) findViewById(R.id.bt_cancel);
		// 等待中
		llWaiting = (LinearLayout) findViewById(R.id.ll_wating);
		tvWaitingtime1 = (TextView) findViewById(R.id.tv_waitingtime1);
		btCancelwaiting1 = (Button) findViewById(R.id.bt_cancelwaiting1);
		btCancelindent = (Button) findViewById(R.id.bt_cancelindent);
		// 开始发车等待中
		llStartdriverwating = (LinearLayout) findViewById(R.id.ll_start_driver_wating);
		tvWaitingtime2 = (TextView) findViewById(R.id.tv_waitingtime2);
		tvMoney2 = (TextView) findViewById(R.id.tv_money2);
		btCancelwaiting2 = (Button) findViewById(R.id.bt_cancelwaiting2);
		// 行程中
		llDrivering = (LinearLayout) findViewById(R.id.ll_drivering);
		tvMileage = (TextView) findViewById(R.id.tv_mileage);
		tvMoney3 = (TextView) findViewById(R.id.tv_money3);
		btWaiting2 = (Button) findViewById(R.id.bt_waiting2);
		btPay = (Button) findViewById(R.id.bt_pay);
		ib_calling = (ImageButton) findViewById(R.id.ib_calling);
	}

	/**
	 * Every button and the call icon go to the single onClick below, which dispatches on view id.
	 */
	private void setListeners() {
		btCancel.setOnClickListener(this);
		btCancelindent.setOnClickListener(this);
		btCancelwaiting1.setOnClickListener(this);
		btCancelwaiting2.setOnClickListener(this);
		btPay.setOnClickListener(this);
		btStart.setOnClickListener(this);
		btWaiting1.setOnClickListener(this);
		btWaiting2.setOnClickListener(this);
		ib_calling.setOnClickListener(this);
	}

	/**
	 * The null check on btStart guards calls made before setViews has run; the other buttons are
	 * looked up together with it.
	 */
	private void setEnabled(boolean b) {
		if (btStart != null) {
			btStart.setEnabled(b);
			btWaiting1.setEnabled(b);
			btCancel.setEnabled(b);
			tvWaitingtime1.setEnabled(b);
			btCancelwaiting1.setEnabled(b);
			btCancelindent.setEnabled(b);
			btCancelwaiting2.setEnabled(b);
			btWaiting2.setEnabled(b);
			btPay.setEnabled(b);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start_driver, menu);
		return true;
	}

	/**
	 * Drives the panel flow. From the start panel the driver can go to waiting (with timeOn) or to
	 * driving (with startdrivering). From driving they can go to driving-wait (with timeOn) and
	 * back (with timeOff). Both cancel buttons open CancelIndentActivity with request code 102.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancelindent:
			btCancelindent.setEnabled(false);
			// 取消接单
			startActivityForResult(new Intent(StartDriverActivity.this,
					CancelIndentActivity.class), StartDriverActivity_CANCEL);
			break;
		case R.id.bt_cancelwaiting1:
			timeOff();

			llWaiting.setVisibility(View.GONE);
			llStartdriver.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_start:
			btStart.setEnabled(false);
			llDrivering.setVisibility(View.VISIBLE);
			llStartdriver.setVisibility(View.GONE);
			startdrivering();
			break;
		case R.id.bt_waiting1:
			llWaiting.setVisibility(View.VISIBLE);
			llStartdriver.setVisibility(View.GONE);
			timeOn();
			break;
		case R.id.bt_cancel:

			btCancel.setEnabled(false);

			startActivityForResult(new Intent(StartDriverActivity.this,
					CancelIndentActivity.class), StartDriverActivity_CANCEL);
			break;
		case R.id.bt_cancelwaiting2:
			timeOff();
			cancelwaiting2();

			llStartdriverwating.setVisibility(View.GONE);
			llDrivering.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_waiting2:
			llStartdriverwating.setVisibility(View.VISIBLE);
			llDrivering.setVisibility(View.GONE);
			startdriverwating();
			break;
		case R.id.bt_pay:
			// The fare data comes only from a successful location upload. Without it, a toast asks
			// the driver to retry instead of opening payment.
			if (orderCenterBean != null) {
				pay();
				// 支付
				startActivityForResult(new Intent(StartDriverActivity.this,
						PayActivity.class), StartDriverActivity_PAY);
			} else {
				Toast.makeText(this, "获取数据中,请重试...", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ib_calling:
			// 打电话
			if (StringUtil.isBlank(phonenumber)
					&& StringUtil.isBlank(customerphone)) {
				Toast.makeText(StartDriverActivity.this, "电话为空,请重新选择",
						Toast.LENGTH_SHORT).show();
			} else {
				// The customer phone wins over the stored mobile. For example, if customerphone is
				// blank and mobile is set, the mobile number is dialed. ACTION_CALL places the
				// call directly and needs the CALL_PHONE permission.
				String mtmp = customerphone;
				if (StringUtil.isBlank(customerphone))
					mtmp = phonenumber;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + mtmp));
				startActivity(intent);
			}

			break;

		}

	}

	/**
	 * 支付
	 */
	private void pay() {
		// Copies order and meter values into "Pay" for PayActivity. The commit is synchronous, so
		// everything is written before onClick starts that activity.
		sp1 = getSharedPreferences("Pay", Activity.MODE_PRIVATE);
		ed1 = sp1.edit();
		// 订单id
		ed1.putString("Indent_id", order_id);
		// 司机账户号
		ed1.putString("member_id", orderCenterBean.getMember_id());
		// 司机账号
		ed1.putString("member_account",
				orderCenterBean.getMember_account());
		// 每公里单价
		ed1.putString("perprice", orderCenterBean.getPerprice());
		// 客户电话
		ed1.putString("mobile", phonenumber);
		// 起步费
		ed1.putString("startprice", orderCenterBean.getStartprice());
		ed1.putString("Order_sn", orderCenterBean.getOrder_sn());

		// 结算金额
		ed1.putString("money", orderCenterBean.getPay());

		// 表显示里程 mile
		ed1.putString("mile", String.valueOf(mile));
		// 表显示等待时间
		ed1.putString("waitingtime", cTime);
		// 表显示等待时间int
		ed1.putString("waitingtimeint", String.valueOf(StringUtil
				.FormatDate(cTime)));
		ed1.putString("driver_id",
				driverid);

		ed1.commit();
	}

	/**
	 * Stops the driving-wait count; timeOff does nothing if no task is running.
	 */
	private void cancelwaiting2() {
		// 取消等待
		timeOff();
	}

	/**
	 * Starts or restarts the driving-wait count, which continues from the saved cTime.
	 */
	private void startdriverwating() {
		// 开始等待计时
		timeOn();

	}

	/**
	 * Saves the start time in milliseconds, then asks the server to start charging using the
	 * coordinates stored by SharedPrefUtil, not this activity's lat/lng fields. If the network
	 * check, the coordinate check or any call fails, the UI returns to the start panel and the
	 * start button is enabled again.
	 */
	private void startdrivering() {
		long second = System.currentTimeMillis();
		String phonetime = String.valueOf(second);
		ed.putString("start_time", phonetime);
		ed.commit();

		try {
			if (NetUtil.checkNet(this)) {
				if (!String.valueOf(SharedPrefUtil.getLng(this)).equals("0")
						&& lng != Double.MIN_VALUE) {
					new LoadChargeTask()
							.execute(SharedPrefUtil.getLoginBean(this)
									.getDriverId(), order_id, String
									.valueOf(SharedPrefUtil.getLng(this)),
									String.valueOf(SharedPrefUtil
											.getLat(StartDriverActivity.this)),
									phonetime);
					Log.i(TAG, SharedPrefUtil.getLoginBean(this).getDriverId()
							+ "orderid:" + order_id + "lng:"
							+ String.valueOf(SharedPrefUtil.getLng(this))
							+ "lat:"
							+ String.valueOf(SharedPrefUtil.getLat(this)));
				} else {
					Toast.makeText(this, "没有获取到您的经纬度信息", Toast.LENGTH_SHORT)
							.show();
					btStart.setEnabled(true);
					llDrivering.setVisibility(View.GONE);
					llStartdriver.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(this, R.string.NoSignalException,
						Toast.LENGTH_SHORT).show();
				btStart.setEnabled(true);
				llDrivering.setVisibility(View.GONE);
				llStartdriver.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			btStart.setEnabled(true);
			llDrivering.setVisibility(View.GONE);
			llStartdriver.setVisibility(View.VISIBLE);
		}
	}

	// 启动计时
	private void timeOn() {
		// Cancels any running task before scheduling a new one, so repeated presses never stack
		// tasks. Ticks come every second at a fixed rate after a one-second delay, and they
		// continue from the current cTime instead of zero.
		if (mTimerTask2 != null) {
			mTimerTask2.cancel(); // 将原任务从队列中移除
			mTimerTask2 = null;
		}
		if (mTimerTask2 == null) {
			onwaittime = System.currentTimeMillis() / 1000L;
			mTimerTask2 = new MyTimerTask(); // 新建一个任务
			timer.scheduleAtFixedRate(mTimerTask2, 1000L, 1000L);
		} else {
			Toast.makeText(this, "正在计时", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Runs on the Timer thread: it turns cTime into an int, adds one and formats it back. It hands
	 * the new text to handler1, for example "00:01:05" to "00:01:06" when the text is
	 * hours:minutes:seconds.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			int time = StringUtil.FormatDate(cTime);
			time++;
			cTime = StringUtil.formatDuring(time);
			Message message = handler1.obtainMessage();
			message.obj = cTime;

			handler1.sendMessage(message);
		}
	}

	// 停止计时
	private void timeOff() {
		// Saves cTime only if a count was running, so a second call stores nothing new.
		if (mTimerTask2 != null) {
			mTimerTask2.cancel(); // 将原任务从队列中移除
			mTimerTask2 = null;
			ed.putString("time", cTime);
			ed.commit();
		}
	}

	// 获取经纬度
	private void loadGpsData() {
		// Stops LocationService before starting this client, starts the client if needed and
		// requests a fix right away. Any exception here is ignored.
		try {
			LocationService.stopLocation();
			if (!locationClient.isStarted()) {
				locationClient.start();
			}
			locationClient.requestLocation();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK. Returning true consumes it, so back does not close
		// this screen.
		if (keyCode == 4) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 剔除临时数据
	long previoustime = 0;
	/**
	 * Three comparison points of time, LatLng and fix: previous is the last fix seen, current is
	 * the fix being handled, and update is the last fix sent to the server.
	 */
	LatLng previousll = null;
	BDLocation previousBDLocation = null;

	long currenttime = 0;
	LatLng currentll = null;
	BDLocation currentBDLocation = null;

	long updatetime = 0;
	LatLng updatell = null;
	BDLocation updateBDLocation = null;

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}

		String msg = "";
		msg = "StartDriverActivity" + " location.getLocType="
				+ location.getLocType()
				+ " location.getNetworkLocationType="
				+ location.getNetworkLocationType()
				+ " location.getRadius()=" + location.getRadius()
				+ " location.getAddrStr()=" + location.getAddrStr()
				+ " location.getProvince()=" + location.getProvince()
				+ " location.getCity()=" + location.getCity()
				+ " location.getDistrict()=" + location.getDistrict()
				+ " location.getStreet()=" + location.getStreet()
				+ " location.getStreetNumber()="
				+ location.getStreetNumber() + " location.getLongitude()="
				+ location.getLongitude() + " location.getLatitude()="
				+ location.getLatitude() + " location.getTime()="
				+ location.getTime() + " location.getSatelliteNumber()="
				+ location.getSatelliteNumber() + " order_id=" + order_id
				+ " driver_id=" + driverid;

		// Logs every fix, including those that are filtered out later or arrive during waiting.
		CrashHandler.uncaughtException2Task("debug", "onReceiveLocation",
				"代驾定位   " + msg, "", "", "", "");

		// 等待计时中不上传
		if (mTimerTask2 == null) {

			// 剔除临时数据
			// 1.当检测到161 百度定位网络定位,则认为定位不准确.
			// 2.本次返回的时间是一个新的值
			// 3.本次坐标和上次坐标的速度大于每秒50米
			// 4.本次坐标和上次成功上传的坐标的速度大于每秒50米
			// 5.都不则上传
			currenttime = StringUtil.getTimeSeconds(location.getTime());
			currentBDLocation = location;
			currentll = new LatLng(location.getLatitude(),
					location.getLongitude());

			// Only type 161 is filtered. The first such fix only seeds the previous point. A
			// repeated timestamp replaces the previous point and is dropped, and so are moves
			// under 1 m. A move faster than 50 m per second, against either the previous or the
			// last uploaded point, is also dropped. For example, 600 m in 10 s exceeds 500 and is
			// dropped, while 400 m passes. If time goes backwards, the limit is negative, so the
			// fix is dropped.
			if (location.getLocType() == 161) {
				if (previousll == null) {
					previoustime = currenttime;
					previousBDLocation = currentBDLocation;
					previousll = currentll;
				} else {
					if (previoustime == currenttime) {
						previoustime = currenttime;
						previousBDLocation = currentBDLocation;
						previousll = currentll;
						return;
					}

					double previousdis = DistanceUtil.getDistance(currentll,
							previousll);
					long timediff = currenttime - previoustime;

					// 刷新对比点
					previoustime = currenttime;
					previousBDLocation = currentBDLocation;
					previousll = currentll;

					if (previousdis < 1) {
						return;
					}

					if (previousdis > 50 * timediff) {
						return;
					}

					if (updatell != null) {
						double updatedis = DistanceUtil.getDistance(currentll,
								updatell);
						long updatetimediff = currenttime - updatetime;
						if (updatedis > 50 * updatetimediff) {
							return;
						}
					}
				}
			}

			// Fixes of any other type are ignored entirely. Resetting the previous point here lets
			// later network fixes compare against the newest accepted fix, including type 61
			// fixes.
			if (location.getLocType() == 61 || location.getLocType() == 161) {

				previoustime = currenttime;
				previousBDLocation = currentBDLocation;
				previousll = currentll;

				lat = location.getLatitude();
				lng = location.getLongitude();

				// 获取定位精度
				float radius = location.getRadius();

				long second = System.currentTimeMillis();
				String phonetime = String.valueOf(second);

				Log.i(TAG, "百度lat:" + lat + " lng:" + lng + " radius:" + radius
						+ " time:" + phonetime);
				Log.i(TAG, "百度定位 location.getLocType():"
						+ location.getLocType()
						+ " location.getNetworkLocationType():"
						+ location.getNetworkLocationType()
						+ " location.getTime():" + location.getTime()
						+ " location.getSatelliteNumber():"
						+ location.getSatelliteNumber());

				if (NetUtil.checkNet(this)) {
					// Longitude 0 or Double.MIN_VALUE stops before upload, but lat/lng have
					// already been overwritten above.
					if (lng == 0 || lng == Double.MIN_VALUE) {
						return;
					}

					// Sends longitude, latitude and phone time in milliseconds. The update point
					// is recorded when the request is queued, before any reply, and only when the
					// network check passed.
					new LoadUploadLngTask().execute(String.valueOf(lng),
							String.valueOf(lat), phonetime);

					// 备份刷新点
					updatetime = currenttime;
					updatell = currentll;
					updateBDLocation = currentBDLocation;

				} else {
					Toast.makeText(this, R.string.NoSignalException,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Sends the waiting count with each fix, or 0 if cTime cannot be converted, using the instance
	 * helper rather than the static one LoadData uses. The parameter order is longitude, latitude,
	 * phone time.
	 */
	class LoadUploadLngTask extends
			AsyncTask<String, Void, org.json.JSONObject> {

		@Override
		protected org.json.JSONObject doInBackground(String... params) {

			int ws = 0;
			try {
				ws = Integer.valueOf(StringUtil.FormatDate(cTime));
			} catch (Exception e) {
			}
			try {
				return new com.synetro.driver.help.ZenveDexHelper().getdriverLocUpdate(
						SharedPrefUtil.getLoginBean(StartDriverActivity.this).getDriverId(), params[0], params[1], order_id, ws, params[2]);
			} catch (SystemException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(org.json.JSONObject result) {
			super.onPostExecute(result);
			Log.i("StartDriverActivity", "时时上传经纬度 " + result);
			try {
				// Status "1" replaces orderCenterBean with the server's data. The distance is
				// shown rounded half-up to one decimal, for example 12.34 becomes 12.3, and the
				// label is left unchanged when the distance is not positive. A blank or literal
				// "null" fare shows "0". Status "0" shows the server message, and parse errors are
				// ignored.
				if (result != null) {
					String result_code = result.getString("status");
					String msg = result.getString("msg");
					if (result_code.equals("1")) {

						orderCenterBean = new OrderCenterBean(
								result.getJSONObject("data"));

						orderCenterBean.getPrice();
						pay = orderCenterBean.getPay();
						mile = orderCenterBean.getDistance();
						if (mile > 0) {
							BigDecimal b = new BigDecimal(mile);
							double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP)
									.doubleValue();
							tvMileage.setText(new StringBuilder(String
									.valueOf(f1)).toString());
						}

						if (!StringUtil.isBlank(orderCenterBean.getPay())
								&& !orderCenterBean.getPay().equals("null")) {
							tvMoney3.setText(orderCenterBean.getPay());
							tvMoney2.setText(orderCenterBean.getPay());
						} else {
							tvMoney3.setText("0");
							tvMoney2.setText("0");
						}
					} else if (result_code.equals("0")) {
						Toast.makeText(StartDriverActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * GETs the driver's status. On status "1" it stores the returned order id under Indent_id and,
	 * for order status "3", makes sure the location client exists or is started. Any other status
	 * shows the settled-or-cancelled dialog whatever type was passed. An unparseable reply toasts
	 * a server error.
	 */
	private void LoadData(final String driverid, final String type) {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);

		ZenveDexHelper.get("Servicepersonnel/driverStatus", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "订单：" + result);
						JSONObject j = null;
						if (!isFinishing() && notext1 != null)
							notext1.dismiss();

						if (!StringUtil.isBlank(result)) {
							try {
								j = JSON.parseObject(result);
							} catch (Exception e) {
							}
							OrderCenterBean ocb = null;
							// 解析失败则提示连接服务器错误
							if (j != null) {
								if (j.getString("status").equals("1")) {
									try {
										ocb = JSON.parseObject(
												j.getJSONObject("data")
														.toJSONString(),
												OrderCenterBean.class);
									} catch (Exception e) {
									}
									if (ocb == null) {
										Toast.makeText(StartDriverActivity.this,
												"连接服务器错误", Toast.LENGTH_SHORT).show();
										return;
									}

									order_id = ocb.getId();
									ed.putString("Indent_id", order_id);
									ed.commit();

									if (ocb.getStatus().equals("3")) {
										if (locationClient == null)
											initLocationClient();
										else if (!locationClient.isStarted())
											loadGpsData();
									}
								} else {
									if (!isFinishing()) {

										if (type.equals("driverSettleAccountWX")) {
											dialogfailure.show();
										} else if (type.equals("OrderCancel")) {
											dialogfailure.show();
										} else {
											dialogfailure.show();
										}
									}
								}

							} else {
								Toast.makeText(StartDriverActivity.this,
										"连接服务器错误", Toast.LENGTH_SHORT).show();
							}

						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if (!isFinishing() && notext1 != null)
							notext1.dismiss();

						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});
	}

	// 计费
	class LoadChargeTask extends
			AsyncTask<String, Void, org.json.JSONObject> {

		/**
		 * Takes driver id, order id, longitude, latitude and start time in that order. On status
		 * "1" it starts location updates; on any other status it shows the message and closes the
		 * screen. A null reply only shows a toast and leaves the driving panel visible.
		 */
		@Override
		protected org.json.JSONObject doInBackground(String... params) {
			try {
				return new com.synetro.driver.help.ZenveDexHelper().getStartCharge(params[0], params[1], params[2], params[3], params[4]);
			} catch (SystemException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(org.json.JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG, "开始计费：" + result);
			if (!isFinishing() && notext1 != null)
				notext1.dismiss();

			if (result != null) {
				try {
					String result_code = result.getString("status");
					String msg = result.getString("msg");
					if (result_code.equals("1")) {
						loadGpsData();
						Toast.makeText(StartDriverActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(StartDriverActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (!isFinishing() && notext1 != null)
					notext1.dismiss();
				Toast.makeText(StartDriverActivity.this, "没有获取到您的经纬度信息,请重试!",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * For both payment and cancel, the child must answer with its own request code as the result
	 * code and a "status" extra of "1". Then this screen returns code 12 with status "1" and
	 * finishes. Any other outcome keeps it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i(TAG, "onActivityResult: requestCode=" + requestCode
				+ " resultCode=" + resultCode);

		if (requestCode == StartDriverActivity_PAY) {
			if (resultCode == StartDriverActivity_PAY) {
				String status = data.getExtras().getString("status");
				if (!StringUtil.isBlank(status) && status.equals("1")) {
					Intent data1 = new Intent();
					data1.putExtra("status", "1");

					setResult(StartDriverActivity_RESULT_OK, data1);
					finish();
				}
			}
		} else if (requestCode == StartDriverActivity_CANCEL) {
			if (resultCode == StartDriverActivity_CANCEL) {
				String status = data.getExtras().getString("status");
				if (!StringUtil.isBlank(status) && status.equals("1")) {
					Intent data1 = new Intent();
					data1.putExtra("status", "1");

					setResult(StartDriverActivity_RESULT_OK, data1);
					finish();
				}
			}
		}

	}

	/**
	 * Push payloads are JSON with a "type" field. A settlement refreshes the order
	 * unconditionally. A cancellation refreshes only when both driver id and order id match this
	 * screen's. "OrderRemove" does nothing, and LoadData decides whether to show the dialog.
	 */
	@Override
	public void OnReceived(String message) {
		if (!StringUtil.isBlank(message)) {
			Log.d(TAG, "OnReceived()" + message);
			JSONObject jo = null;

			try {
				jo = JSON.parseObject(message);
			} catch (Exception e) {
			}

			if (jo != null) {
				String type = jo.getString("type");
				if (type.equals("driverSettleAccountWX")) {
					// 订单已结算
					LoadData(driverid, "driverSettleAccountWX");
				} else if (type.equals("OrderCancel")) {
					// 订单取消
					String order_id1 = jo.getString("order_id");
					String driver_id1 = jo.getString("driver_id");
					if (driver_id1.equals(driverid)
							&& order_id1.equals(order_id)) {
						LoadData(driverid, "OrderCancel");
					}

				} else if (type.equals("OrderRemove")) {

				}

			}

		}
	}

	/**
	 * Clears the stored arrive time in the login data, saves it and closes the screen once the
	 * driver dismisses the dialog.
	 */
	@Override
	public void OnDialogLootIndentButtonClick(View v) {
		Toast.makeText(this, "订单已结算或取消", Toast.LENGTH_SHORT).show();
		UserBean uB = SharedPrefUtil.getLoginBean(this);
		uB.setArrive_time("");
		SharedPrefUtil.setLoginBean(this, uB);
		finish();
	}

}
