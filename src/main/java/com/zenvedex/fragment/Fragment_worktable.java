/*
 * Runs a service driver's worktable screen: an on/off-work toggle, a live elapsed-work clock,
 * counters for new, undeclared, grabbed and unpaid orders, a banner for current orders, and an
 * address refresh. onActivityCreated binds the views, reads the stored work start time and account
 * balance, and applies the stored work status. onResume, onHiddenChanged and the big refresh
 * button then fire asynchronous HTTP requests through ZenveDexHelper.get; each callback updates
 * its own counter and dismisses the shared loading dialog notext1. A TimerTask computes elapsed
 * seconds from onworktime on a timer thread and posts the text to a main-thread Handler. Several
 * views and the clock state are public static fields, and OnReceived takes pushed JSON messages
 * that adjust the grabbed-order counter or reload the driver status.
 */
package com.zenvedex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.activity.AddIndentActivity;
import com.zenvedex.activity.DriverMapActivity;
import com.zenvedex.activity.Execution_Service_Process;
import com.zenvedex.activity.Grab_Single;
import com.zenvedex.activity.MessageActivity;
import com.zenvedex.activity.NewIndentActivity;
import com.zenvedex.activity.NoDeclarationIndentActivity;
import com.zenvedex.activity.OrderClearingActivity2;
import com.zenvedex.activity.UnpaidOrderListActivity;
import com.zenvedex.activity.pay.PayOrderPaymentActivity;
import com.zenvedex.activity.pay.PayOrderPaymentCustomerActivity;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.OrderInfo;
import com.zenvedex.bean.UserBean;
import com.zenvedex.bean.WorktableBean;
import com.zenvedex.dialog.CommomDialog;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_ServiceType;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.imagecache.ImageCache;
import com.zenvedex.imagecache.ImageFetcher;
import com.zenvedex.service.OrderLocationUpdateService;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.NotificationUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One OnClickListener serves every tappable view and dispatches on the view id in onClick. Most
 * request callbacks also write to the views bound in setViews, so setViews must run before any
 * refresh.
 */
public class Fragment_worktable extends Fragment implements View.OnClickListener {

	private static final String TAG = "Fragment_worktable";
	/**
	 * Also stored in the application's mLocationResult field in setViews, so code holding the
	 * application can write the address text into this view.
	 */
	public static TextView tvAddress;

	/**
	 * Shared timer that runs the work-clock task. onDestroy cancels it, and a cancelled
	 * java.util.Timer throws IllegalStateException on any later schedule call.
	 */
	private Timer timer = new Timer();

	private TextView tvWorktime;
	private TextView tvUnpaidindent;

	/**
	 * Last formatted elapsed time, written from the timer thread by MyTimerTask. offWork shows it
	 * in a toast and then resets it to "00:00:00".
	 */
	public static String cTime = "00:00:00";
	/**
	 * Work start time in epoch seconds, mirrored in the "users" preferences under "onworktime". A
	 * value of 0 means it has not been loaded yet, which onResume checks.
	 */
	public static long onworktime = 0;

	/**
	 * The currently scheduled clock task, or null when the clock is stopped. onWork replaces it so
	 * that only one task ticks at a time.
	 */
	private TimerTask mTimerTask1;
	private NotificationManager mNotificationManager;

	private NotificationCompat.Builder mBuilder;

	private SharedPreferences sp;
	private SharedPreferences.Editor ed;

	/**
	 * Created when the fragment object is built on the main thread, so handleMessage runs on the
	 * UI thread. That is where the timer thread's formatted string is written into tvWorktime.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			tvWorktime.setText((String) msg.obj);
		}
	};

	/**
	 * Checked means the driver is at work. By the time onClick runs, the state has already
	 * flipped. The request callbacks call toggle() to undo the flip when the server refuses or the
	 * call fails.
	 */
	public static ToggleButton tbIsWork;
	/**
	 * Sent as the iswork parameter of the on/off-work request and compared again in its callback:
	 * onwork ("0") starts work and offwork ("1") ends it.
	 */
	private String onwork = "0";
	private String offwork = "1";

	private Button btMessage;
	private TextView tvLootIndent;
	private TextView tvNewIndent;
	private TextView tvNoIndent;

	private ImageButton ibRefreshSmall;
	private ImageButton ibMap;
	private ImageButton ibAddIndent;
	private ImageButton ibRefreshBig;

	/**
	 * Loading dialog shown by the toggle and the big refresh button. Every request callback
	 * dismisses it, so the first response to arrive hides it.
	 */
	private DialogNoTextActivity notext1;

	/**
	 * Countdown used by startCount1 to stop the refresh-icon animation after a few ticks.
	 */
	private int count;
	private Timer timer1;
	private TimerTask timerTask1;
	private AnimationDrawable animationDrawable;

	private LocationClient mLocationClient;

	/**
	 * Login bean loaded from SharedPrefUtil. It is written back after every work-status change and
	 * re-read where the code needs the stored copy.
	 */
	private UserBean uB;
	private String ws;
	private String driverid;
	LinearLayout ll_newindent, ll_lootindent,ll_hasorder,ll_unpaidindent;
	public static ImageView ivTitle;
	public static ImageView iv_angel;
	public static String imgUrl;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions displayImageOptions = ZenveDexApplication
			.getDisplayImageOptions();
	private int smallHeight;
	private int smallWidth;
	private ImageFetcher mSmallImageFetcher;
	TextView tv_ordercount;
	TextView tv_timely_ordercount;
	/**
	 * Set to false when the current-order request fails, and back to true when that request or the
	 * grab-count request succeeds. The add-order button refuses to open while it is false.
	 */
	private boolean isCanAddIndent = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	private Activity mActivity;

