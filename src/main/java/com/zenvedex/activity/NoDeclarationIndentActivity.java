/*
 * Shows a paged list of orders for the logged-in driver, fetched from
 * "Servicepersonnel/DeclarationOrderList" and rendered by adapter1 inside a pull-to-refresh list.
 * onResume and pull-down call LoadData(1), which resets the page index first to 0; pull-up calls
 * LoadData(2), which advances it. Each response is parsed twice: once into a UserBean for status
 * and message, and once for its "data" array, whose JSONObjects fill jsonBeans, the list the
 * adapter reads. Tapping a row copies its JSONObject fields into an Intent for NoIndentActivity.
 * One loading dialog, notext1, is shared by every request and is dismissed in both callbacks and
 * in onDestroy.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_ServiceType;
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
import java.util.List;

/**
 * 未报单订单
 * 
 */
public class NoDeclarationIndentActivity extends Activity {

	private String TAG = "NoDeclarationIndentActivity";

	private List<OrderCenterBean> orderCenterBeans = new ArrayList<OrderCenterBean>();

	/**
	 * Backing list for adapter1; each entry is a raw JSONObject from a response "data" array,
	 * appended per page and cleared when the first page is reloaded.
	 */
	private List<JSONObject> jsonBeans = new ArrayList<JSONObject>();

	/**
	 * Created lazily by LoadData and reused by later requests, so overlapping loads share one
	 * dialog.
	 */
	private DialogNoTextActivity notext1;

	/**
	 * Read once in onCreate and sent as "driver_id" on every request.
	 */
	private String driverid;

	/**
	 * Zero-based page index sent as "first"; after a fresh load and two pull-ups it is 2.
	 */
	private int first = 0;
	private int pagesize = 15;

	private RelativeLayout image_back;

