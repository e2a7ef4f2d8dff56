/*
 * Shows the logged-in driver's exchange records in a pull-to-refresh list and lets the driver
 * redeem an unredeemed record at a chosen start moment. LoadData pages through
 * "Servicepersonnel/angelExchangeList" into angelExchanges, which adapter1 renders. A row's button
 * stores the record in selectAngelExchange and opens DatePickerFragment, then TimePickerFragment.
 * Those fragments write the static year to second fields and call angelExchange, which posts
 * start, end and duration to "Servicepersonnel/angelExchange". driverid and notext2 are set in
 * onCreate and read by the static angelExchange, so a screen must have been created before any
 * exchange is sent.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.bean.AngelExchange;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AngelActivity extends Activity {

	private static String TAG = "AngelActivity";
	/**
	 * Static so the static angelExchange can read it; onCreate takes it from the saved login bean.
	 */
	private static String driverid;
	/**
	 * The record whose exchange button was tapped last; angelExchange reads it once both pickers
	 * finish.
	 */
	private static AngelExchange selectAngelExchange;
	/**
	 * Progress dialog for the exchange request, created only when none exists yet and shared
	 * through the static field.
	 */
	private static DialogNoTextActivity notext2;
	/**
	 * Static so the static request callbacks can reach it; set to null in onDestroy, and the
	 * callbacks check for null before finishing the refresh.
	 */
	private static PullToRefreshListView pullToRefresh = null;

	/**
	 * Backing rows for adapter1; LoadData appends to it and clears it on a reload.
	 */
	private List<AngelExchange> angelExchanges = new ArrayList<AngelExchange>();

	// 初始页码
	private int first = 0;
	/**
	 * Rows asked for per request.
	 */
	private int pagesize = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_angel);
		UserBean uB = SharedPrefUtil.getLoginBean(this);
		driverid = uB.getDriverId();
		AndroidUtil.initHead(this, "兑换天使");

		// The dialog may survive from an earlier instance because it is static, so it is built
		// only when missing.
		if (notext2 == null) {
			notext2 = new DialogNoTextActivity(this);

		}
		// adapter1 is a field initializer, so it already exists when initPullToRefresh attaches it
		// here.
		initPullToRefresh();
		initTime();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the front, so the list reloads from page 0 after
		// every resume.
		LoadData(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing both dialogs keeps them from outliving the destroyed activity's window.
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
		if (notext2 != null) {
			notext2.dismiss();
			notext2 = null;
		}
		pullToRefresh = null;
	}

	// 进度滚动条
	private DialogNoTextActivity notext1;

	/**
	 * 加载兑换记录列表
	 * */
	private void LoadData(final int type) {
		// Built lazily on the first load and reused by later loads.
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(this);
		}
		if (!notext1.isShowing()) {
			notext1.show();
		}
		// Type 1 restarts from page 0 and type 2 requests the next page, which first keeps only
		// once it returns rows. Other values resend the current page.
		if (type == 1) {
			first = 0;
		}
		final int page = type == 2 ? first + 1 : first;
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		params.put("first", page + "");
		params.put("pagesize", pagesize + "");

		// Both callbacks finish the pull gesture and hide the progress dialog before handling the
		// result.
		ZenveDexHelper.get("Servicepersonnel/angelExchangeList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						if (pullToRefresh != null) {
							pullToRefresh.onRefreshComplete();
						}
						String returnData = result;
						Log.i(TAG, "天使兑换权：" + returnData);
						if (notext1 != null) {
							notext1.dismiss();
						}
						// A blank body leaves the list and adapter untouched.
						if (!StringUtil.isBlank(returnData)) {
							try {
								UserBean userBean1 = JSON.parseObject(
										returnData, UserBean.class);
								JSONObject jo = JSON.parseObject(returnData);
								if (userBean1 != null) {
									String msg = userBean1.getMsg();
									String str = userBean1.getStatus();
									// Only status "1" changes the list; for a reload the old rows
									// are dropped just before the new page is appended.
									if (str.equals("1")) {
										if (type == 1) {
											if (angelExchanges != null
													&& angelExchanges.size() > 0) {
												angelExchanges.clear();
											}
										}
										// The rows come from the "data" array; if that array or
										// the status is missing, the exception lands in the catch
										// below and a toast is shown.
										List<AngelExchange> list = JSON
												.parseArray(jo.getJSONArray(
														"data").toJSONString(),
														AngelExchange.class);
										// An empty page leaves first unchanged; for example, with
										// first at 2, an empty page 3 means the next pull-up asks
										// for 3 again.
										if (list != null && list.size() > 0) {
											angelExchanges.addAll(list);
											first = page;
										}
									}

								} else {
									String msg = "数据异常";
									Toast.makeText(AngelActivity.this, msg,
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception ex) {
								Log.e(TAG, "LoadData parse error", ex);
								Toast.makeText(AngelActivity.this, "数据异常",
										Toast.LENGTH_LONG).show();
							}
							if (adapter1 != null) {
								adapter1.notifyDataSetChanged();
							}
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if (pullToRefresh != null) {
							pullToRefresh.onRefreshComplete();
						}
						if (notext1 != null) {
							notext1.dismiss();
						}
						// The library's error text is shown directly to the user.
						Toast.makeText(AngelActivity.this, errorMsg,
								Toast.LENGTH_LONG).show();
						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});
	}

	private void initPullToRefresh() {
		pullToRefresh = (PullToRefreshListView) this
				.findViewById(R.id.pullToRefresh1);
		pullToRefresh.setAdapter(adapter1);
		// BOTH enables pull-down (reload) at the top and pull-up (next page) at the bottom.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉时，清空列表并重新加载
						if (angelExchanges != null && angelExchanges.size() > 0) {
							angelExchanges.clear();
						}
						LoadData(1);
						// Redraws the emptied list at once; the reply later notifies again with
						// the new rows.
						adapter1.notifyDataSetChanged();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉添加后续列表
						LoadData(2);
						// Redraws with the current rows only; the appended page appears when the
						// reply's own notify runs.
						adapter1.notifyDataSetChanged();
					}
				});

		pullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		init();
	}

	/**
	 * 下拉刷新的文本设置
	 * */
	private void init() {
		// The (true, false) proxy is the top header and the (false, true) proxy the bottom footer.
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true,
				false);

		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

		// These calls reapply the labels on each proxy, so both refreshing labels end as the text
		// set here, not the one set above.
		pullToRefresh.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");

		pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在加载...");
	}

	/**
	 * Reads angelExchanges live, so callers must call notifyDataSetChanged after changing that
	 * list.
	 */
	BaseAdapter adapter1 = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AngelExchange jo = (AngelExchange) getItem(position);
			ViewHolder viewHolder;
			// Inflates and caches the row's views only for a new row; recycled rows reuse the
			// holder from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(AngelActivity.this,
						R.layout.angel_item, null);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.tv_duration = (TextView) convertView
						.findViewById(R.id.tv_duration);
				viewHolder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				viewHolder.btn_exchange = (Button) convertView
						.findViewById(R.id.btn_exchange);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_time.setText(StringUtil.getStringDate(jo
					.getAdd_time()));
			viewHolder.tv_duration
					.setText(StringUtil.formatDuring(jo.getDuration()));
			// A status above 0 marks the record as redeemed and hides its button, so only records
			// with status 0 or below can start an exchange.
			viewHolder.tv_status.setText(jo.getStatus() > 0 ? "已兑换" : "未兑换");
			viewHolder.btn_exchange.setVisibility(jo.getStatus() > 0 ? View.GONE
					: View.VISIBLE);
			// The listener is set again on every bind because recycled rows would otherwise keep a
			// previous record in jo.
			viewHolder.btn_exchange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectAngelExchange = jo;
					selectTime(jo);
				}
			});

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return angelExchanges.get(position);
		}

		@Override
		public int getCount() {
			return angelExchanges.size();
		}

		class ViewHolder {
			private TextView tv_time;
			private TextView tv_duration;
			private TextView tv_status;
			private Button btn_exchange;
		}
	};

	private void selectTime(AngelExchange jo) {
		// Clears the previous pick so a cancelled date or time dialog leaves year at 0 or hour at
		// -1 and angelExchange refuses to send.
		year = 0;
		month = 0;
		day = 0;
		hour = -1;
		minute = 0;
		second = 0;
		// Uses the static fragment rather than dpd, so the date then time flow can be rebuilt by
		// the framework.
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	DatePickerDialog dpd;
	TimePickerDialog tpd;
	Calendar now = Calendar.getInstance();
	// Java时间选择器初始化
	TimePickerDialog.OnTimeSetListener mOnTimeSetListener;
	DatePickerDialog.OnDateSetListener mOnDateSetListener;

	/**
	 * Builds a date dialog and a 24-hour time dialog, both preset to the current moment; setting a
	 * date in dpd opens tpd.
	 */
	private void initTime() {
		now = Calendar.getInstance();
		mOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			}
		};
		tpd = new TimePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
				mOnTimeSetListener, now.get(Calendar.HOUR_OF_DAY), now
						.get(Calendar.MINUTE), true);
		mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				tpd.show();
			}
		};
		dpd = new DatePickerDialog(this,  DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
				mOnDateSetListener, now.get(Calendar.YEAR), now
						.get(Calendar.MONTH), now.get(Calendar.DATE));
	}

	/**
	 * Static, so it has no reference to the activity and hands its result over through the static
	 * date fields.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this,
					year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			AngelActivity.year = year;
			// DatePicker months start at 0, so picking March gives monthOfYear 2, stored as 3.
			AngelActivity.month = monthOfYear + 1;
			AngelActivity.day = dayOfMonth;
			DialogFragment newFragment = new TimePickerFragment();
			newFragment.show(getFragmentManager(), "timePicker");
		}
	}

	/**
	 * Shared between the picker fragments and angelExchange; month is 1-based and hour uses 0 to
	 * 23.
	 */
	static int year = 0;
	static int month = 0;
	static int day = 0;
	static int hour = 0;
	static int minute = 0;
	static int second = 0;

	/**
	 * Uses the device's 12 or 24-hour display, but onTimeSet always receives hourOfDay in 0 to 23.
	 */
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), 
					 DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, hour, minute,
					DateFormat.is24HourFormat(getActivity()));
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			AngelActivity.hour = hourOfDay;
			AngelActivity.minute = minute;
			AngelActivity.second = 0;

			// Seconds are fixed at 0, and the exchange is sent as soon as a time is set.
			angelExchange();
		}
	}

	/**
	 * Static because the picker fragments call it; toasts therefore use the application context,
	 * not the activity.
	 */
	private static void angelExchange() {
		// selectTime resets year to 0 and hour to -1, so this check stops the request unless both
		// pickers completed.
		if (year < 1 || hour < 0) {
			Toast.makeText(ZenveDexApplication.getInstance()
					.getApplicationContext(), "请选择时间",
					Toast.LENGTH_LONG).show();
			return;
		}

		// Records with an id below 1 are refused before any request is made.
		if (selectAngelExchange == null || selectAngelExchange.getId() < 1) {
			Toast.makeText(ZenveDexApplication.getInstance()
					.getApplicationContext(), "请选择可兑换记录",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (!notext2.isShowing()) {
			notext2.show();
		}
		long angeltime = selectAngelExchange.getDuration();
		// The fields are joined without zero padding, so month 3, hour 9 and minute 7 appear as
		// "3", "9" and "7".
		long starttime = StringUtil
				.getTimeSeconds(year + "-" + month + "-" + day + " " + hour
						+ ":" + minute + ":" + second);
		// The end is the start plus the record's duration, so a duration of 3600 gives an endtime
		// 3600 above starttime.
		long endtime = starttime + angeltime;
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		params.put("ae_id", selectAngelExchange.getId() + "");
		params.put("starttime", starttime + "");
		params.put("endtime", endtime + "");
		params.put("angeltime", angeltime + "");
		ZenveDexHelper.get("Servicepersonnel/angelExchange", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						String returnData = result;
						Log.i(TAG, "天使兑换权：" + returnData);
						if (notext2 != null) {
							notext2.dismiss();
						}
						if (!StringUtil.isBlank(returnData)) {
							try {
								UserBean userBean1 = JSON.parseObject(
										returnData, UserBean.class);
								// The server's message is shown whatever the status; a null bean
								// shows the same text as a parse error.
								String msg = userBean1 != null ? userBean1.getMsg() : "数据异常";
								JSONObject jo = JSON.parseObject(returnData);
								if (userBean1 != null) {
									String str = userBean1.getStatus();
									if (str.equals("1")) {

									}
								}

								Toast.makeText(
										ZenveDexApplication.getInstance()
												.getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							} catch (Exception ex) {
								Log.e(TAG, "angelExchange parse error", ex);
								Toast.makeText(
										ZenveDexApplication.getInstance()
												.getApplicationContext(), "数据异常",
										Toast.LENGTH_LONG).show();
							}
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if (notext2 != null) {
							notext2.dismiss();
						}
						Toast.makeText(
								ZenveDexApplication.getInstance()
										.getApplicationContext(), errorMsg,
								Toast.LENGTH_LONG).show();
						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});
	}
}