	/**
	 * Prefers the live getActivity() result and falls back to the activity saved in onAttach.
	 */
	public Activity getMyActivity() {
		return getActivity() == null ? mActivity : getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_worktable, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: setViews binds the fields, setListeners wires them and installs the text
		// watcher, and viewclose disables the actions until the work status is known.
		super.onActivityCreated(savedInstanceState);
		setViews();
		setListeners();
		viewclose();
		if (notext1 != null) {
			notext1.dismiss();
		}
		// The text watcher is already installed, so setting tvNewIndent to "0" runs
		// changeNewIndentView, which disables the new-order counter and colours it.
		tvLootIndent.setEnabled(false);
		tvLootIndent.setText("0");
		tvNewIndent.setText("0");
		tvNoIndent.setText("0");

		// 读取上班时间
		sp = getMyActivity().getSharedPreferences("users",
				Context.MODE_PRIVATE);

		// When nothing is stored, the default is the current second. The equality check below
		// detects that default and persists it, so the clock then counts from this launch.
		onworktime = sp.getLong("onworktime", System.currentTimeMillis() / 1000);
		
		ed = sp.edit();
		
		if (onworktime == System.currentTimeMillis() / 1000) {
			ed.putLong("onworktime", onworktime);
			ed.commit();
		}
		uB = SharedPrefUtil.getLoginBean(getMyActivity());
		// Thousands separators are removed before parsing, for example "1,234.50" becomes
		// "1234.50" and parses to 1234.5. A blank balance counts as 0.
		String getmoney = uB.getMoney().toString();
		if (getmoney.indexOf(",") > -1) {
			// 替换，默认是正则表达式
			getmoney = getmoney.replaceAll("\\,", "");
		}
		double money = StringUtil.isBlank(getmoney) ? 0 : Double.parseDouble(getmoney);
		// Both bounds are strict. A balance of 230 raises the LESS250 reminder and 150 raises the
		// LESS200 reminder. Exactly 250, exactly 200, 0 or a negative balance raise none.
		if (money<250&&money>200) {
			
			startNotification(1);
		}else if (money<200&&money>0) {
			
			startNotification(2);
		}
		ws = uB.getWork_status();
		driverid = uB.getDriverId();
		// The avatar URL is IMAGE_URL followed by the stored photo path. Any exception is only
		// printed, and the image view keeps its current content.
		if (!StringUtil.isBlank(uB.getPhoto())) {
			try {
				imgUrl = ZenveDexHelper.IMAGE_URL + uB.getPhoto();
				imageLoader.displayImage(imgUrl, ivTitle, displayImageOptions);
			} catch (Exception e) {
				System.out.print("Fragment_worktable: " + e.toString());
			}
		}
		// The angel badge is shown only when huangguantime is non-blank and not "0".
		if (StringUtil.isBlank(uB.getHuangguantime())
				|| uB.getHuangguantime().equals("0")) {
			iv_angel.setVisibility(View.GONE);
		} else {
			iv_angel.setVisibility(View.VISIBLE);
		}

		getJudgework(ws);
	}
	private static final int LESS250 =1;
	private  static final int LESS200 =2;
	@SuppressWarnings("deprecation")
	private void startNotification(int less) {
		JSONObject json =new JSONObject();
		String title;
		String content;
		if (less==LESS250) {
			title = "余额提醒";
			content = "账户余额低于250请尽快充值";
		}else {
			title = "余额提醒";
			content = "账户余额低于200目前不能接单";
		}
		json.put("subtitle", title);
		json.put("title", content);
		NotificationUtil.showNotification(getContext(), NotificationUtil.NotificationType.充值提醒,json);
	}

