/*
 * Runs the charging screen for one designated-driving order: it starts billing on the server,
 * repeatedly uploads location fixes, keeps a waiting-time stopwatch, and settles the order by cash
 * or from the customer's account. A typical pass is onCreate, then btnStart, startCharge,
 * LoadChargeTask and loadGpsData; from there onReceiveLocation calls LoadUploadLngTask, btnOver,
 * btnChooseOk, btnSubmit and finally LoadAccount. Each successful upload response overwrites the
 * shared fare fields (pay, mile, member_id, member_account, perprice, startprice), and settlement
 * sends whatever they last held. The waiting time exists only as text in three TextViews: the
 * timer thread writes it through mHandler, onPause saves it, and the upload and settle requests
 * read it back.
 */
package com.synetro.driver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.driver.SystemException;
import com.synetro.driver.bean.IncomeBean;
import com.synetro.driver.bean.OrderCenterBean;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONObject;

public class ChargeActivity extends Activity implements View.OnClickListener,
		BDLocationListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "ChargeActivity";

	/**
	 * Read from the "order_id" extra in onCreate and sent with the start, upload and settle
	 * requests.
	 */
	public String order_id = "0";
	/**
	 * The mTicker runnable built in startTime reschedules itself only while this flag is false.
	 */
	private boolean pause = true;
	/**
	 * Fee taken from the last successful location upload response; sent as pay_fee when settling.
	 */
	private String pay = "0";
	private double mile = 0;
	/**
	 * Member id and account balance as strings from the server; btnChooseOk treats a blank balance
	 * as "0" before parsing it to a double.
	 */
	private String member_id = "0";
	private String member_account = "0";
	/**
	 * Stays "19" until the first successful upload response replaces it; it is sent as startprice
	 * on settlement.
	 */
	private String startprice = "19";
	private String perprice = "0";
	/**
	 * Distance unit shown in the per-price label, for example "/2公里".
	 */
	private String perkm = "";

	private RadioGroup radioGroup;
	private RadioButton rbXiangjin, rbZhanghu, rbWait;

	/**
	 * What values mHandler receives: HM carries hours in arg1 and minutes in arg2, S carries
	 * seconds in arg1.
	 */
	private final static int MSG_UPDATE_TIME_HM = 1;
	private final static int MSG_UPDATE_TIME_S = 2;

	private PopupWindow pwDialog, pwAccount;
	private Button btnStart, btnOver, btnSubmit, btnCancel, btnCode,btnChooseOk;
	private EditText etPwd;
	private ProgressDialog pd = null;
	private TextView tvSMoney, tvSingle, tvMile, tvMemberType, tvMemberMoney,
			tvceshi;
	private TextView tvDialogText;
	private String charge, driverWaitTime;
	private View DialogV,DialogView;
	private LinearLayout timerLinear, llCode;

	private Calendar mCalendar;
	private LocationClient locationClient = null;
	private final static int UPDATE_TIME = 8000;
	private Runnable mTicker;
	private String mobile = "0";
	/**
	 * Run flag for the wait timer. rbWait toggles it, while btnStart and onDestroy clear it. The
	 * background loop in startTimer checks it before each pass and exits once it is false.
	 */
	private boolean mTickRun;
	// 计时
	private TextView mTxvwHour = null;
	private TextView mTxvwMin = null;
	private TextView mTxvwSec = null;

	/**
	 * Built in onCreate from oldHour/oldMin/oldSeconds after fillDate has filled them in, so the
	 * stopwatch resumes from the restored time.
	 */
	private Timer mTimerDriver = null;
	private Handler stepTimeHandler;
	private OrderCenterBean orderCenterBean;
	private double lat;
	private double lng;
	/**
	 * Parsed from an "HH:MM:SS" string in fillDate, either from the intent or from saved
	 * preferences.
	 */
	private int oldHour = 0;
	private int oldMin = 0;
	private int oldSeconds = 0;

	LocationManager locationManager = null;
	private boolean flag = true;
	/**
	 * Holds "0" until LoadCode gets a success status. While it is still "0", an account-payment
	 * submit is refused with a toast.
	 */
	private String c_code = "0";
	java.util.Timer mTimer;
	MyCount myCount;

	/**
	 * Displayed fee parsed as an integer and the member balance parsed as a double; btnChooseOk
	 * compares the two.
	 */
	Integer IMoney = 0;
	double ImemberAccount =0.00;
	/**
	 * True until the first location callback. The first callback accepts network fixes with a
	 * radius under 900, and later callbacks require under 100.
	 */
	private boolean first = true;

	/**
	 * Location scan interval in seconds. onCreate replaces the default with the login bean's time
	 * value.
	 */
	private int time = 2;

	String money = "0";
	private String money_type="1";// 1,现金，2，账号

	/*
	 * 刷新msg返回
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_UPDATE_TIME_S:
				mTxvwSec.setText(String.format("%02d", msg.arg1));
				break;
			case MSG_UPDATE_TIME_HM:
				mTxvwHour.setText(String.format("%02d", msg.arg1));
				mTxvwMin.setText(String.format("%02d", msg.arg2));
				break;
			}
		}
	};

	/**
	 * startTime is subtracted from the current time inside the mTicker runnable.
	 */
	long startTime = 0;
	long pauseTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge1);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		order_id = getIntent().getStringExtra("order_id");
		driverWaitTime = getIntent().getStringExtra("driver_wait");
		time = Integer.parseInt(SharedPrefUtil
				.getLoginBean(ChargeActivity.this).getTime());
		charge = getIntent().getStringExtra("charging");
		// mobile comes from the extra keyed "0". The cash submit path replaces a blank value with
		// "0" before sending it.
		mobile = getIntent().getStringExtra("0");

		locationClient = new LocationClient(ChargeActivity.this);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(1);
		option.setProdName("ZenveDex");
		// With time = 2 the scan span is 2000 ms.
		option.setScanSpan(time * 1000);
		locationClient.setLocOption(option);

		fillview();
		fillDate();

		mTimerDriver = new Timer(oldHour, oldMin, oldSeconds);
		// 获取系统服务LOCATION_SERVICE
		openGPSSettings();
		((ZenveDexApplication) getApplicationContext()).addActivity(this);
	}

	/**
	 * Caches the main views and routes their clicks to onClick. mTickRun starts false, so the wait
	 * timer is stopped until rbWait is pressed.
	 */
	private void fillview() {

		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(ChargeActivity.this);
		btnOver = (Button) findViewById(R.id.btnOver);
		btnOver.setOnClickListener(ChargeActivity.this);
		tvSMoney = (TextView) findViewById(R.id.tvSMoney);
		tvSingle = (TextView) findViewById(R.id.tvSingle);
		tvMile = (TextView) findViewById(R.id.tvMile);

		tvMemberType = (TextView) findViewById(R.id.tvMemberType);
		tvMemberMoney = (TextView) findViewById(R.id.tvMemberMoney);

		timerLinear = (LinearLayout) findViewById(R.id.timerLinear);

		timerLinear.setOnClickListener(ChargeActivity.this);
		mTickRun = false;
		mTxvwHour = (TextView) findViewById(R.id.textViewHour);
		mTxvwMin = (TextView) findViewById(R.id.textViewMinute);
		mTxvwSec = (TextView) findViewById(R.id.textViewSecond);

		tvceshi = (TextView) findViewById(R.id.tvceshi);
		rbWait = (RadioButton) findViewById(R.id.rbWait);

		rbWait.setOnClickListener(ChargeActivity.this);
	}

	/**
	 * charge "1" means billing has not started: Start is shown and the wait time comes from the
	 * driver_wait extra. charge "2" means billing is already running: Over is shown, the time
	 * comes from the value onPause saved, and location updates start at once. Any other value
	 * leaves the layout defaults. charge must be non-null or equals throws.
	 */
	private void fillDate() {

		if (charge.equals("1")) {// 计费1
			btnStart.setVisibility(View.VISIBLE);

			// A blank time becomes "00:00:00". Each part must be an integer and three parts are
			// needed, so "01:05:30" fills 1, 5 and 30 and shows "01", "05" and "30".
			if (StringUtil.isBlank(driverWaitTime)) {
				driverWaitTime = "00:00:00";
				String times = driverWaitTime;
				String[] S = times.split(":");
				oldHour = Integer.valueOf(S[0]);
				oldMin = Integer.valueOf(S[1]);
				oldSeconds = Integer.valueOf(S[2]);
				if (oldHour >= 0 && oldHour < 10) {
					mTxvwHour.setText("0" + oldHour);
				} else {
					mTxvwHour.setText(String.valueOf(oldHour));
				}

				if (oldMin >= 0 && oldMin < 10) {
					mTxvwMin.setText("0" + oldMin);
				} else {

					mTxvwMin.setText(String.valueOf(oldMin));
				}

				if (oldSeconds >= 0 && oldSeconds < 10) {
					mTxvwSec.setText("0" + oldSeconds);
				} else {

					mTxvwSec.setText(String.valueOf(oldSeconds));
				}
			}

			else {
				String times = driverWaitTime;
				String[] S = times.split(":");
				oldHour = Integer.valueOf(S[0]);
				oldMin = Integer.valueOf(S[1]);
				oldSeconds = Integer.valueOf(S[2]);

				if (oldHour >= 0 && oldHour < 10) {
					mTxvwHour.setText("0" + oldHour);
				} else {
					mTxvwHour.setText(String.valueOf(oldHour));
				}

				if (oldMin >= 0 && oldMin < 10) {
					mTxvwMin.setText("0" + oldMin);
				} else {

					mTxvwMin.setText(String.valueOf(oldMin));
				}

				if (oldSeconds >= 0 && oldSeconds < 10) {
					mTxvwSec.setText("0" + oldSeconds);
				} else {

					mTxvwSec.setText(String.valueOf(oldSeconds));
				}
			}

		} else if (charge.equals("2")) {
			btnStart.setVisibility(View.GONE);
			btnOver.setVisibility(View.VISIBLE);

			// This is the string saved by onPause from the timer views.
			String times = SharedPrefUtil.getDriverTime(ChargeActivity.this);

			if (StringUtil.isBlank(times)) {
				times = "00:00:00";
				String[] S = times.split(":");
				oldHour = Integer.valueOf(S[0]);
				oldMin = Integer.valueOf(S[1]);
				oldSeconds = Integer.valueOf(S[2]);

				if (oldHour >= 0 && oldHour < 10) {
					mTxvwHour.setText("0" + oldHour);
				} else {
					mTxvwHour.setText(String.valueOf(oldHour));
				}

				if (oldMin >= 0 && oldMin < 10) {
					mTxvwMin.setText("0" + oldMin);
				} else {

					mTxvwMin.setText(String.valueOf(oldMin));
				}

				if (oldSeconds >= 0 && oldSeconds < 10) {
					mTxvwSec.setText("0" + oldSeconds);
				} else {

					mTxvwSec.setText(String.valueOf(oldSeconds));
				}

			}

			else {
				String[] S = times.split(":");
				oldHour = Integer.valueOf(S[0]);
				oldMin = Integer.valueOf(S[1]);
				oldSeconds = Integer.valueOf(S[2]);

				if (oldHour >= 0 && oldHour < 10) {
					mTxvwHour.setText("0" + oldHour);
				} else {
					mTxvwHour.setText(String.valueOf(oldHour));
				}

				if (oldMin >= 0 && oldMin < 10) {
					mTxvwMin.setText("0" + oldMin);
				} else {

					mTxvwMin.setText(String.valueOf(oldMin));
				}

				if (oldSeconds >= 0 && oldSeconds < 10) {
					mTxvwSec.setText("0" + oldSeconds);
				} else {

					mTxvwSec.setText(String.valueOf(oldSeconds));
				}
			}

			// Starts location delivery immediately when billing was already running; any failure
			// goes to MobclickAgent instead of propagating.
			try {
				locationClient.registerLocationListener(ChargeActivity.this);
				locationClient.start();
			} catch (Exception e) {
				MobclickAgent.reportError(ChargeActivity.this,
						StringUtil.getExceptionInfo(e));
			}
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Stops location updates and clears mTickRun so the timer thread's loop ends on its next
	 * check.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.stop();
		}
		mTickRun = false;
	}

	/*
	 * 开始启动计时
	 */
	private void startCharge() {
		long second = System.currentTimeMillis();
		String phonetime = String.valueOf(second);

		try {
			if (NetUtil.checkNet(ChargeActivity.this)) {

				// The progress dialog is created once and reused. Each response handler dismisses
				// it if it exists.
				if (pd == null) {
					pd = new ProgressDialog(ChargeActivity.this);
					pd.setMessage(getString(R.string.loading));
				}
				pd.show();

				if (String.valueOf(SharedPrefUtil.getLng(ChargeActivity.this))
						.equals("0") || lng == Double.MIN_VALUE) {
					pd.dismiss();
					Toast.makeText(ChargeActivity.this, "没有获取到您的经纬度信息",
							Toast.LENGTH_LONG).show();
					btnStart.setVisibility(View.VISIBLE);
					btnOver.setVisibility(View.GONE);
				} else {
					// The argument order (driver id, order id, lng, lat, phonetime) matches
					// paras[0..4] as LoadChargeTask passes them to getStartCharge.
					new LoadChargeTask()
							.execute(SharedPrefUtil.getLoginBean(
									ChargeActivity.this).getDriverId(),
									order_id, String.valueOf(SharedPrefUtil
											.getLng(ChargeActivity.this)),
									String.valueOf(SharedPrefUtil
											.getLat(ChargeActivity.this)),
									phonetime);
					Log.i("ChargeActivity", SharedPrefUtil.getLoginBean(
							ChargeActivity.this).getDriverId()
							+ "orderid:"
							+ order_id
							+ "lng:"
							+ String.valueOf(SharedPrefUtil
									.getLng(ChargeActivity.this))
							+ "lat:"
							+ String.valueOf(SharedPrefUtil
									.getLat(ChargeActivity.this)));
				}

			} else {
				Toast.makeText(ChargeActivity.this, R.string.NoSignalException,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			MobclickAgent.reportError(ChargeActivity.this,
					StringUtil.getExceptionInfo(e));
		}

	}

	/**
	 * One dispatcher serves both the activity's views and the two popups. The popup buttons,
	 * llCode and etPwd exist only after showdialog or showEngineDialog has built them.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnCancel:
			pwDialog.dismiss();
			break;

		case R.id.btnSubmit:
			// 完成代驾订单结算

			if (money_type.equals("1")) {
				llCode.setVisibility(View.GONE);
				if (NetUtil.checkNet(ChargeActivity.this)) {
					if (pd == null) {
						pd = new ProgressDialog(ChargeActivity.this);
						pd.setMessage("正在加载...");
					}
					pd.show();
					String driver_wait = mTxvwHour.getText().toString().trim()
							+ ":" + mTxvwMin.getText().toString().trim() + ":"
							+ mTxvwSec.getText().toString().trim();
					int driverwait;
					if (StringUtil.isBlank(driver_wait)) {
						driverwait = 0;
					} else {
						// For example, "01:02:03" becomes 3600 + 120 + 3 = 3723 seconds.
						driverwait = Integer.valueOf(FormatDate(driver_wait));
					}

					if (StringUtil.isBlank(mobile)) {
						mobile = "0";
					}

					LoadAccount(order_id,
							SharedPrefUtil.getLoginBean(ChargeActivity.this)
									.getDriverId(), pay, member_id,
							member_account, String.valueOf(mile), perprice,
							mobile, String.valueOf(driverwait), startprice,money_type);

				}

				else {
					Toast.makeText(ChargeActivity.this,
							R.string.NoSignalException, Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				// Account settlement requires both a successfully requested SMS code (c_code no
				// longer "0") and a non-empty typed code. The early breaks skip pwDialog.dismiss,
				// so the popup stays open for another try.
				try {
					llCode.setVisibility(View.VISIBLE);
					if (c_code.equals("0")) {
						Toast.makeText(ChargeActivity.this, "您输入的验证码不正确",
								Toast.LENGTH_SHORT).show();
						break;
					} else {
						if (!StringUtil.isBlank(etPwd.getText().toString().trim())) {
							if (NetUtil.checkNet(ChargeActivity.this)) {
								if (pd == null) {
									pd = new ProgressDialog(ChargeActivity.this);
									pd.setMessage("正在加载...");
								}
								pd.show();
								String driver_wait = mTxvwHour.getText()
										.toString().trim()
										+ ":"
										+ mTxvwMin.getText().toString().trim()
										+ ":"
										+ mTxvwSec.getText().toString().trim();
								int driverwait;
								if (StringUtil.isBlank(driver_wait)) {
									driverwait = 0;
								} else {
									driverwait = Integer
											.valueOf(FormatDate(driver_wait));
								}

								LoadAccount(
										order_id,
										SharedPrefUtil.getLoginBean(
												ChargeActivity.this)
												.getDriverId(), pay, member_id,
										member_account, String.valueOf(mile),
										perprice, mobile,
										String.valueOf(driverwait), startprice,money_type);

							}

							else {
								Toast.makeText(ChargeActivity.this,
										R.string.NoSignalException,
										Toast.LENGTH_SHORT).show();
							}
						}

						else {
							Toast.makeText(ChargeActivity.this, "验证码不正确",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Reached after both payment paths, including when the network check failed, so the
			// settle popup closes either way.
			pwDialog.dismiss();
			break;
		case R.id.btnChooseOk://选择金额支付
			  // The fee text must parse as an integer; a value such as "25.5" makes parseInt
			  // throw.
			  money = tvSMoney.getText().toString().trim();
			  IMoney = Integer.parseInt(money);
			  if(StringUtil.isBlank(member_account)){
				  member_account="0";
			  }
			ImemberAccount=  Double.parseDouble(member_account);
			  pwAccount.dismiss();
			  // showEngineDialog has to run before llCode is touched, because llCode is looked up
			  // inside it. With a balance of 30.0 and a fee of 25 the account path opens with the
			  // code row visible. With a balance of 20.0 the toast appears and money_type falls
			  // back to "1".
			  if(money_type.equals("1")){//选择现金未付
					showEngineDialog();
					llCode.setVisibility(View.GONE);
				}else{
					
					if (ImemberAccount > 0 && ImemberAccount >= IMoney) {
						showEngineDialog();
						llCode.setVisibility(View.VISIBLE);
						money_type = "2";
					}else{
						Toast.makeText(ChargeActivity.this, "这位客户账户余额不足，请选择现金支付",
								Toast.LENGTH_LONG).show();
						money_type="1";
					}
				}

			
			break;

		case R.id.btnStart:// 开始计费

			// Clearing the flag stops any running wait-timer thread before billing starts.
			mTickRun = false;

			rbWait.setText("开始等候");
			startCharge();
			break;
		case R.id.btnOver:// 完成计费

			showdialog();
			break;

		case R.id.rbWait:
			// Each switch from off to on starts a new timer thread. The label reads "暂停等候" while
			// timing and "开始等候" while paused.
			rbWait.setText("暂停等候");
			mTickRun = !mTickRun;
			if (!mTickRun) {
				rbWait.setText("开始等候");
			} else {
				startTimer();
			}
			break;


		// Asks the server to text a verification code to mobile; the countdown starts only if that
		// request succeeds.
		case R.id.btnCode:
			if (NetUtil.checkNet(ChargeActivity.this)) {
				if (pd == null) {
					pd = new ProgressDialog(ChargeActivity.this);
					pd.setMessage(getString(R.string.loading));
				}
				pd.show();
				LoadCode(mobile);

			} else {
				Toast.makeText(ChargeActivity.this, R.string.NoSignalException,
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * A new payment-choice popup is inflated on every call. The empty BitmapDrawable together with
	 * focusable and outsideTouchable lets a tap outside the popup dismiss it.
	 */
	public void showdialog() {
		DialogView = LayoutInflater.from(ChargeActivity.this).inflate(
				R.layout.choose_dialog, null);

		pwAccount = new PopupWindow(DialogView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		btnChooseOk = (Button) DialogView.findViewById(R.id.btnChooseOk);
		btnChooseOk.setOnClickListener(this);

		radioGroup = (RadioGroup) DialogView.findViewById(R.id.radiogroup);
		rbXiangjin = (RadioButton) DialogView.findViewById(R.id.rbXiangjin);
		rbXiangjin.setOnCheckedChangeListener(this);
		rbZhanghu = (RadioButton) DialogView.findViewById(R.id.rbZhanghao);
		rbZhanghu.setOnCheckedChangeListener(this);

		pwAccount.setBackgroundDrawable(new BitmapDrawable());
		pwAccount.setFocusable(true);
		pwAccount.setOutsideTouchable(true);
		pwAccount.showAtLocation(tvSingle, Gravity.CENTER, 0, 0);

	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.rbXiangjin:
				money_type = "1";
				break;
			case R.id.rbZhanghao:
				money_type = "2";
				break;
			default:
				break;
			}
		}
		}


	
	/**
	 * The loop advances mTimerDriver roughly every 30 ms and posts the hour/minute and second
	 * values to mHandler. Once mTickRun is false it exits and calls pause on the timer. mHandler
	 * reads only arg1 of the seconds message.
	 */
	private void startTimer() {
		Thread timerDriverThread = new Thread(new Runnable() {
			public void run() {
				while (mTickRun) {
					mTimerDriver.elapseTime();
					Message msgHour = Message.obtain(mHandler,
							MSG_UPDATE_TIME_HM, mTimerDriver.getHour(),
							mTimerDriver.getMinute());
					Message msgSecond = Message.obtain(mHandler,
							MSG_UPDATE_TIME_S, mTimerDriver.getSecond(),
							mTimerDriver.getDecSecond());
					msgHour.sendToTarget();
					msgSecond.sendToTarget();
					SystemClock.sleep(30);
				}
				mTimerDriver.pause();
			}
		});

		timerDriverThread.start();
	}

	/**
	 * The ticker reschedules itself at the next whole second of uptime: now = 12345 gives next =
	 * 13000. While pause is true, a run does nothing.
	 */
	public void startTime() {
		mTicker = new Runnable() {
			public void run() {
				if (!pause) {
					long second = System.currentTimeMillis();
					mCalendar.setTimeInMillis(second - startTime);

					long now = SystemClock.uptimeMillis();
					long next = now + (1000 - now % 1000);

					stepTimeHandler.postAtTime(mTicker, next);
				}
			}
		};
		mTicker.run();
	}

	@SuppressLint("HandlerLeak")
	class LoadPayTask extends AsyncTask<Void, Void, JSONObject> {
		protected JSONObject doInBackground(Void... paras) {
			JSONObject jsonObject = null;
			try {

				jsonObject = new ZenveDexHelper().getdriverSettleAccount(
						order_id, SharedPrefUtil
								.getLoginBean(ChargeActivity.this)
								.getDriverId(), pay, member_id, member_account,
						String.valueOf(mile), orderCenterBean.getPerprice(),
						driverWaitTime, orderCenterBean.getMobile(), startprice);

			} catch (Exception e) {
				MobclickAgent.reportError(ChargeActivity.this,
						StringUtil.getExceptionInfo(e));
			}

			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);

			System.out.println("ChargeActivity:结算" + jsonObject);
			if (jsonObject != null) {
				try {
					// status is read as a string for the success check and then as an int for the
					// 0 case.
					String result_code = jsonObject.getString("status");
					String msg = jsonObject.getString("msg");
					if (result_code.equals("1")) {

						Toast.makeText(ChargeActivity.this, msg,
								Toast.LENGTH_LONG).show();
						showEngineDialog();
						finish();

					} else if (jsonObject.getInt("status") == 0) {
						Toast.makeText(ChargeActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					MobclickAgent.reportError(ChargeActivity.this,
							StringUtil.getExceptionInfo(e));
				}

			}
		}
	}

	@SuppressLint("HandlerLeak")
	class LoadUploadLngTask extends AsyncTask<String, Void, JSONObject> {
		protected JSONObject doInBackground(String... paras) {
			JSONObject jsonObject = null;
			try {
				String driver_wait = mTxvwHour.getText().toString().trim()
						+ ":" + mTxvwMin.getText().toString().trim() + ":"
						+ mTxvwSec.getText().toString().trim();

				int driverwait = Integer.valueOf(FormatDate(driver_wait));

				jsonObject = new ZenveDexHelper().getdriverLocUpdate(
						SharedPrefUtil.getLoginBean(ChargeActivity.this)
								.getDriverId(), paras[0], paras[1], order_id,
						driverwait, paras[2]);

			} catch (Exception e) {
				MobclickAgent.reportError(ChargeActivity.this,
						StringUtil.getExceptionInfo(e));
			}

			return jsonObject;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			System.out.println("ChargeActivity时时上传经纬度" + jsonObject);
			try {
				if (jsonObject != null) {
					String result_code = jsonObject.getString("status");
					String msg = jsonObject.getString("msg");
					if (result_code.equals("1")) {
						// A success response refreshes every fare field, so a later submit sends
						// the values from the most recent successful upload.
						orderCenterBean = new OrderCenterBean(
								jsonObject.getJSONObject("data"));
						orderCenterBean.getPrice();

						pay = orderCenterBean.getPay();

						mile = orderCenterBean.getDistance();

						member_id = orderCenterBean.getMember_id();
						member_account = orderCenterBean.getMember_account();

						// 代驾费起价
						startprice = orderCenterBean.getStartprice();

						// Long distance strings are cut to five characters: 12.345678 has length
						// 9, which is over 6, so it shows as "12.34".
						if (mile > 0
								&& String.valueOf(mile).length() > 6) {
							tvMile.setText(String.valueOf(mile).substring(0, 5));
						} else {
							tvMile.setText("" + mile);
						}

						perprice = orderCenterBean.getPerprice();
						perkm = orderCenterBean.getPerkm();

						// The server may return the text "null"; the fee then shows as 0.
						if(orderCenterBean.getPay().equals("null")){
							tvSMoney.setText("0");
						}else{
							tvSMoney.setText(orderCenterBean.getPay());
						}
						
						// perkm "2" gives "/2公里", while a null, "null" or "0" perkm gives "/公里". A
						// perprice of "5" then reads "5元/2公里".
						String strkm = "/公里";
						if (perkm != null && !perkm.equals("null")
								&& !perkm.equals("0")) {
							strkm = "/" + perkm + "公里";
						}

						if (perprice.equals("null")) {
							tvSingle.setText("0" + "元" + strkm);
						} else {
							tvSingle.setText(perprice + "元" + strkm);
						}

						// A non-blank member id other than "0" is labelled as a VIP stored-value
						// card.
						if (!StringUtil.isBlank(orderCenterBean.getMember_id())
								&& !orderCenterBean.getMember_id().equals("0")) {

							tvMemberType.setText("VIP储值卡");
						} else {
							tvMemberType.setText("非储值卡");
						}

						if (!StringUtil.isBlank(member_account)
								&& !member_account.equals("null")) {
							tvMemberMoney.setText(orderCenterBean
									.getMember_account() + "元");
						} else {
							tvMemberMoney.setText("0元");
						}

					} else if (result_code.equals("0")) {
						Toast.makeText(ChargeActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				MobclickAgent.reportError(ChargeActivity.this,
						StringUtil.getExceptionInfo(e));
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class LoadChargeTask extends AsyncTask<String, Void, JSONObject> {

		protected JSONObject doInBackground(String... paras) {

			JSONObject jsonObject = null;
			try {
				jsonObject = new ZenveDexHelper().getStartCharge(paras[0],
						paras[1], paras[2], paras[3], paras[4]);
			} catch (SystemException e) {
				MobclickAgent.reportError(ChargeActivity.this,
						StringUtil.getExceptionInfo(e));
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			Log.e("ChargeActivity", "开始计费：" + jsonObject);
			if (pd != null) {
				pd.dismiss();
			}
			if (jsonObject != null) {
				try {
					String result_code = jsonObject.getString("status");
					String msg = jsonObject.getString("msg");
					if (result_code.equals("1")) {
						loadGpsData();
						btnStart.setVisibility(View.GONE);
						btnOver.setVisibility(View.VISIBLE);
						Toast.makeText(ChargeActivity.this, msg,
								Toast.LENGTH_LONG).show();

					} else {
						btnStart.setVisibility(View.VISIBLE);
						btnOver.setVisibility(View.GONE);
						Toast.makeText(ChargeActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (pd != null) {
					pd.dismiss();
				}
				btnStart.setVisibility(View.VISIBLE);
				btnOver.setVisibility(View.GONE);

				Toast.makeText(ChargeActivity.this, "没有获取到您的经纬度信息,请重试!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * A begin-charge request sent through the async HTTP client. On status "1" it swaps Start for
	 * Over; any failure shows the server's error text.
	 */
	private void LoadCharge(String driver_id, String orderid, String loc_x,
			String loc_y, String phone_time) {
		RequestParams params = new RequestParams();

		params.put("driver_id", driver_id);
		params.put("order_id", orderid);
		params.put("loc_x", loc_x);
		params.put("loc_y", loc_y);
		params.put("phone_time", phone_time);

		ZenveDexHelper.get("Driver/driverChargeBegin", params,
				new AsyncHttpResponseHandler() {
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String response) {
						if (pd != null) {
							pd.dismiss();
						}
						System.out.println("" + response);
						IncomeBean waitOrderBean = JSON.parseObject(response,
								IncomeBean.class);
						String msg = waitOrderBean.getMsg();

						if (waitOrderBean.getStatus().equals("1")) {
							btnStart.setVisibility(View.GONE);
							btnOver.setVisibility(View.VISIBLE);
							Toast.makeText(ChargeActivity.this, msg,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(ChargeActivity.this, msg,
									Toast.LENGTH_LONG).show();
						}

						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable arg0, String errorResponse) {
						if (pd != null) {
							pd.dismiss();
						}
						Toast.makeText(ChargeActivity.this, errorResponse,
								Toast.LENGTH_LONG).show();
						Log.d(TAG, "onFailure()" + errorResponse);

					}
				});
	}

	/**
	 * Waits 2000 ms on a main-thread Handler before registering this activity as listener and
	 * starting the location client.
	 */
	private void loadGpsData() {
		Handler dd = new Handler();
		dd.postDelayed(new Runnable() {
			public void run() {
				try {
					locationClient
							.registerLocationListener(ChargeActivity.this);
					locationClient.start();
				} catch (Exception e) {
					try {
						MobclickAgent.reportError(ChargeActivity.this,
								StringUtil.getExceptionInfo(e));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}, 2000);
	}

	/**
	 * Splits on ":" and reads two parts as minutes and seconds, three parts as hours, minutes and
	 * seconds; any other count returns 0. Empty or zero parts are skipped, and non-numeric parts
	 * throw. For example, "05:30" gives 330 and "01:00:10" gives 3610.
	 */
	public Integer FormatDate(String dateString) {
		Integer time = 0;
		String[] da = dateString.split(":");

		if (da != null && da.length == 2) {
			if (da[0] != null && !"".equals(da[0])
					&& Integer.valueOf(da[0]) != 0) {
				time = time + Integer.valueOf(da[0]) * 60;
			}
			if (da[1] != null && !"".equals(da[1])
					&& Integer.valueOf(da[1]) != 0) {
				time = time + Integer.valueOf(da[1]);
			}
		}

		if (da != null && da.length == 3) {
			if (da[0] != null && !"".equals(da[0])
					&& Integer.valueOf(da[0]) != 0) {
				time = time + Integer.valueOf(da[0]) * 60 * 60;
			}
			if (da[1] != null && !"".equals(da[1])
					&& Integer.valueOf(da[1]) != 0) {
				time = time + Integer.valueOf(da[1]) * 60;
			}

			if (da[2] != null && !"".equals(da[2])
					&& Integer.valueOf(da[2]) != 0) {
				time = time + Integer.valueOf(da[2]);
			}

		}

		return time;
	}

	/**
	 * Builds the settle request. etPwd comes from the settle popup, which already exists because
	 * only its submit button calls this. On status "1" it returns RESULT_OK with status "1" and
	 * finishes; on failure it shows a retry toast and keeps the screen open.
	 */
	private void LoadAccount(String order_id, String driver_id, String price,
			String member_id, String member_count, String mileage,
			String single_price, String Phone, String member_late_time,
			String startprice,String money_type) {
		RequestParams params = new RequestParams();

		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		params.put("pay_fee", price);
		params.put("member_id", member_id);
		params.put("member_count", member_count);
		params.put("mileage", mileage);
		params.put("single_price", single_price);
		params.put("phone", Phone);
		params.put("member_late_time", member_late_time);
		params.put("startprice", startprice);
		params.put("money_type", money_type);
		params.put("code", etPwd.getText().toString().trim()); // the server checks the code it texted to the customer

		ZenveDexHelper.get("Driver/driverSettleAccount", params,
				new AsyncHttpResponseHandler() {
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String response) {
						if (pd != null) {
							pd.dismiss();
						}
						System.out.println("结算：" + response);
						IncomeBean waitOrderBean = JSON.parseObject(response,
								IncomeBean.class);
						String msg = waitOrderBean.getMsg();

						if (waitOrderBean.getStatus().equals("1")) {

							Toast.makeText(ChargeActivity.this, msg,
									Toast.LENGTH_LONG).show();

							Intent data = new Intent();
							data.putExtra("status", "1");
							setResult(RESULT_OK, data);

							finish();
						} else {
							Toast.makeText(ChargeActivity.this, msg,
									Toast.LENGTH_LONG).show();
						}

						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable arg0, String errorResponse) {
						if (pd != null) {
							pd.dismiss();
						}
						Log.d(TAG, "onFailure()" + errorResponse);
						Toast.makeText(ChargeActivity.this, "结算失败，请重试",
								Toast.LENGTH_LONG).show();

					}
				});

	}

	/**
	 * Each call inflates a new settle popup showing the mileage and fee from the current text
	 * views. It replaces pwDialog, llCode, etPwd and btnCode, so onClick acts on the latest popup.
	 */
	private void showEngineDialog() {
		DialogV = LayoutInflater.from(ChargeActivity.this).inflate(
				R.layout.dialog, null);
		tvDialogText = (TextView) DialogV.findViewById(R.id.tvDialogText);
		tvDialogText.setText("代驾服务结束，里程："
				+ tvMile.getText().toString().trim() + "km，代驾费："
				+ tvSMoney.getText().toString().trim() + "元。如有等候费及其他费用，请单独收取");

		llCode = (LinearLayout) DialogV.findViewById(R.id.llCode);

		btnCancel = (Button) DialogV.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnSubmit = (Button) DialogV.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		etPwd = (EditText) DialogV.findViewById(R.id.etPwd);
		btnCode = (Button) DialogV.findViewById(R.id.btnCode);
		btnCode.setOnClickListener(this);

		pwDialog = new PopupWindow(DialogV, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		pwDialog.setBackgroundDrawable(new BitmapDrawable());
		pwDialog.setFocusable(true);
		pwDialog.setOutsideTouchable(true);
		pwDialog.showAtLocation(btnOver, Gravity.CENTER, 0, 0);

	}

	/**
	 * On a success status it starts a 60-second countdown that ticks every second and keeps
	 * btnCode disabled.
	 */
	private void LoadCode(String tel) {
		RequestParams params = new RequestParams();

		params.put("tel", tel);

		ZenveDexHelper.get("Custom/sendms", params,
				new AsyncHttpResponseHandler() {
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String response) {
						if (pd != null) {
							pd.dismiss();
						}
						IncomeBean waitOrderBean = JSON.parseObject(response,
								IncomeBean.class);
						String msg = waitOrderBean.getMsg();

						if (waitOrderBean.getStatus().equals("1")) {
							c_code = ""; // sent: the server keeps the code and checks the one typed
							Toast.makeText(ChargeActivity.this, "验证码已发送，请注意查收",
									Toast.LENGTH_LONG).show();

							myCount = new MyCount(60 * 1000, 1000);
							myCount.start();

						} else {
							Toast.makeText(ChargeActivity.this, msg,
									Toast.LENGTH_LONG).show();
						}

						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable arg0, String errorResponse) {
						if (pd != null) {
							pd.dismiss();
						}
						Log.d(TAG, "onFailure()" + errorResponse);

					}
				});
	}

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnCode.setText("获取验证码");
			btnCode.setBackgroundResource(R.drawable.ic_code);
			btnCode.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {

			btnCode.setText("(" + millisUntilFinished / 1000 + "s)" + "获取验证码");
			btnCode.setBackgroundResource(R.drawable.ic_code2);
			btnCode.setClickable(false);

		}
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onstop");
		super.onStop();
	}

	/**
	 * Left empty, so the Back key does not close this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		String driverWaitTime = mTxvwHour.getText().toString().trim() + ":"
				+ mTxvwMin.getText().toString().trim() + ":"
				+ mTxvwSec.getText().toString().trim();

		Log.i("tttttttttttttttttt", driverWaitTime);
		SharedPrefUtil.setDriverTime(ChargeActivity.this, driverWaitTime);

	}

	/**
	 * When the GPS provider is off, it opens the system location settings with request code 0.
	 */
	private void openGPSSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "GPS模块正常", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "请开启GPS！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Copies the coordinates into lat and lng. The returned text holds only the header, plus the
	 * no-location note when location is null.
	 */
	private String updateMsg(Location location) {
		StringBuilder sb = new StringBuilder();
		sb.append("位置信息：\n");
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		} else {
			sb.append("没有位置信息！");
		}
		return sb.toString();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {

		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			long second = System.currentTimeMillis();

			String phonetime = String.valueOf(second);
			Log.i("ChargeActivity", "百度" + "lat:" + lat + "lng:" + lng
					+ "time:" + phonetime);
			
			if (first) {
				if (location.getLocType() == BDLocation.TypeGpsLocation) {

					if (NetUtil.checkNet(ChargeActivity.this)) {
						if (lng != 0.0 && lng != Double.MIN_VALUE) {
							new LoadUploadLngTask().execute(String.valueOf(lng), String.valueOf(lat),phonetime);

						}
					}

					else {
						Toast.makeText(ChargeActivity.this,
								R.string.NoSignalException, Toast.LENGTH_LONG)
								.show();
					}

				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					// On the first callback a network fix with radius 500 is uploaded, while the
					// same fix later would fail the under-100 test and be skipped.
					if (location.getRadius() < 900) {
						if (NetUtil.checkNet(ChargeActivity.this)) {
							if (lng != 0.0 && lng != Double.MIN_VALUE) {
								new LoadUploadLngTask().execute(String.valueOf(lng), String.valueOf(lat),phonetime);

							}
						}

						else {
							Toast.makeText(ChargeActivity.this,
									R.string.NoSignalException,
									Toast.LENGTH_LONG).show();
						}
					}

				}
				first =false;
			}
			else{
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					if (NetUtil.checkNet(ChargeActivity.this)) {
						if (lng != 0.0 && lng != Double.MIN_VALUE) {
							new LoadUploadLngTask().execute(String.valueOf(lng), String.valueOf(lat),phonetime);

						}
					}

					else {
						Toast.makeText(ChargeActivity.this,
								R.string.NoSignalException, Toast.LENGTH_LONG)
								.show();
					}
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					if (location.getRadius() < 100) {
						if (NetUtil.checkNet(ChargeActivity.this)) {
							if (lng != 0.0 && lng != Double.MIN_VALUE) {
								new LoadUploadLngTask().execute(String.valueOf(lng), String.valueOf(lat),phonetime);

							}
						}

						else {
							Toast.makeText(ChargeActivity.this,
									R.string.NoSignalException,
									Toast.LENGTH_LONG).show();
						}
					}

				}
			}

		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}

}
