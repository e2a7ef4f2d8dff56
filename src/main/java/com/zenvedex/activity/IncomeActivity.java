/*
 * Shows a driver's income summary for one month and a paged list of that month's bill entries. In
 * onCreate a background thread reads the current time from an HTTP response's Date header. The
 * Handle handler then builds the list of months from the account's creation time up to that time,
 * and requests the summary for the current month. Picking a month in the popup resets the paging
 * state (listDetails, first, last) and hides the detail list until the details link is tapped
 * again. Detail pages are fetched pageSize rows at a time via onLoadMore, and
 * LOADINGSTART/LOADINGCOMPLETE show and hide the blocking dialog around each request.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_BillingType;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.zenvedex.view.IncomeListView;
import com.zenvedex.view.IncomeListView.IXListViewListener;
import com.zenvedex.view.IncomeScrollView;
import com.zenvedex.view.IncomeScrollView.OnGetBottomListener;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncomeActivity extends Activity implements OnClickListener, OnGetBottomListener, IXListViewListener {
	private final static String TAG = "IncomeActivity";// TAG标签
	private final static int LOADINGCOMPLETE = 1;// 加载完成
	private final static int LOADINGSTART = 2;// 加载开始
	private final static int GETMONTH = 3;// 获取月份,获取北京时间后才能获取月份,因为涉及到时间问题,所以采用handler机制
	private String driver_money;// 从主界面获取过来的余额
	private View popupwindow_view;// 弹出框布局
	private TextView income_allincome;// 总收入
	private TextView income_indentincome;// 任务收入
	private TextView income_companyreward;// 公司奖励
	private TextView income_recharge_tv;// 充值
	private TextView income_cash;// 提现
	private TextView income_balance;// 余额
	private TextView income_drivermoney;// 主界面传递过来的余额
	private IncomeListView income_lv;// 每月明细列表
	private ListView income_popupwindow_lv;// 弹出框中从创建时间到现在的所有月份
	private List<Map<String, String>> listDate = new ArrayList<Map<String, String>>();// 用来存放每个月的年,月
	/**
	 * Epoch milliseconds taken from the HTTP Date header. It stays 0 until the thread succeeds,
	 * and 0 is treated as "unknown" by the handler, getCreateToNowMonth and showPopupwindow.
	 */
	private long BJTime = 0;// 北京时间
	/**
	 * Epoch milliseconds, filled in onCreate. A value of 0 makes the month list and the popup
	 * unavailable.
	 */
	private long create_time = 0;// 创建时间
	private String strYear;// 当前选择的年份
	private String strMonth;// 当前选择的月份
	private int notificationHeight;
	private int windowHeight;
	private RelativeLayout income_layout_calendar;// 日历所属布局
	private TextView incomeCalendarNum;// 日历最前面显示的年和月
	private ImageView income_calendar;// 日历
	private PopupWindow popupWindow;// 创建弹出框,用来弹出月份选择窗口
	private List<JSONObject> listDetails = new ArrayList<JSONObject>();// 用来存放每月的细节的列表
	private LinearLayout income_linearlayout;// 最外层布局
	private DetailsAdapter detailsAdapter = null;// 每月细节的适配器
	private DialogNoTextActivity notext;// 屏蔽界面的小框
	private TextView income_recharge;// 充值按钮
	private RelativeLayout income_layout_details;// 每月收入明细布局
	private TextView income_currentdetails;// 当前月收入明细Textview
	private IncomeScrollView income_scrollview;// 用来协调Textview和ListView的处理的ScrollView
	private LinearLayout income_lv_layout;// ListView布局
	private LinearLayout income_lv_linearlayout;// 显示每个月的布局
	/**
	 * Sent as the pagesize parameter. A page that returns exactly this many rows is taken to mean
	 * that more rows may follow.
	 */
	private String pageSize = "15";// 每页显示条目数
	/**
	 * Sent as the page index and incremented after each non-empty page. A month pick resets it to
	 * 0.
	 */
	private int first = 0;// 获取服务器上每月数据的页码,从0开始
	/**
	 * Either 0 or 1, added to DetailsAdapter's count. When NoMoreData sets it to 1, one extra
	 * "back to top" row appears after the last bill entry.
	 */
	private int last = 0;// 设置ListView显示最后一条内容的回到顶部
	/**
	 * Created during activity construction on the main thread, so it binds to the main looper and
	 * all view changes it makes run on the UI thread.
	 */
	private Handle handle = new Handle(this);
	/**
	 * A Thread can be started only once, so getBJTime must run once per activity instance, which
	 * is why only onCreate calls it.
	 */
	private Thread thread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			handle.sendEmptyMessage(LOADINGSTART);// 发送dialog加载框开始
			URL url = null;
			URLConnection uc = null;// 生成连接对象
			try {
				// The response body is never read; only the server's Date header is used, so the
				// time does not depend on the device clock.
				url = new URL("http://www.baidu.com");// 获取URL对象
				uc = url.openConnection();// 发出连接
				uc.connect(); // 建立连接
				// getDate returns 0 when the header is absent. GETMONTH is still sent, but with
				// BJTime at 0 no months are built and no summary is requested.
				BJTime = uc.getDate();// 取得网站日期时间，时间已经转成毫秒
				handle.sendEmptyMessage(LOADINGCOMPLETE);// 发送dialog加载框结束
				// 得到当前时间以后再进行获取月份操作
				handle.sendEmptyMessage(GETMONTH);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// On a network failure BJTime stays 0, so the month popup later shows the retry
				// toast instead of opening.
				e.printStackTrace();
				handle.sendEmptyMessage(LOADINGCOMPLETE);// 发送dialog加载框结束
			} finally {
				// Only HTTP connections have disconnect. The check also covers uc still being null
				// when URL creation failed.
				if (uc instanceof HttpURLConnection) {
					((HttpURLConnection) uc).disconnect();
				}
			}
		}
	});
	
	/* 显示dialog的Handler处理 */
	private static class Handle extends Handler {
		/**
		 * Holds the activity weakly so that queued messages do not keep a finished activity alive.
		 * handleMessage drops any message once the activity is gone or destroyed.
		 */
		WeakReference wr;
		
		public Handle(Activity activity) {
			wr = new WeakReference(activity);
		}
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			IncomeActivity activity = (IncomeActivity) wr.get();
			// Activity.isDestroyed is only available from API level 17 onward.
			if (activity == null || activity.isDestroyed()) {
				return;
			}
			switch (msg.what) {
			case LOADINGCOMPLETE:
				if (activity.notext.isShowing()) {
					activity.notext.dismiss();
				}
				break;
			case LOADINGSTART:
				activity.notext.show();
				break;
			case GETMONTH: {
				// Fills listDate first, so the popup has its month entries before the summary
				// request for the current month goes out.
				activity.getCreateToNowMonth();// 获取创建时间到北京时间的月份
				if (activity.BJTime != 0) {
					Calendar c = Calendar.getInstance();// 获取日历
					c.setTimeInMillis(activity.BJTime);// 时间毫秒
					activity.strYear = c.get(Calendar.YEAR) + "";// 年
					// Calendar.MONTH counts from 0, so the +1 gives the calendar month number; for
					// March, get returns 2 and strMonth becomes "3".
					activity.strMonth = (c.get(Calendar.MONTH) + 1) + "";// 月
					activity.getMonthIncome(activity.strYear, activity.strMonth);
				}
			}
				break;
			default:
				break;
			}
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		// Must run before initViews, which sizes layouts using windowHeight and
		// notificationHeight.
		getWindowSize();
		// The login bean's creation time is treated as seconds, and appending "000" turns it into
		// milliseconds; for example "1500000000" becomes 1500000000000. A non-numeric value makes
		// parseLong throw.
		create_time = Long.parseLong(SharedPrefUtil.getLoginBean(this).getCreate_time() + "000");// 创建时间
		// Created before getBJTime, because the thread's first message calls notext.show().
		notext = new DialogNoTextActivity(IncomeActivity.this);// 屏蔽整个界面
		driver_money = getIntent().getStringExtra("money");
		// setViews must come before setListener and initViews, since both use the views it finds.
		setViews();// 获取控件
		setListener();// 设置监听
		initViews();// 初始化控件
		getBJTime();// 获取北京时间
	}
	
	/* 得到屏幕高度 */
	private void getWindowSize() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		windowHeight = dm.heightPixels;
		int sbar = 0;
		try {
			// Reads the status bar height's resource id by reflection on the platform's internal
			// dimen class. Any failure leaves sbar at 0, so the full screen height is used.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notificationHeight = sbar;
	}
	
	/* 设置监听 */
	private void setListener() {
		income_recharge.setOnClickListener(this);
		income_layout_calendar.setOnClickListener(this);
		income_currentdetails.setOnClickListener(this);
	}
	
	/* 初始化控件 */
	private void initViews() {
		// 设置下划线
		income_currentdetails.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 得到上个界面传递过来的余额
		income_drivermoney.setText(driver_money);
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		// measure(0, 0) uses UNSPECIFIED specs, so the header reports a height before the first
		// layout pass.
		rl_head.measure(0, 0);
		// The outer block fills the screen minus the status bar and the header; for example 1920 -
		// 72 - 144 = 1704 pixels.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, windowHeight - notificationHeight - rl_head.getMeasuredHeight());
		income_linearlayout.setLayoutParams(lParams);
		// The list's container gets the full window height, so the list can fill the screen once
		// the scroll view moves down to it.
		LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, windowHeight);
		income_lv_linearlayout.setLayoutParams(lParams1);
		income_scrollview.setBottomListener(this);
	}
	
	/* 设置控件 */
	private void setViews() {
		AndroidUtil.initHead(this, "收入");
		income_currentdetails = (TextView) findViewById(R.id.income_currentdetails);
		income_recharge = (TextView) findViewById(R.id.income_recharge);
		income_layout_calendar = (RelativeLayout) findViewById(R.id.income_layout_calendar);
		incomeCalendarNum = (TextView) findViewById(R.id.income_calendarnum);
		income_calendar = (ImageView) findViewById(R.id.income_calendar);
		income_allincome = (TextView) findViewById(R.id.income_allincome);
		income_indentincome = (TextView) findViewById(R.id.income_indentincome);
		income_companyreward = (TextView) findViewById(R.id.income_companyreward);
		income_recharge_tv = (TextView) findViewById(R.id.income_recharge_tv);
		income_cash = (TextView) findViewById(R.id.income_cash);
		income_balance = (TextView) findViewById(R.id.income_balance);
		income_drivermoney = (TextView) findViewById(R.id.income_drivermoney);
		income_lv_layout = (LinearLayout) findViewById(R.id.income_lv_layout);
		income_scrollview = (IncomeScrollView) findViewById(R.id.income_scrollview);
		income_lv = (IncomeListView) findViewById(R.id.income_lv);
		income_linearlayout = (LinearLayout) findViewById(R.id.income_linearlayout);
		income_layout_details = (RelativeLayout) findViewById(R.id.income_layout_details);
		income_lv_linearlayout = (LinearLayout) findViewById(R.id.income_lv_linearlayout);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.income_recharge:
			Intent intent = new Intent(IncomeActivity.this, RechargeActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.income_layout_calendar:// 显示popupwindow
			// The popup is anchored below the calendar icon, not the whole row.
			showPopupwindow(income_calendar);
			break;
		case R.id.income_currentdetails:// 当前月份详细数据
			// strYear and strMonth are set only by the GETMONTH handler, by a successful summary,
			// or by a month pick. Until then, taps on the details link do nothing.
			if (!StringUtil.isBlank(strYear) && !StringUtil.isBlank(strMonth)) {
				// Requests the page at the current value of first, which is 0 right after a month
				// pick.
				getThisMonthDetails();// 获取某一个月的详细数据
			}
			break;
		default:
			break;
		}
	}
	
	/* 获得每个月的明细 */
	private void getThisMonthDetails() {
		RequestParams params = new RequestParams();
		params.put("driver_id", SharedPrefUtil.getLoginBean(this).getDriverId());
		params.put("year", strYear);
		params.put("month", strMonth);
		params.put("day", "");
		params.put("first", first + "");
		params.put("pagesize", pageSize);
		ZenveDexHelper.get("Servicepersonnel/driverMonthlyBillInfo", params, new AsyncHttpResponseHandler() {
			
			public void onStart() {
				super.onStart();
				// Skips the show message when the dialog is already up, for example when a summary
				// request is still running.
				if (notext != null && !notext.isShowing()) {
					handle.sendEmptyMessage(LOADINGSTART);// 加载dialog开始
				}
			};
			
			public void onSuccess(String response) {
				super.onSuccess(response);
				Log.i(TAG, "每月账单" + response);
				if (!StringUtil.isBlank(response)) {
					final JSONObject jo = JSONObject.parseObject(response);
					if (jo != null) {
						// A status of "1" means success. Any other status goes to NoMoreData,
						// which ends paging for this month.
						if (jo.getString("status").equals("1")) {
							JSONArray ja = JSONArray.parseArray(jo.getString("data"));
							if (ja != null && ja.size() > 0) {
								// 第一次获取到数据时,显示列表并滚动到列表的位置
								if (listDetails.size() == 0) {
									income_linearlayout.measure(0, 0);
									LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, income_linearlayout.getMeasuredHeight() - income_layout_details.getMeasuredHeight());
									income_linearlayout.setLayoutParams(lParams);// 设置尺寸
									income_lv_layout.setVisibility(View.VISIBLE);// 显示ListView布局
									income_layout_details.setVisibility(View.GONE);// 隐藏明细入口布局
									income_linearlayout.measure(0, 0);
									final int y = (income_linearlayout.getMeasuredHeight() - income_layout_details.getMeasuredHeight());
									// Posted so that the scroll runs after the new visibility and
									// size have been laid out.
									income_scrollview.post(new Runnable() {
										
										public void run() {
											income_scrollview.scrollTo(0, y - income_layout_details.getMeasuredHeight());
										}
									});
								}
								// 首先要把获取到的数据放到集合当中
								for (int i = 0; i < ja.size(); i++) {
									listDetails.add((JSONObject) (ja.getJSONObject(i)));
								}
								if (listDetails.size() > 0) {
									// With pageSize 15, a page of 15 rows keeps load-more on and
									// increments first. A page of 7 rows increments first and then
									// calls NoMoreData, which sets last to 1 and adds the
									// back-to-top row.
									if (ja.size() == Integer.parseInt(pageSize)) {
										// The first page of a month attaches a new adapter. Later
										// pages only notify the existing adapter, because
										// listDetails already holds the appended rows.
										if (first == 0) {
											income_lv.mIsFooterReady = false;
											detailsAdapter = new DetailsAdapter();
											income_lv.setAdapter(detailsAdapter);
											income_lv.setPullLoadEnable(true);// 设置是否加载
										} else {
											detailsAdapter.notifyDataSetChanged();
										}
										first++;
									} else {
										if (first == 0) {
											income_lv.mIsFooterReady = false;
											detailsAdapter = new DetailsAdapter();
											income_lv.setAdapter(detailsAdapter);
											income_lv.setPullLoadEnable(true);// 设置是否加载
										} else {
											detailsAdapter.notifyDataSetChanged();
										}
										first++;
										NoMoreData();
									}
								}
								// Overrides the setPullLoadEnable(true) above: pulling to load
								// stays on only while last is 0.
								income_lv.setPullLoadEnable(last == 0);// 设置是否加载
								income_lv.setXListViewListener(IncomeActivity.this);
								// Marks the list as shown for the scroll view. A month pick sets
								// this back to false.
								income_scrollview.isShow = true;
							}
						} else {
							NoMoreData();
						}
					}
					// Runs for every non-blank response, so the list leaves its loading-more state
					// even when the status is an error.
					income_lv.stopLoadMore();
					if (notext != null) {
						handle.sendEmptyMessage(LOADINGCOMPLETE);// 加载dialog结束
					}
				}
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (notext != null) {
					handle.sendEmptyMessage(LOADINGCOMPLETE);// 加载dialog结束
				}
			}
			
			public void onFinish() {
				super.onFinish();
			};
		});
	}
	
	/* 没有更多数据 */
	private void NoMoreData() {
		// Removing the footer and disabling pull-load stop further onLoadMore calls for this
		// month. Only a month pick turns them back on.
		income_lv.removeFooter();
		income_lv.setPullLoadEnable(false);// 设置是否加载
		// With last at 1, DetailsAdapter reports one more row than listDetails holds. The notify
		// then draws that row as "back to top".
		last = 1;
		if (detailsAdapter != null && listDetails.size() > 0) {
			detailsAdapter.notifyDataSetChanged();
		}
		Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 获取某月收入
	 * @param year 年
	 * @param month 月
	 */
	private void getMonthIncome(String year, String month) {
		RequestParams params = new RequestParams();// 添加参数
		params.put("driver_id", SharedPrefUtil.getLoginBean(this).getDriverId());
		params.put("year", year);
		params.put("month", month);
		params.put("day", "");
		// Requests the month's totals. This call sends no paging parameters and does not touch
		// listDetails.
		ZenveDexHelper.get("Servicepersonnel/driverMonthlyBill", params, new AsyncHttpResponseHandler() {
			
			public void onStart() {
				super.onStart();
				if (notext != null && !notext.isShowing()) {
					handle.sendEmptyMessage(LOADINGSTART);// dialog加载框开始
				}
			}
			
			public void onSuccess(String response) {
				super.onSuccess(response);
				Log.i(TAG, "每月账单" + response);
				if (!StringUtil.isBlank(response)) {
					JSONObject jo = JSONObject.parseObject(response);
					if (jo != null) {
						// data is parsed before status is checked. On failure, the message shown
						// in the toast is read from inside data.
						JSONObject jsonObject = JSONObject.parseObject(jo.getString("data"));
						if (jo.getString("status").equals("1")) {
							income_allincome.setText("收入:" + jsonObject.getString("total_income"));
							income_indentincome.setText(jsonObject.getString("order_income"));
							income_companyreward.setText(jsonObject.getString("reward_income"));
							income_recharge_tv.setText(jsonObject.getString("recharge"));
							income_cash.setText(jsonObject.getString("cash"));
							income_balance.setText(jsonObject.getString("balance"));
							incomeCalendarNum.setText(year + "-" + month);// 点击选项后显示的日期
							// strYear and strMonth are also set when a month is picked, so the
							// details request uses the month shown in the label.
							strYear = year;
							strMonth = month;
						} else {
							Toast.makeText(IncomeActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
					if (notext != null) {
						handle.sendEmptyMessage(LOADINGCOMPLETE);// dialog加载框结束
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i(TAG, "每月账单" + content);
				if (notext != null) {
					handle.sendEmptyMessage(LOADINGCOMPLETE);// dialog加载框结束
				}
			}
			
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	/* 获取创建时间到现在北京时间的月份集合 */
	private void getCreateToNowMonth() {
		// If either time is unknown, listDate stays empty and the popup refuses to open.
		if (create_time != 0 && BJTime != 0) {// 创建时间和北京时间都有
			/* 北京时间 */
			Calendar cBj = Calendar.getInstance();// 获取日历
			cBj.setTimeInMillis(BJTime);// 得到北京时间毫秒
			int bjYear = cBj.get(Calendar.YEAR);// 年
			int bjMonth = cBj.get(Calendar.MONTH);// 月
			// 创建时间
			Calendar cCreate = Calendar.getInstance();
			cCreate.setTimeInMillis(create_time);
			// Builds the month list newest first, starting from the server time's month and
			// stepping back one month at a time. It stops as soon as that month falls before
			// create_time's month. Index 0 is always the current month.
			while (bjYear * 12 + bjMonth >= cCreate.get(Calendar.YEAR) * 12 + cCreate.get(Calendar.MONTH)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("year", bjYear + ""); // 年
				map.put("month", (bjMonth + 1) + ""); // 月
				// listDate is never cleared. It is filled by the single GETMONTH message that the
				// one-shot thread sends.
				listDate.add(map);
				// For example, with the current month March of year Y and creation in November of
				// Y-1, the loop adds 3, 2, 1, 12 and 11 (years Y, Y, Y, Y-1, Y-1), then stops when
				// October of Y-1 falls below November's index.
				cBj.add(Calendar.MONTH, -1);
				bjYear = cBj.get(Calendar.YEAR);
				bjMonth = cBj.get(Calendar.MONTH);
			}
		}
	}
	
	/**
	 * 弹出月份选择界面
	 * @param parent 用来定位popupwindow的位置
	 */
	private void showPopupwindow(View parent) {
		if (BJTime != 0 && create_time != 0) {// 北京时间和创建时间是否都存在
			// The popup and its month adapter are built once and reused. listDate is already
			// complete by then, because BJTime is non-zero only after GETMONTH was sent.
			if (popupWindow == null) {
				popupwindow_view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.income_popupwindow, null);
				income_popupwindow_lv = (ListView) popupwindow_view.findViewById(R.id.income_popupwindow_lv);
				IncomeAdapter incomeAdapter = new IncomeAdapter();
				income_popupwindow_lv.setAdapter(incomeAdapter);
				income_popupwindow_lv.setOnItemClickListener(new OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String year = listDate.get(position).get("year");// 得到年
						String month = listDate.get(position).get("month");// 得到月
						// Sets the label and strYear/strMonth immediately, and the summary's
						// success handler sets them again. The details link therefore works for
						// the chosen month even before the reply arrives.
						getMonthIncome(year, month);// 获取每个月账单数据
						incomeCalendarNum.setText(year + "-" + month);// 点击选项后显示的日期
						strYear = year;
						strMonth = month;
						// Clearing the entries and resetting first and last starts the next
						// details request at page 0, with no back-to-top row.
						listDetails.clear();// 把集合中的数据都清空
						last = 0;// 当无数据的时候last变成1,当后再次调用此方法,设置无数据就不显示了
						first = 0;// 每次获取会从0开始获取数据
						if (detailsAdapter != null) {
							detailsAdapter.notifyDataSetChanged();
						}
						income_lv_layout.setVisibility(View.GONE);// ListView布局隐藏
						income_layout_details.setVisibility(View.VISIBLE);// 底部信息布局显示
						// Restores the outer block to the full height computed in initViews,
						// undoing the shrink done when the first details page arrived.
						RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.rl_head);
						rl_head.measure(0, 0);
						LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, windowHeight - notificationHeight - rl_head.getMeasuredHeight());
						income_linearlayout.setLayoutParams(lParams);
						income_scrollview.post(new Runnable() {
							
							@Override
							public void run() {
								// Posted so that the flag is cleared after the layout change above
								// has been applied.
								income_lv.setBottomFlag(false);
							}
						});
						income_scrollview.isShow = false;
						income_lv.removeFooter();
						income_lv.setPullLoadEnable(false);
						popupWindow.dismiss();
					}
				});
				// Width matches the calendar row, and height is twice that width.
				popupWindow = new PopupWindow(popupwindow_view, income_layout_calendar.getWidth(), income_layout_calendar.getWidth() * 2);
			}
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// A background drawable is needed for outside touches to dismiss a focusable
			// PopupWindow on older platform versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Shifts the popup 10 pixels to the left of the anchor's left edge.
			popupWindow.showAsDropDown(parent, -10, 0);
		} else {
			Toast.makeText(this, "请返回重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/* 获取北京时间 */
	private void getBJTime() {
		thread.start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting may not stop a blocking connect. Any messages the thread sends after
		// destruction are ignored by Handle.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		if (notext.isShowing()) {
			notext.dismiss();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/* 月份选择ListView的适配器 */
	private class IncomeAdapter extends BaseAdapter {
		
		public int getCount() {
			return listDate.size();
		}
		
		public Object getItem(int position) {
			return listDate.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderDate viewHolderDate = null;
			if (convertView == null) {
				convertView = View.inflate(IncomeActivity.this, R.layout.income_lv_item, null);
				viewHolderDate = new ViewHolderDate();
				viewHolderDate.date = (TextView) convertView.findViewById(R.id.income_lv_item);
				convertView.setTag(viewHolderDate);
			} else {
				viewHolderDate = (ViewHolderDate) convertView.getTag();
			}
			// Each popup row shows "year-month", for example "2024-3"; the month is not
			// zero-padded.
			viewHolderDate.date.setText(listDate.get(position).get("year") + "-" + listDate.get(position).get("month"));
			return convertView;
		}
	}
	
	@Override
	/* 当ScrollView到最底部时 */
	public void onBottom() {
		// Sets the list's bottom flag when the scroll view reaches its bottom. Month picks and
		// back-to-top clear it again.
		income_lv.setBottomFlag(true);
	}
	
	/* 每月明细ListView适配器 */
	private class DetailsAdapter extends BaseAdapter {
		
		public int getCount() {
			// The + last is the extra back-to-top row, shown only after NoMoreData.
			return listDetails.size() + last;
		}
		
		public Object getItem(int position) {
			// Returns null because rows are built directly from listDetails.
			return null;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderDetails viewholder = null;
			if (convertView == null) {
				convertView = View.inflate(IncomeActivity.this, R.layout.income_details_lv_item, null);
				viewholder = new ViewHolderDetails();
				viewholder.time = (TextView) convertView.findViewById(R.id.income_details_tv_time);// 时间
				viewholder.loc = (TextView) convertView.findViewById(R.id.income_details_tv_loc);// 账单类型
				viewholder.money = (TextView) convertView.findViewById(R.id.income_details_tv_income);// 金额
				viewholder.normal = (RelativeLayout) convertView.findViewById(R.id.income_detail_normal);// 正常状态
				viewholder.backtop = (RelativeLayout) convertView.findViewById(R.id.income_details_backtop);// 回到顶部
				viewholder.image_loc = (ImageView) convertView.findViewById(R.id.income_details_image_loc);// 图标
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolderDetails) convertView.getTag();
			}
			// The index equals listDetails.size() only for the trailing back-to-top row, which
			// exists only when last is 1.
			if (listDetails.size() == position) {
				viewholder.normal.setVisibility(View.GONE);
				viewholder.backtop.setVisibility(View.VISIBLE);
				viewholder.backtop.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Uses the same target as the first-page scroll, so the list returns to
						// its top and the view to where the list begins.
						final int y = (income_linearlayout.getMeasuredHeight() - income_layout_details.getMeasuredHeight());
						income_scrollview.post(new Runnable() {
							
							@Override
							public void run() {
								income_lv.setSelection(0);
								income_scrollview.scrollTo(0, y - income_layout_details.getMeasuredHeight());
								income_lv.setBottomFlag(false);
							}
						});
					}
				});
			} else {
				viewholder.normal.setVisibility(View.VISIBLE);
				viewholder.backtop.setVisibility(View.GONE);
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				// end_time is in seconds, so it is multiplied by 1000 before formatting as
				// month-day hour:minute.
				viewholder.time.setText(sdf.format(new Date(Long.parseLong(listDetails.get(position).getString("end_time")) * 1000)));
				viewholder.image_loc.setVisibility(View.GONE);
				viewholder.loc.setText(Enum_BillingType.getName(listDetails.get(position).getString("sign")));
				// Strips any sign the server sent, then adds a sign by code. An amount "-12.50"
				// shows as "-12.50" for sign "2" and as "+12.50" for sign "1".
				String _amount = listDetails.get(position).getString("amount").replace("-", "").replace("+", "");
				if (listDetails.get(position).getString("sign").equals("4") || listDetails.get(position).getString("sign").equals("2") || listDetails.get(position).getString("sign").equals("9")) {
					viewholder.money.setText("-" + _amount);
				} else {
					viewholder.money.setText("+" + _amount);
				}
			}
			return convertView;
		}
	}
	
	/* 显示日期Holder */
	static class ViewHolderDate {
		TextView date;
	}
	
	/* 明细条目Holder */
	static class ViewHolderDetails {
		TextView time;// 时间
		TextView loc;// 账单类型
		TextView money;// 金额
		RelativeLayout backtop;// 回到顶部
		RelativeLayout normal;// 正常状态
		ImageView image_loc;// 图标
	}
	
	/** 加载更多的接口回调 */
	public void onLoadMore() {
		// Fetches the page at the current value of first, which the previous success handler has
		// already incremented.
		getThisMonthDetails();
	};
}