	/**
	 * Wraps an empty Intent with request code 1 and the given flags, as a PendingIntent for
	 * notifications.
	 */
	public PendingIntent getDefalutIntent(Context context, int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	/**
	 * Builds an 80dp square image fetcher, for example 160×160 px at density 2.0. It has a disk
	 * cache named "ele4android", no memory cache, compression quality 60, round images and a
	 * default placeholder. Any exception is only printed.
	 */
	private void loadInitImage() {
		try {

			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getMyActivity(),
					"ele4android");
			cacheParams.memoryCacheEnabled = false;
			cacheParams.compressQuality = 60;
			smallWidth = (int) (80 * AndroidUtil.getDensity(getMyActivity()));
			smallHeight = (int) (80 * AndroidUtil.getDensity(getMyActivity()));
			mSmallImageFetcher = new ImageFetcher(getMyActivity(), smallWidth,
					smallHeight);
			mSmallImageFetcher.addImageCache(cacheParams);
			mSmallImageFetcher.setImageFadeIn(false);
			mSmallImageFetcher.setSetRound(true);
			mSmallImageFetcher.setPercent(0.3f);
			mSmallImageFetcher.setLoadingImage(R.drawable.ic_default);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Branches on ws. Statuses "0" to "3" all start the clock through onWork, and only "0" also
	 * shows the at-work toast. "4" asks the driver to start work, and any other value does
	 * nothing.
	 */
	private void getJudgework(String workStatus) {
		if (ws.equals("0")) {

			// 0 = 已上班
			onWork();
			Toast.makeText(getMyActivity(), "已上班", Toast.LENGTH_SHORT).show();
		} else if (ws.equals("1")) {
			onWork();
		} else if (ws.equals("2")) {
			onWork();
		} else if (ws.equals("3")) {
			onWork();
		} else if (ws.equals("4")) {
			// 4 = 已下班
			Toast.makeText(getMyActivity(), "请开始上班", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
		if (getMyActivity() != null) {
			if (OrderLocationUpdateService.instance != null
					&& OrderLocationUpdateService.instance.mLocationClient == null) {
				Intent iService = new Intent(getMyActivity(),
						OrderLocationUpdateService.class);
				// 启动服务
				getMyActivity().startService(iService);
			}
			if (notext1 != null) {
				notext1.dismiss();
			}

			// onworktime is static, so it can be 0 again here while sp was already set in
			// onActivityCreated. The reload repeats the persist-default logic used there.
			if (onworktime == 0 && sp != null) {
				onworktime = sp.getLong("onworktime",
						System.currentTimeMillis() / 1000);
				ed = sp.edit();
				if (onworktime == System.currentTimeMillis() / 1000) {
					ed.putLong("onworktime", onworktime);
					ed.commit();
				}
			}

			if ("00:00:00".equals(cTime)) {

			} else {

			}
			// Refresh order: the three counters and the address (startwork), then the driver
			// status, current orders, the unpaid-order prompt, the unpaid count, and finally a
			// recolour of the new-order counter from its current text.
			startwork();
			LoadDriverStatus(driverid);
			driverCurrentOrderService();
			 getDriverUnpaidOrderService();
			driverUnpaidOrderService();
			changeNewIndentView("");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i(TAG, "onHiddenChanged:" + hidden);
		if (OrderLocationUpdateService.instance != null
				&& OrderLocationUpdateService.instance.mLocationClient == null) {
			Intent iService = new Intent(getMyActivity(),
					OrderLocationUpdateService.class);
			// 启动服务
			getMyActivity().startService(iService);
		}
		if (notext1 != null) {
			notext1.dismiss();
		}
		startwork();
		LoadDriverStatus(driverid);
		driverCurrentOrderService();
	}

	@Override
	public void onDestroy() {
		// Dismisses the dialog, releases the alert player, and cancels the shared timer, which
		// stops the work clock for good in this instance.
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		timer.cancel();
	}

	private void setViews() {
		// Views are found through the activity rather than the fragment's own view, so the ids
		// must be unique in the activity's whole hierarchy.
		iv_angel = (ImageView) getMyActivity().findViewById(R.id.iv_angel);
		iv_angel.setVisibility(View.GONE);
		ivTitle = (ImageView) getMyActivity().findViewById(R.id.iv_title);// 头像
		tvWorktime = (TextView) getMyActivity().findViewById(R.id.tv_worktime);
		tvNewIndent = (TextView) getMyActivity().findViewById(R.id.tv_newindent);
		tvNoIndent = (TextView) getMyActivity().findViewById(R.id.tv_noindent);
		tvLootIndent = (TextView) getMyActivity()
				.findViewById(R.id.tv_lootindent);
		tvUnpaidindent = (TextView) getMyActivity()
				.findViewById(R.id.tv_unpaidindent);
		ll_newindent = (LinearLayout) getMyActivity()
				.findViewById(R.id.ll_newindent);
		ll_lootindent = (LinearLayout) getMyActivity()
				.findViewById(R.id.ll_lootindent);
		ll_unpaidindent = (LinearLayout) getMyActivity()
				.findViewById(R.id.ll_unpaidindent);
		tvAddress = (TextView) getMyActivity().findViewById(R.id.tv_address);
		tbIsWork = (ToggleButton) getMyActivity().findViewById(
				R.id.tb_iswork);
		ibRefreshSmall = (ImageButton) getMyActivity().findViewById(
				R.id.ib_refresh_small);
		ibMap = (ImageButton) getMyActivity().findViewById(R.id.ib_map);
		ibAddIndent = (ImageButton) getMyActivity().findViewById(
				R.id.ib_addindent);
		btMessage = (Button) getMyActivity().findViewById(R.id.bt_message);
		ibRefreshBig = (ImageButton) getMyActivity().findViewById(
				R.id.ib_refresh_big);
		// Shows the last stored address right away, before a new location result arrives.
		tvAddress.setText(SharedPrefUtil.getLocInfo(getMyActivity()).addr);

		((ZenveDexApplication) getMyActivity().getApplication()).mLocationResult = tvAddress;
		mLocationClient = ((ZenveDexApplication) getMyActivity()
				.getApplication()).mLocationClient;

		// 有新单---------
		ll_hasorder = (LinearLayout) getMyActivity()
				.findViewById(R.id.ll_hasorder);
		// 未立即处理的订单
		tv_ordercount = (TextView) getMyActivity().findViewById(
				R.id.tv_ordercount);
		// 立即处理的订单
		tv_timely_ordercount = (TextView) getMyActivity().findViewById(
				R.id.tv_timely_ordercount);
	}

	private void setListeners() {
		// The clock text starts at zero; the timer overwrites it on its first tick.
		tvWorktime.setText("00:00:00");
		ibMap.setOnClickListener(this);
		tvNoIndent.setOnClickListener(this);
		tvLootIndent.setOnClickListener(this);
		tvNewIndent.setOnClickListener(this);
		tvUnpaidindent.setOnClickListener(this);
		tbIsWork.setOnClickListener(this);
		ibAddIndent.setOnClickListener(this);
		btMessage.setOnClickListener(this);
		ibRefreshBig.setOnClickListener(this);
		ibRefreshSmall.setOnClickListener(this);
		tvLootIndent.setOnClickListener(this);
		// Every change to the new-order text, from code or from a response, recolours that counter
		// through the watcher.
		tvNewIndent.addTextChangedListener(tvNtextWatcher);
		btMessage.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// 有新单------------------
		ll_hasorder.setOnClickListener(this);
		tv_ordercount.setOnClickListener(this);
		tv_timely_ordercount.setOnClickListener(this);
	}

	/**
	 * afterTextChanged calls changeNewIndentView with "", which only recolours and never sets
	 * text, so the watcher cannot trigger itself again.
	 */
	TextWatcher tvNtextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		private int editStart;
		private int editEnd;

		@Override
		public void afterTextChanged(Editable s) {
			String stvNewIndent = tvNewIndent.getText().toString();

			changeNewIndentView("");
		}
	};

	/**
	 * An integer num is written into the counter first. The text is then checked: "0" disables the
	 * counter and uses color_fdd11d, and any other text enables it with color_ed651b. An empty or
	 * non-integer num only recolours.
	 */
	private void changeNewIndentView(String num) {
		if (!StringUtil.isEmpty(num) && StringUtil.isInteger(num)) {
			tvNewIndent.setText(num);
		}

		if (tvNewIndent.getText().toString().equals("0")) {
			tvNewIndent.setEnabled(false);
			ll_newindent
					.setBackgroundColor(getResources().getColor(R.color.color_fdd11d));
		} else {
			tvNewIndent.setEnabled(true);
			ll_newindent.setBackgroundColor(getResources().getColor(
					R.color.color_ed651b));
		}

	}

	/**
	 * Same rules as the new-order counter, except that "0" does not disable the view; it keeps
	 * whatever enabled state it already had.
	 */
	private void changeLootIndentView(String num) {
		if (!StringUtil.isEmpty(num) && StringUtil.isInteger(num)) {
			tvLootIndent.setText(num);
		}
		if (tvLootIndent.getText().toString().equals("0")) {
			ll_lootindent.setBackgroundColor(getResources().getColor(
					R.color.color_fdd11d));
		} else {
			tvLootIndent.setEnabled(true);
			ll_lootindent.setBackgroundColor(getResources().getColor(
					R.color.color_ed651b));
		}
	}
	/**
	 * Nonzero counts enable the unpaid counter with color_80fdd11d, and "0" uses color_fdd11d.
	 */
	private void changeUnpaidIndentView(String num) {
		if (!StringUtil.isEmpty(num) && StringUtil.isInteger(num)) {
			tvUnpaidindent.setText(num);
		}
		if (tvUnpaidindent.getText().toString().equals("0")) {
			ll_unpaidindent.setBackgroundColor(getResources().getColor(
					R.color.color_fdd11d));
		} else {
			tvUnpaidindent.setEnabled(true);
			ll_unpaidindent.setBackgroundColor(getResources().getColor(
					R.color.color_80fdd11d));
		}
	}

	@Override
	public void onClick(View v) {
		// viewclose first disables most actions, and each branch re-enables what it needs.
		// Branches that open another activity rely on onResume, whose startwork call ends in
		// viewopen, to re-enable them on return.
		viewclose();
		switch (v.getId()) {
		case R.id.ib_refresh_small: {
			refreshaddress();
		}
			break;
		case R.id.tb_iswork: {
			if (notext1 == null) {
				notext1 = new DialogNoTextActivity(getMyActivity());
			}
			if (!notext1.isShowing()) {
				notext1.show();
			}

			// The checked state already reflects the tap, so a checked toggle asks the server to
			// start work and an unchecked one to stop.
			if (tbIsWork.isChecked()) {
				LoadData(driverid, onwork, "a");
			} else {
				LoadData(driverid, offwork, "a");
			}

		}

			break;
		case R.id.bt_message: {
			startActivity(new Intent(getMyActivity(), MessageActivity.class));
		}
			break;
		case R.id.tv_newindent: {
			viewopen();
			// Opens the new-order list only when the count is not "0". Resetting the text to "0"
			// afterwards disables the counter through the text watcher.
			if (!tvNewIndent.getText().toString().equals("0")) {
				Intent newIntent = new Intent(getMyActivity(),
						NewIndentActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(newIntent);
				tvNewIndent.setText("0");
			}
		}
			break;
		case R.id.tv_noindent: {
			startActivity(new Intent(getMyActivity(),
					NoDeclarationIndentActivity.class));
		}
			break;

		case R.id.ib_addindent: {
			// The timely counter's hint holds the id of an immediate order from
			// driverCurrentOrderService. When it is present, that order is opened instead of the
			// add-order screen.
			if (tv_timely_ordercount != null && tv_timely_ordercount.getHint() != null
					&& !StringUtil.isBlank(tv_timely_ordercount.getHint().toString())) {
				Toast.makeText(getMyActivity(), "您已有订单！", Toast.LENGTH_SHORT).show();
				Intent it = new Intent(getMyActivity(), Execution_Service_Process.class);
				it.putExtra("order_id", tv_timely_ordercount.getHint());
				startActivity(it);
			} else {
				// 判断当前账户信息 服务项目、余额
				UserBean uB = SharedPrefUtil.getLoginBean(getMyActivity());
				// Checks run in order: service type, balance, then request health. Commas are
				// stripped before comparing, so a balance of "1,000" against a minimum of "200"
				// passes, while a balance equal to the minimum is refused.
				if (uB.getServicetype_dj().equals("0")) {
					Toast.makeText(getMyActivity(), "只有代驾服务人员才能补单", Toast.LENGTH_SHORT).show();
					viewopen();
				} else if (!StringUtil.isBlank(uB.getMoney())
						&& !StringUtil.isBlank(uB.getMinimum_amount())
						&& Double.parseDouble(uB.getMoney().trim().replace(",", ""))
						<= Double.parseDouble(uB.getMinimum_amount().trim().replace(",", ""))) {
					// 当账户余额低于最小接单余额时不能补单
					Toast.makeText(getMyActivity(), "账户余额不足不能补单", Toast.LENGTH_SHORT).show();
					viewopen();
				} else if (!isCanAddIndent) {
					// 如果不能补单，需要刷新页面
					Toast.makeText(getMyActivity(), "请刷新界面后重试", Toast.LENGTH_SHORT).show();
					viewopen();
				} else {
					startActivity(new Intent(getMyActivity(), AddIndentActivity.class));
				}
			}
		}
			break;
		case R.id.tv_lootindent: {
			// Asks the upload service for a fresh location before opening screens that depend on
			// the driver's position.
			if (OrderLocationUpdateService.instance != null) {
				OrderLocationUpdateService.instance.requestLocation();
			}
			startActivity(new Intent(getMyActivity(), Grab_Single.class));
		}
			break;
		case R.id.tv_unpaidindent:{
			if (OrderLocationUpdateService.instance != null) {
				OrderLocationUpdateService.instance.requestLocation();
			}
			startActivity(new Intent(getMyActivity(), UnpaidOrderListActivity.class));
		}
			break;
		case R.id.ib_map: {
			if (OrderLocationUpdateService.instance != null) {
				OrderLocationUpdateService.instance.requestLocation();
			}
			startActivity(new Intent(getMyActivity(), DriverMapActivity.class));
		}
			break;
		case R.id.ib_refresh_big: {
			// Shows the loading dialog and reruns the counters, address, status, current-order and
			// unpaid-count requests; the first response to arrive dismisses the dialog.
			if (notext1 == null) {
				notext1 = new DialogNoTextActivity(getMyActivity());
			}
			if (!notext1.isShowing()) {
				notext1.show();
			}
			startwork();
			LoadDriverStatus(driverid);
			driverCurrentOrderService();
			driverUnpaidOrderService();
		}
			break;

			// 有新单--------------
		case R.id.tv_timely_ordercount: {
			// 立即执行的订单
			Intent it = new Intent(getMyActivity(),
					Execution_Service_Process.class);
			it.putExtra("order_id", tv_timely_ordercount.getHint());
			startActivity(it);
		}
			break;
		case R.id.tv_ordercount: {
			// 非立即执行的订单
			Intent it = new Intent(getMyActivity(),
					Execution_Service_Process.class);
			it.putExtra("order_id", tv_ordercount.getHint());
			startActivity(it);
		}
			break;
		}

	}

	/**
	 * Checks the toggle, cancels any running clock task and schedules a fresh one, first tick
	 * after 1 s and then every 1 s, so two tasks never update the clock. It then re-enables
	 * actions and refreshes the counters.
	 */
	private void onWork() {
		tbIsWork.setChecked(true);

		if (mTimerTask1 != null) {

			mTimerTask1.cancel();
			mTimerTask1 = null;
		}
		if (mTimerTask1 == null) {
			mTimerTask1 = new MyTimerTask();
			timer.scheduleAtFixedRate(mTimerTask1, 1000, 1000);
			viewopen();
		} else {
			Toast.makeText(getMyActivity(), "正在计时", Toast.LENGTH_SHORT).show();
		}
		startwork();
	}

	/**
	 * Stops the clock task and disables the actions. It then shows the session length taken from
	 * cTime before resetting the display to zero. onworktime itself stays unchanged until the next
	 * start-work response.
	 */
	private void offWork() {
		tbIsWork.setChecked(false);
		if (mTimerTask1 != null) {
			mTimerTask1.cancel();
			mTimerTask1 = null;
		}
		viewclose();
		String str = "本次工作时间为：" + cTime;
		cTime = "00:00:00";
		tvWorktime.setText(cTime);
		Toast.makeText(getMyActivity(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fires four independent requests, new count, undeclared count, grabbed count and location,
	 * whose responses may arrive in any order.
	 */
	private void startwork() {
		refreshNewindent();
		refreshNoindent();
		refreshLootindent();
		refreshaddress();
	}

	private void refreshLootindent() {
		driverGrabtOrderService();
	}

	@SuppressLint("SimpleDateFormat")
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			long time = (System.currentTimeMillis() / 1000) - onworktime;
			cTime = StringUtil.formatDuring(time);
			Message message = handler.obtainMessage();
			message.obj = cTime;
			handler.sendMessage(message);
		}

	}

	/**
	 * Uses LoadData branch "d" with no iswork value.
	 */
	private void refreshNoindent() {
		LoadData(driverid, null, "d");
	}

	private void refreshNewindent() {
		LoadData(driverid, null, "b");
	}

	/**
	 * Starts the refresh icon's frame animation, and startCount1 stops it a few seconds later. It
	 * then makes sure the location service is running, requests a location and re-enables the
	 * actions.
	 */
	private void refreshaddress() {
		ibRefreshSmall.setImageResource(R.drawable.bt_refresh_bg);
		animationDrawable = (AnimationDrawable) ibRefreshSmall.getDrawable();
		animationDrawable.start();

		if (tvAddress.getText() != null) {
			// 启动计时器，数秒后停止旋转动画
			startCount1();
		}

		if (OrderLocationUpdateService.instance != null
				&& OrderLocationUpdateService.instance.mLocationClient == null) {
			Intent iService = new Intent(getMyActivity(),
					OrderLocationUpdateService.class);
			// 启动服务
			getMyActivity().startService(iService);
		}
		if (OrderLocationUpdateService.instance != null) {
			OrderLocationUpdateService.instance.requestLocation();
		}
		viewopen();
	}

	private void InitLocation() {
		// Configures the application's location client: GPS on, high-accuracy mode, bd09ll
		// coordinates, address lookup, and a 1000 ms scan span, the smallest span for which
		// periodic location works.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// 设置定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置扫描间隔，单位是毫秒 当<1000(1s)时，定时定位无效
		int span = 1000;
		// 设置发起定位请求的间隔，int类型，单位ms
		option.setScanSpan(span);
		// 设置是否需要地址信息，默认为无地址
		option.setIsNeedAddress(true);

		mLocationClient.setLocOption(option);
	}

	private void startCount1() {
		// The task runs at 0 ms, 1000 ms and 2000 ms, taking count from 3 to 2, 1 and 0, so the
		// animation stops about 2 s after the start. Each call creates a new Timer and cancels the
		// previous task.
		count = 3;
		timer1 = new Timer();

		if (timerTask1 != null) {

			timerTask1.cancel();
			timerTask1 = null;
		}

		timerTask1 = new TimerTask() {

			@Override
			public void run() {
				count--;
				if (count == 0) {
					animationDrawable.stop();
					timerTask1.cancel();
				}
			}
		};

		timer1.schedule(timerTask1, 0, 1000);
	}

	/**
	 * The current-order banner is shown only when the list is not empty and its first order's
	 * status is not "1", the same rule driverCurrentOrderService applies.
	 */
	private void viewopen() {

		tvNewIndent.setEnabled(true);
		tvNoIndent.setEnabled(true);
		tvLootIndent.setEnabled(true);
		tvAddress.setEnabled(true);
		ibRefreshSmall.setEnabled(true);
		ibAddIndent.setEnabled(true);
		btMessage.setEnabled(true);
		ibMap.setEnabled(true);
		ibRefreshBig.setEnabled(true);
		if(orderCenterBeans!=null&&orderCenterBeans.size()>0&&!"1".equals(orderCenterBeans.get(0).getStatus())){
			ll_hasorder.setVisibility(View.VISIBLE);
		}
	
	}

	/**
	 * tvNoIndent, btMessage and tvUnpaidindent are left as they are, so those stay tappable while
	 * the other actions are disabled.
	 */
	private void viewclose() {
		tvNewIndent.setEnabled(false);
		tvLootIndent.setEnabled(false);
		tvAddress.setEnabled(false);
		ibRefreshSmall.setEnabled(false);
		ibRefreshBig.setEnabled(false);
		ibAddIndent.setEnabled(false);
		ibMap.setEnabled(false);
		ll_hasorder.setVisibility(View.GONE);
	
	}

	/**
	 * judge selects the endpoint: "a" switches work on or off using iswork, "b" fetches the
	 * new-order count, and "d" fetches the undeclared-order count. Any other value sends no
	 * request.
	 */
	private void LoadData(String id, String iswork, String judge) {
		RequestParams params = new RequestParams();
		params.put("driver_id", id);
		params.put("iswork", iswork);
		if (judge.equals("a")) {
			ZenveDexHelper.get("Servicepersonnel/onandoffwork", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
							Log.i(TAG, "上下班：" + result);
							if (notext1 != null) {
								notext1.dismiss();
							}
							UserBean userBean = null;
							try {
								userBean = JSON.parseObject(result,
										UserBean.class);
							} catch (Exception e) {
							}
							if (userBean != null) {
								String msg = userBean.getMsg();
								if (userBean.getStatus().equals("1")) {
									if (iswork.equals(onwork)) {
										// 上班
										driverCurrentOrderService();
										uB = SharedPrefUtil
												.getLoginBean(getMyActivity());
										uB.setWork_status("0");// 0=已上班
										SharedPrefUtil.setLoginBean(
												getMyActivity(), uB);

										// 获取当前时间
										onworktime = System
												.currentTimeMillis() / 1000;
										ed.putLong("onworktime",
												System.currentTimeMillis() / 1000);
										ed.commit();

										onWork();
										Toast.makeText(getMyActivity(),
												"开始上班！", Toast.LENGTH_SHORT)
												.show();

									} else if (iswork.equals(offwork)) {
										// 下班
										// 停止发送之前注销此 Service
										Intent service = new Intent();
										service.setAction("com.zenvedex.service.uploadloc");
										service.setPackage(getMyActivity()
												.getPackageName());
										getMyActivity().stopService(service);

										uB = SharedPrefUtil
												.getLoginBean(getMyActivity());
										uB.setWork_status("4");
										SharedPrefUtil.setLoginBean(
												getMyActivity(), uB);

										offWork();
									}

								} else {
									tbIsWork.toggle();
									Toast.makeText(getMyActivity(), msg,
											Toast.LENGTH_SHORT).show();
									// After a refused switch, the real status is reloaded 100 ms
									// later so the toggle and clock match the server.
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											LoadDriverStatus(driverid);
										}
									}, 100);
								}
							} else {
								tbIsWork.toggle();
								Toast.makeText(getMyActivity(),
										"上下班失败,请重新操作", Toast.LENGTH_SHORT)
										.show();
							}
							super.onSuccess(result);
						}

						@Override
						public void onFailure(Throwable arg0, String errorMsg) {
							Log.d(TAG, "onFailure()" + errorMsg);
							// On a network failure the tap is undone, but the status is not
							// reloaded.
							if (notext1 != null) {
								notext1.dismiss();
							}
							tbIsWork.toggle();
							Toast.makeText(getMyActivity(),
									"上下班失败,请重新操作 ", Toast.LENGTH_SHORT).show();
						}
					});
		} else if (judge.equals("b")) {
			ZenveDexHelper.get("Servicepersonnel/AppointOrderCount", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
							Log.i(TAG, "新订单：" + result);
							if (notext1 != null) {
								notext1.dismiss();
							}
							WorktableBean worktableBean = null;
							try {
								worktableBean = JSON.parseObject(result,
										WorktableBean.class);
							} catch (Exception e) {

							}
							if (worktableBean != null) {
								String msg = worktableBean.getMsg();
								// Setting the text fires the watcher, and
								// changeNewIndentView(number) then writes the same text and
								// recolours again.
								if (worktableBean.getStatus().equals("1")) {
									String number = worktableBean.getData();
									tvNewIndent.setText(number);

									changeNewIndentView(number);
									if (notext1 != null) {
										notext1.dismiss();
									}
								} else {
									if (notext1 != null) {
										notext1.dismiss();
									}
									Toast.makeText(getMyActivity(), msg,
											Toast.LENGTH_SHORT).show();
								}
							}
							super.onSuccess(result);
						}

						@Override
						public void onFailure(Throwable arg0, String errorMsg) {
							if (notext1 != null) {
								notext1.dismiss();
							}
							Log.d(TAG, "onFailure()" + errorMsg);
						}
					});
		} else if (judge.equals("d")) {
			ZenveDexHelper.get("Servicepersonnel/DeclarationOrderCount",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
							Log.i(TAG, "未报单：" + result);
							if (notext1 != null) {
								notext1.dismiss();
							}
							WorktableBean worktableBean = null;
							try {
								worktableBean = JSON.parseObject(result,
										WorktableBean.class);
							} catch (Exception e) {
							}
							if (worktableBean != null) {
								String msg = worktableBean.getMsg();
								if (worktableBean.getStatus().equals("1")) {
									String number = worktableBean.getData();
									// Counts of three or more characters use the smaller text
									// size, for example "12" is drawn at 80 and "120" at 40.
									if (number.length() >= 3) {
										tvNoIndent.setTextSize(40);
									} else {
										tvNoIndent.setTextSize(80);
									}
									tvNoIndent.setText(number);

								} else {
									Toast.makeText(getMyActivity(), msg,
											Toast.LENGTH_SHORT).show();
								}
							}

							super.onSuccess(result);
						}

						@Override
						public void onFailure(Throwable arg0, String errorMsg) {
							Log.d(TAG, "onFailure()" + errorMsg);
							if (notext1 != null) {
								notext1.dismiss();
							}
						}
					});
		}
	}

	private void LoadDriverStatus(String driverid) {

		// Without a driver id no request is sent; the dialog is only dismissed so it does not stay
		// on screen.
		if (StringUtil.isBlank(driverid)) {
			// 如果用户还未登录或者其他原因取不到数据
			if (notext1 != null) {
				notext1.dismiss();
			}
			return;
		}

		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		ZenveDexHelper.get("Servicepersonnel/driverStatus", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "司机状态 ：" + result);
						if (notext1 != null) {
							notext1.dismiss();
						}
						// Runs before parsing, so actions reopen and the new-order counter
						// recolours even when the body turns out to be unusable.
						if (tbIsWork.isChecked()) {
							viewopen();
						}
						changeNewIndentView("");
						JSONObject j = null;
						JSONObject ja = null;
						try {
							j = JSON.parseObject(result);
							ja = j.getJSONObject("data");

						} catch (Exception e) {
						}
						if (j != null) {
							String msg = j.getString("msg");
							// Status "1" with a data object means the driver has a current order.
							// Its id, mobile and service type go to the "time" preferences, its
							// times and status go into uB, and the clock starts.
							if (j.getString("status").equals("1")) {

								if (ja != null) {
									String order_id = ja.getString("id");
									// These locals shadow the sp and ed fields and write a
									// different preferences file, "time", not "users".
									SharedPreferences sp = getMyActivity()
											.getSharedPreferences("time",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor ed = sp.edit();
									ed.putString("Indent_id", order_id);
									ed.putString("mobile", ja.getString("mobile"));
									ed.putString("servicetype", ja.getString("servicetype"));
									ed.commit();
									uB.setArrive_time(ja.getString("arrive_time"));
									uB.setArr_departure_time(ja
											.getString("arr_departure_time"));
									uB.setWork_status(ja.getString("status"));
									SharedPrefUtil.setLoginBean(
											getMyActivity(), uB);
									uB = SharedPrefUtil
											.getLoginBean(getMyActivity());
									gotoWorkActivity(ja.getString("status"));
									onWork();
								}

							} else if (j.getString("status").equals("0")) {
								changeNewIndentView("0");
								if (j.containsKey("data")
										&& j.getString("data").equals("4")
										) {
									offWork();
									uB.setWork_status(j.getString("data"));
									SharedPrefUtil.setLoginBean(
											getMyActivity(), uB);
								}else if (j.containsKey("data")
										&& j.getString("data").equals("0")
										) {
									onWork();
									uB.setWork_status(j.getString("data"));
									SharedPrefUtil.setLoginBean(
											getMyActivity(), uB);
								}
							}
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						Log.d(TAG, "onFailure()" + errorMsg);
						if (tbIsWork.isChecked()) {
							viewopen();
						}
						changeNewIndentView("");
						if (notext1 != null) {
							notext1.dismiss();
						}
					}
				});

	}

	private void gotoWorkActivity(String string) {

	}

	private void driverCurrentOrderService() {
		// Nothing is requested when uB is null. On a parse error orderCenterBeans keeps its
		// previous contents, since only a successful parseArray replaces it.
		if (uB != null) {
			RequestParams params = new RequestParams();
			params.put("driver_id", uB.getDriverId());
			ZenveDexHelper.get("Servicepersonnel/driverCurrentOrder", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							Log.i("Fragment_worktable", "获取已接单订单：" + result);
							if (notext1 != null) {
								notext1.dismiss();
							}
							// A successful response re-allows adding an order even when the body
							// is blank.
							isCanAddIndent = true;
							if (StringUtil.isBlank(result)) {
							} else {

								JSONObject jo = null;
								try {
									jo = JSON.parseObject(result);
									// 当前订单
									orderCenterBeans = JSON.parseArray(
											jo.getString("data"),
											OrderCenterBean.class);
									
								} catch (Exception e) {
								}
								// 关闭订单
								if (orderCenterBeans == null
										|| orderCenterBeans.size() <= 0) {
									ll_hasorder.setVisibility(View.GONE);
									tv_ordercount.setText("");
									tv_timely_ordercount.setText("");
									tv_ordercount.setHint("");
									tv_timely_ordercount.setHint("");
								}
								if (jo != null
										&& jo.getString("status").equals("1")
										&& orderCenterBeans != null
										&& orderCenterBeans.size() > 0) {

						
							// The banner appears unless the first order's status is "1".
							if (!"1".equals(orderCenterBeans.get(0).getStatus())) {
								ll_hasorder.setVisibility(View.VISIBLE);
							}
											Boolean isimmediately = false;
											Boolean isxiche = false;
											// Immediate orders ("1") fill the timely counter and
											// non-immediate ones ("0") fill the other. The last
											// matching order's id ends up in each hint, and once a
											// kind is found later orders of the other kind cannot
											// hide it. The text is the service-type name followed
											// by the number 1, for example a name N gives "N1张订单".
											for (int i = 0; i < orderCenterBeans
													.size(); i++) {
												//是否需立即服务
												if ("1".equals(orderCenterBeans
														.get(i)
														.getIsimmediately())) {
													isimmediately = true;
													tv_timely_ordercount
															.setVisibility(View.VISIBLE);
													tv_timely_ordercount
															.setText(Enum_ServiceType
																	.getName(orderCenterBeans
																			.get(i)
																			.getServicetype())
																	+ 1
																	+ "张订单");
													tv_timely_ordercount
															.setHint(orderCenterBeans
																	.get(i)
																	.getId());
												} else {
													if (!isimmediately) {
														tv_timely_ordercount
																.setVisibility(View.GONE);
														tv_timely_ordercount
																.setHint("");
													}
												}
												//是否是预约洗车
												if ("0".equals(orderCenterBeans
														.get(i)
														.getIsimmediately())) {
													isxiche = true;
													tv_ordercount.setVisibility(View.VISIBLE);
													// The non-immediate counter only gets text for
													// service type "4". For other types it keeps its
													// earlier text while its hint still gets the order
													// id.
													if ("4".equals(orderCenterBeans
															.get(i)
															.getServicetype())) {
														tv_ordercount
																.setText(Enum_ServiceType
																		.getName(orderCenterBeans
																				.get(i)
																				.getServicetype())
																		+ 1
																		+ "张订单");
													}
													tv_ordercount
															.setHint(orderCenterBeans
																	.get(i)
																	.getId());
												} else {
													if (!isxiche) {
														tv_ordercount
																.setVisibility(View.GONE);
														tv_ordercount
																.setHint("");
													}
												}
											}
											for (OrderCenterBean bean : orderCenterBeans) {
												if (bean.getServicetype()
														.equals("1")
														&& !bean.getStatus()
																.equals("7")) {
													if (bean.getStatus()
															.equals("3")) {
													}
												}
												// Each order overwrites currentorder_id, so the last
												// order's id remains stored, while the upload
												// service is started once per order with that
												// order's id.
												SharedPreferences sp = getActivity()
														.getSharedPreferences(
																"users",
																Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = sp.edit();
												editor.putString(
														"currentorder_id",
														bean.getId());
												editor.commit();
												Intent service = new Intent();
												service.setAction("com.zenvedex.service.uploadloc");
												service.setPackage(getMyActivity().getPackageName());
												service.putExtra("order_id",
														bean.getId());
												getMyActivity().startService(
														service);
											}
											// Returning here skips nothing further; the method's
											// work ends after the loop.
											return;
										}
							}
						}

						@Override
						public void onFailure(Throwable arg0, String errorMsg) {
							Log.d(TAG, "onFailure()" + errorMsg);
							if (notext1 != null) {
								notext1.dismiss();
							}
							// A failed lookup blocks adding an order until a later successful
							// refresh sets the flag again.
							isCanAddIndent = false;
						}
					});
		}

	}

	/**
	 * The "data" field is used directly as the counter text when status is "1"; any other status
	 * shows "0". Parse errors are swallowed and the counter is left unchanged.
	 */
	private void driverUnpaidOrderService() {
		RequestParams params = new RequestParams();
		params.put("driver_id", uB.getDriverId());
		ZenveDexHelper.get("Servicepersonnel/driverUnpaidOrderCount",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i("Fragment_worktable", "获取支付订单：" + result);
						if (notext1 != null) {
							notext1.dismiss();
						}
						if (!StringUtil.isBlank(result)) {

						
							try {
								JSONObject jo = JSON.parseObject(result);
								if (jo != null) {
									if (jo.getString("status").equals("1")) {
										changeUnpaidIndentView(jo
												.getString("data"));
									} else {
										changeUnpaidIndentView("0");
									}
								}
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						Log.d(TAG, "onFailure()" + errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}
					}
				});
	}

	
	/**
	 * Status "1" means an unpaid order exists. Its data is parsed into an OrderInfo and a
	 * two-button dialog is shown; confirming opens a payment-related activity with the order id
	 * passed as a string.
	 */
	private void getDriverUnpaidOrderService() {
		RequestParams params = new RequestParams();
		params.put("driver_id", uB.getDriverId());
		ZenveDexHelper.get("Servicepersonnel/getDriverUnpaidOrder", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i("Fragment_worktable", "获取支付订单：" + result);
						if (notext1 != null) {
							notext1.dismiss();
						}
						if (!StringUtil.isBlank(result)) {

							try {
								JSONObject jo = JSON.parseObject(result);
								// A missing status key throws inside the try block and is silently
								// ignored, so no dialog appears.
								if (jo != null && jo.getString("status").equals("1")) {
									final OrderInfo orderInfo = JSON.parseObject(jo.getString("data"),
											OrderInfo.class);
									new CommomDialog(getMyActivity(),
											R.style.commomdialog, new CommomDialog.OnCloseListener() {

										@Override
										public void onClick(Dialog dialog, boolean confirm) {
											if (confirm) {
												Intent intent = new Intent();
												if (orderInfo.getOrder_from() != 2
														&& orderInfo.getOrder_from() != 5) {
													intent.setClass(getMyActivity(),
															PayOrderPaymentCustomerActivity.class);
												} else {
													intent.setClass(getMyActivity(), PayOrderPaymentActivity.class);
												}
												intent.setClass(getMyActivity(),OrderClearingActivity2.class);
												intent.putExtra("order_id", orderInfo.getId()+"");
												getMyActivity().startActivity(intent);
											}

										}
									}).setNegativeButtonVisibility(View.VISIBLE).setTitle("未支付订单")// 主标题的设置
											.setContent("您有一个未支付订单，以免影响后续接单，请尽快完成支付")// 显示的内容
											.show();
								}
							} catch (Exception e) {

							}
						}

					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						Log.d(TAG, "onFailure()" + errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}
					}
				});

	}
	
	/**
	 * Fills the grabbed-order counter from "data" when status is "1", and sets "0" otherwise. Like
	 * the current-order request, a successful reply sets isCanAddIndent back to true.
	 */
	private void driverGrabtOrderService() {
		RequestParams params = new RequestParams();
		params.put("driver_id", uB.getDriverId());
		ZenveDexHelper.get("Servicepersonnel/driverGrabOrderCount", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i("Fragment_worktable", "获取已接单订单：" + result);
						if (notext1 != null) {
							notext1.dismiss();
						}
						isCanAddIndent = true;
						if (!StringUtil.isBlank(result)) {

							
							try {
								JSONObject jo = JSON.parseObject(result);
								if (jo != null) {
									if (jo.getString("status").equals("1")) {
										tvLootIndent.setText(jo
												.getString("data"));
										changeLootIndentView(jo
												.getString("data"));
									} else {
										changeLootIndentView("0");
									}
								}
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						Log.d(TAG, "onFailure()" + errorMsg);
						if (notext1 != null) {
							notext1.dismiss();
						}
					}
				});

	}

	/**
	 * Handles pushed JSON messages by their "type". "GrabOrder" adds one to the grabbed counter
	 * and plays the alert, "OrderRemove" subtracts one but never below zero, and "getOffWork"
	 * reloads the driver status.
	 */
	public void OnReceived(String message) {
		// 用ws拦截秒杀成功和单子被抢业务
		if (!StringUtil.isBlank(message)) {
			Log.d(TAG, "OnReceived()" + message);
			try {
				JSONObject jo = JSON.parseObject(message);
				String type = jo.getString("type");
				if (type.equals("GrabOrder")) {
					// 秒杀成功调用接口
					String count = jo.getString("count");
					// 添加一个订单
					JSONObject data = jo.getJSONObject("data");
					String stvLootIndent = tvLootIndent.getText().toString();
					int ctvLootIndent;
					if (StringUtil.isBlank(stvLootIndent)) {
						ctvLootIndent = 0;
					} else {
						ctvLootIndent = Integer.parseInt(stvLootIndent);
					}
					// The size is chosen from the count after the change, so going from 99 to 100
					// switches to the smaller text size of 40.
					if ((ctvLootIndent + 1) >= 100) {
						tvLootIndent.setTextSize(40);
					} else {
						tvLootIndent.setTextSize(80);
					}
					tvLootIndent.setText(ctvLootIndent + 1 + "");
					// 启动移动通知。
					startAlarm();

				} else if (type.equals("OrderRemove")) {
					String stvLootIndent = tvLootIndent.getText().toString();
					int ctvLootIndent;
					if (StringUtil.isBlank(stvLootIndent)) {
						ctvLootIndent = 0;
					} else {
						ctvLootIndent = Integer.parseInt(stvLootIndent);
					}
					if ((ctvLootIndent - 1) >= 100) {
						tvLootIndent.setTextSize(40);
					} else {
						tvLootIndent.setTextSize(80);
					}
					// At zero the count stays at zero: "0" becomes "0", and "5" becomes "4".
					tvLootIndent.setText((ctvLootIndent > 0 ? (ctvLootIndent - 1)
							: 0) + "");

				} else if (type.equals("getOffWork")) {
					// 重新获取司机状态
					LoadDriverStatus(driverid);
				}
			} catch (Exception e) {
				// Any parse problem, such as a missing type or a non-numeric counter, is reported
				// to the driver as the exception text.
				Toast.makeText(getMyActivity(), e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Created on the first alert and kept for reuse; onDestroy stops and releases the player.
	 */
	AudioManager am = null;
	MediaPlayer mMediaPlayer = null;

	/**
	 * Lazily gets the audio service and a player for R.raw.graborder, sets both channels to the
	 * value read from the music stream's maximum volume, and starts playback. Exceptions thrown by
	 * prepare are only printed, and start is still called.
	 */
	private void startAlarm() {
		if (am == null) {
			am = (AudioManager) getMyActivity().getSystemService(
					Context.AUDIO_SERVICE);
		}

		if (mMediaPlayer == null) {
			mMediaPlayer = MediaPlayer.create(getMyActivity(),
					R.raw.graborder);
		}

		float audioMaxVolumn = am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setVolume(audioMaxVolumn, audioMaxVolumn);

		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaPlayer.start();

	}

	/**
	 * Filled by driverCurrentOrderService and read by viewopen. It starts as an empty list, so the
	 * banner stays hidden until the first current-order response arrives.
	 */
	List<OrderCenterBean> orderCenterBeans = new ArrayList<OrderCenterBean>();// 当前订单

}