	/**
	 * Assigned in initPullToRefresh; the response callbacks still null-check it before ending the
	 * refresh animation.
	 */
	private PullToRefreshListView pullToRefresh = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nodeclaration_indent);
		// Must run before onResume, because LoadData sends driverid; Android calls onCreate first,
		// so this ordering holds.
		UserBean uB = SharedPrefUtil.getLoginBean(this);
		driverid = uB.getDriverId();
		// 设置头部标题
		AndroidUtil.initHead(this, "未报单");
		// 初始化下拉刷新和上拉加载
		initPullToRefresh();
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
		// Reloads from page 0 on every resume, including a return from NoIndentActivity, so the
		// list reflects the server again.
		LoadData(1);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the loading dialog so it does not outlive the activity window, and nulls it so
		// no callback touches a dead dialog.
		super.onDestroy();
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
	}

	/**
	 * 继承自BaseAdapter，实现视图与数据的绑定
	 * 
	 */
	BaseAdapter adapter1 = new BaseAdapter() {

		// Binds one JSONObject to a row, inflating a new view only when there is no recycled
		// convertView and otherwise reusing the ViewHolder kept in its tag.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			JSONObject jo = (JSONObject) this.getItem(position);

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(NoDeclarationIndentActivity.this,
						R.layout.nodeclaration_indent_item, null);
				viewHolder.tv_charge = (TextView) convertView
						.findViewById(R.id.tv_charge);
				viewHolder.tv_tip = (TextView) convertView
						.findViewById(R.id.tv_tip);
				viewHolder.tv_order_sn = (TextView) convertView
						.findViewById(R.id.tv_order_sn);
				viewHolder.tv_customer_phone = (TextView) convertView
						.findViewById(R.id.tv_customer_phone);
				viewHolder.ll_address1 = (LinearLayout) convertView
						.findViewById(R.id.ll_address1);
				viewHolder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				viewHolder.ll_departure_place = (LinearLayout) convertView
						.findViewById(R.id.ll_departure_place);
				viewHolder.ll_arrive_place = (LinearLayout) convertView
						.findViewById(R.id.ll_arrive_place);
				viewHolder.tv_departure_place = (TextView) convertView
						.findViewById(R.id.tv_departure_place);
				viewHolder.tv_arrive_place = (TextView) convertView
						.findViewById(R.id.tv_arrive_place);
				viewHolder.tv_subcribe_time = (TextView) convertView
						.findViewById(R.id.tv_subcribe_time);
				viewHolder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				viewHolder.tv_servicetype = (TextView) convertView
						.findViewById(R.id.tv_servicetype);
				viewHolder.ib_status = (ImageButton) convertView
						.findViewById(R.id.ib_status);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Reset on every bind because a recycled row view may otherwise keep state from its
			// previous use.
			viewHolder.tv_charge.setTextColor(0xff000000);
			viewHolder.ib_status.setImageResource(R.drawable.bt_refresh1);
			String s_charge = "";
			s_charge += "收费: ";
			s_charge += jo.getString("pay_fee") + "\t";
			s_charge += "提成: ";
			s_charge += jo.getString("company_income") + "\t";
			s_charge += "异常补扣: ";
			s_charge += jo.getString("compensationfee");

			String str_tip = "";
			// The bracketed text shows both tip and taxi fare when both are nonzero, only the
			// nonzero one when one is, and nothing when both are zero or blank. For example, tip
			// "5" with taxifare "0" fails the first test, enters the second branch, and yields
			// "【小费: 5】". Tip "0" with taxifare "12" reaches the last branch. A non-numeric value
			// makes Double.parseDouble throw out of getView.
			String Stip = jo.getString("tip");
			String Staxifare = jo.getString("taxifare");
			if (!StringUtil.isBlank(Stip)
					&& Double.parseDouble(Stip) != 0
					&& !StringUtil.isBlank(Staxifare)
					&& Double.parseDouble(Staxifare) != 0) {
				str_tip += "【小费: ";
				str_tip += Stip + "\t";
				str_tip += "打车费: ";
				str_tip += Staxifare + "】";
			} else if ((!StringUtil.isBlank(Stip) && Double.parseDouble(Stip) != 0)
					|| (StringUtil.isBlank(Staxifare) || Double
							.parseDouble(Staxifare) == 0)) {
				if (!StringUtil.isBlank(Stip) && Double.parseDouble(Stip) != 0
						&& (StringUtil.isBlank(Staxifare) || Double
								.parseDouble(Staxifare) == 0)) {
					str_tip += "【小费: ";
					str_tip += Stip + "】";
				}
			} else {
				str_tip += "【打车费: ";
				str_tip += Staxifare + "】";
			}

			viewHolder.tv_charge.setText(s_charge);
			viewHolder.tv_tip.setText(str_tip);
			viewHolder.tv_order_sn.setText(jo.getString("order_sn"));
			viewHolder.tv_customer_phone.setText(jo.getString("mobile"));
			viewHolder.tv_address.setText(jo.getString("departure_place"));
			viewHolder.tv_subcribe_time.setText(jo.getString("subcribe_time"));
			viewHolder.tv_status.setText(jo.getString("status"));
			viewHolder.tv_departure_place.setText(jo
					.getString("departure_place"));
			viewHolder.tv_arrive_place.setText(jo.getString("arrive_place"));
			// A blank service type, or one whose index is "1", shows the single address row; any
			// other type shows separate departure and arrival rows.
			if (StringUtil.isBlank(jo.getString("servicetype"))
					|| Enum_ServiceType.getIndex(jo.getString("servicetype"))
							.equals("1")) {
				viewHolder.ll_address1.setVisibility(View.VISIBLE);
				viewHolder.ll_departure_place.setVisibility(View.GONE);
				viewHolder.ll_arrive_place.setVisibility(View.GONE);
			} else {
				viewHolder.ll_address1.setVisibility(View.GONE);
				viewHolder.ll_departure_place.setVisibility(View.VISIBLE);
				viewHolder.ll_arrive_place.setVisibility(View.VISIBLE);
			}
			// When servicetype is blank, the type label is cleared.
			if (!StringUtil.isBlank(jo.getString("servicetype"))) {
				viewHolder.tv_servicetype.setText(Enum_ServiceType.getName(jo
						.getString("servicetype")));
			} else {
				viewHolder.tv_servicetype.setText("");
			}
			return convertView;
		}

		// Holds the row's child views so findViewById runs only when a row is inflated.
		class ViewHolder {
			private TextView tv_charge;
			private TextView tv_tip;
			private TextView tv_order_sn;
			private TextView tv_customer_phone;
			LinearLayout ll_address1, ll_departure_place, ll_arrive_place;
			private TextView tv_address;
			private TextView tv_departure_place;
			private TextView tv_arrive_place;
			private TextView tv_subcribe_time;
			private TextView tv_status;
			private TextView tv_servicetype;
			private ImageButton ib_status;
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, since rows carry no stable key here.
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the JSONObject that the item-click handler serializes and reads fields from.
			return jsonBeans.get(position);
		}

		@Override
		public int getCount() {
			return jsonBeans.size();
		}
	};

	/**
	 * 显示加载器再进行加载，type 为 1 时从第一页重新加载，为 2 时加载下一页
	 * 
	 * @param type
	 */
	private void LoadData(final int type) {

		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(this);
		}
		// Shown only if hidden, so a second load while one is running does not show the dialog
		// twice.
		if (!notext1.isShowing()) {
			notext1.show();
		}
		// Type 1 restarts at page 0 and type 2 moves one page on; any other value reuses the
		// current page.
		if (type == 1) {
			first = 0;
		} else if (type == 2) {
			first++;
		}
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		params.put("type", "3");
		params.put("first", first + "");
		params.put("pagesize", pagesize + "");
		ZenveDexHelper.get("Servicepersonnel/DeclarationOrderList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String str) {
						// Ends the pull animation before parsing, so it stops even when the body
						// is blank or unparseable.
						if (pullToRefresh != null) {
							pullToRefresh.onRefreshComplete();
						}

						Log.i(TAG, ("未报单订单：" + str));
						if (notext1 != null) {
							notext1.dismiss();
						}
						if (!StringUtil.isBlank(str)) {
							UserBean userBean = null;
							JSONArray ja = null;
							// Parse errors are swallowed and leave userBean or ja null; with a
							// null userBean the list is not changed and no message is shown.
							try {

								userBean = (UserBean) JSON.parseObject(str,
										UserBean.class);

								ja = JSON.parseObject(str).getJSONArray("data");

							} catch (Exception e) {
							}
							if (userBean != null) {
								String msg = userBean.getMsg();
								// Only status "1" counts as success; any other status shows the
								// server's msg as a toast.
								if (userBean.getStatus().equals("1")) {

									// For a first-page load the old rows are dropped only once a
									// successful reply arrives, so a resume keeps the current list
									// while waiting.
									if (type == 1) {
										if (orderCenterBeans != null
												&& orderCenterBeans.size() > 0) {
											orderCenterBeans.clear();
										}
										if (jsonBeans != null
												&& jsonBeans.size() > 0) {
											jsonBeans.clear();
										}
									}

									// An empty or missing data array appends nothing, but the
									// adapter is still notified.
									if (ja != null && ja.size() > 0) {

										for (int i = 0; i < ja.size(); i++) {
											JSONObject jo = ja.getJSONObject(i);
											jsonBeans.add(jo);
										}
									}

									if (adapter1 != null) {
										adapter1.notifyDataSetChanged();

									}

								} else {
									// Undoes the page increment, so the next pull-up asks for the
									// same page again; for example, first 1 becomes 2 for the
									// request and goes back to 1 here.
									if (type == 2) {
										first--;
									}
									Toast.makeText(
											NoDeclarationIndentActivity.this,
											msg, Toast.LENGTH_LONG).show();
								}

							}

						}
						super.onSuccess(str);
					}

					@Override
					public void onFailure(Throwable arg0, String msg) {
						// Same rollback as on an error status, so a network failure does not skip
						// a page.
						if (type == 2) {
							first--;
						}
						if (pullToRefresh != null) {
							pullToRefresh.onRefreshComplete();
						}
						if (notext1 != null) {
							notext1.dismiss();
						}
						Toast.makeText(NoDeclarationIndentActivity.this, msg,
								Toast.LENGTH_LONG).show();
						Log.d(TAG, "onFailure()" + msg);
					}
				});

	}

	/**
	 * 初始化下拉刷新和上拉加载
	 */
	private void initPullToRefresh() {
		// Needs the layout set by setContentView in onCreate, which calls this method after it.
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pullToRefresh1);
		// 设置适配器
		pullToRefresh.setAdapter(adapter1);
		// 设置支持上下拉
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		// OnRefreshListener2 gives separate callbacks for pulling down and pulling up, matching
		// Mode.BOTH.
		pullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Empties the list at once, before the asynchronous reply, so the notify
						// below shows an empty list until the first page arrives.
						if (jsonBeans != null && jsonBeans.size() > 0) {
							jsonBeans.clear();
						}
						LoadData(1);

						adapter1.notifyDataSetChanged();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The notify right after this runs before the next page arrives; the rows
						// appear when onSuccess notifies again.
						LoadData(2);
						
						adapter1.notifyDataSetChanged();

					}
				});
		// Serializes the clicked item and parses it back into a JSONObject. Any exception in this
		// handler is swallowed, so a failed tap opens nothing.
		pullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				JSONObject jo;
				try {
					// 得到点击时对应条目的内容，并转换为JSONObject
					jo = (JSONObject) JSON
							.parseObject(JSON.toJSONString(((Adapter) parent
									.getAdapter()).getItem(position)));
					// 打印一下日志
					Log.i(TAG, JSON.toJSONString(((Adapter) parent
							.getAdapter()).getItem(position)));
					// 创建要跳转页面的意图
					Intent intent = new Intent(NoDeclarationIndentActivity.this,
							NoIndentActivity.class);
					// 放入订单ID
					intent.putExtra("order_id", jo.getString("id"));
					// Every extra is passed as a string taken straight from the row's JSON fields.
					intent.putExtra("order_sn", jo.getString("order_sn"));
					intent.putExtra("mobile", jo.getString("mobile"));
					intent.putExtra("consignee", jo.getString("consignee"));
					intent.putExtra("carno", jo.getString("carno"));
					intent.putExtra("cartype", jo.getString("cartype"));
					intent.putExtra("remarks", jo.getString("remarks"));
					intent.putExtra("customer_id", jo.getString("customer_id"));
					intent.putExtra("servicetype", jo.getString("servicetype"));

					// 打开订单页面
					startActivity(intent);
				} catch (Exception e) {
				}

			}
		});
		// 调用初始化方法
		init();
	}

	/**
	 * 初始化方法，设置上下拉的label
	 */
	private void init() {
		// 设置下拉的label
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true,
				false);
		// Labels for the pull-down header; the proxy from (true, false) affects only the start of
		// the list.
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");

		// 设置上拉的label
		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");

		// These calls set the same labels again; because the later call wins, the refreshing text
		// ends as "正在加载..." rather than "正在载入...".
		pullToRefresh.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");

		pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在加载...");
	}

}
