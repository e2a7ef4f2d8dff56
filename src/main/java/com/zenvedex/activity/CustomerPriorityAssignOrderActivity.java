/*
 * Shows a paged, pull-to-refresh list of orders fetched from the server for the logged-in driver
 * and a customer id passed in the launching intent. onResume and a pull-down call LoadData(1),
 * which resets the page index and replaces the rows; a pull-up calls LoadData(2), which advances
 * the index and appends rows. The HTTP callback copies each object of the response's "data" array
 * into jsonBeans, the list the anonymous adapter reads for its count, items and row views, then
 * notifies the adapter. One progress dialog is shared by all requests and is dismissed on success,
 * on failure and in onDestroy.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class CustomerPriorityAssignOrderActivity extends Activity{
	private String TAG = CustomerPriorityAssignOrderActivity.class.getSimpleName();
	/**
	 * The request callback refreshes the list view that initPullToRefresh bound for this
	 * activity.
	 */
	private PullToRefreshListView pullToRefresh = null;
	/**
	 * Progress dialog created lazily by LoadData and reused by later requests; onDestroy dismisses
	 * it and sets it to null, so the callbacks' null checks skip it if a response arrives
	 * afterwards.
	 */
	private DialogNoTextActivity notext1;
	private List<OrderCenterBean> orderCenterBeans = new ArrayList<OrderCenterBean>();
	/**
	 * Backing store for adapter1: each element is one object from the response's "data" array; a
	 * first-page load clears it and a next-page load appends to it.
	 */
	private List<JSONObject> jsonBeans = new ArrayList<JSONObject>();
	/**
	 * driverid comes from the saved login and customer_id from the intent, both set once in
	 * onCreate and sent with every request.
	 */
	private String driverid,customer_id = "";
	/**
	 * first is a page index, not an item offset: LoadData(1) sets it to 0 and each LoadData(2)
	 * adds 1, so after two pull-ups it is 2, while pagesize stays 15.
	 */
	private int first = 0,pagesize = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nodeclaration_indent);

		UserBean uB = SharedPrefUtil.getLoginBean(this);   //获取本地用户信息
		driverid = uB.getDriverId();
		// The launching intent must carry extras with a "customer_id" string, since getExtras()
		// returns null when the intent has none.
		customer_id = getIntent().getExtras().getString("customer_id");

		AndroidUtil.initHead(this, "客户优先订单列表");
		// Must run after setContentView because it looks up the list view in that layout and binds
		// adapter1 to it.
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
		// Reloads the first page each time the activity comes to the foreground, including right
		// after onCreate, so returning to the screen replaces the rows instead of adding to them.
		LoadData(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
	}

	/**
	 * type 1 requests the first page and replaces the rows, type 2 requests the next page and
	 * appends; any other value resends the current page and appends. The dialog is shown only if
	 * it is not already showing, so overlapping requests share it.
	 */
	private void LoadData(int type) {
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(this);
		}
		if (!notext1.isShowing()) {
			notext1.show();
		}

		if(type == 1){
			first = 0;
		}else if(type == 2){
			first = first + 1;
		}

		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		params.put("customer_id", customer_id);
		params.put("first", first+"");
		params.put("pagesize", pagesize+"");
		// The handler runs once the request completes; both outcomes end the pull-to-refresh
		// animation and dismiss the dialog before anything else.
		ZenveDexHelper.get("Servicepersonnel/getCustomerPriorityAssignOrder", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				if(pullToRefresh != null){
					pullToRefresh.onRefreshComplete();
				}
				Log.i(TAG, "未报单订单：" + result);
				if (notext1 != null) {
					notext1.dismiss();
				}

				// A blank body changes no rows; only the refresh indicator and the dialog are
				// cleared.
				if (!StringUtil.isBlank(result)) {
					UserBean userBean1 = null;
					JSONArray ja = null;
					// The same body is parsed twice, once into UserBean for status and msg and
					// once for the "data" array; any exception is swallowed, and if the first
					// parse throws, ja stays null too because the second line is never reached.
					try {
						userBean1 = JSON.parseObject(result, UserBean.class);
						ja = JSON.parseObject(result).getJSONArray("data");
					} catch (Exception e) {
					}

					if (userBean1 != null) {
						String msg = userBean1.getMsg();
						// Only status "1" touches the rows; any other status shows the server's
						// msg in a toast and leaves the list as it was.
						if (userBean1.getStatus().equals("1")) {
							// Clearing before adding makes a refresh replace the old rows; for
							// type 2 nothing is cleared, so 15 shown rows plus a 15-row page
							// become 30.
							if(type == 1){
								if(orderCenterBeans != null && orderCenterBeans.size() > 0){
									orderCenterBeans.clear();
								}
								if(jsonBeans != null && jsonBeans.size() > 0){
									jsonBeans.clear();
								}
							}
							// A missing or empty "data" array adds nothing, which after a type-1
							// clear leaves the list empty.
							if(ja != null && ja.size() > 0){
								for (int i1 = 0; i1 < ja.size(); i1++) {
									JSONObject jo = ja.getJSONObject(i1);
									jsonBeans.add(jo);
								}
							}
							// adapter1 is an instance field set at construction, so it exists
							// before any response can arrive.
							if (adapter1 != null) {
								adapter1.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(CustomerPriorityAssignOrderActivity.this, msg, Toast.LENGTH_LONG).show();
						}
					}
				}
				super.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				if(pullToRefresh != null){
					pullToRefresh.onRefreshComplete();
				}
				if (notext1 != null) {
					notext1.dismiss();
				}
				// Shows the library's error text to the user; the rows are left as they were.
				Toast.makeText(CustomerPriorityAssignOrderActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				Log.d(TAG, "onFailure()" + errorMsg);
			}
		});
	}

	/**
	 * Binds adapter1, enables pulling at both ends, and routes pull-down to a first-page reload
	 * and pull-up to the next page.
	 */
	private void initPullToRefresh() {
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pullToRefresh1);
		pullToRefresh.setAdapter(adapter1);
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing here empties the list at once, before the reply; on success LoadData(1)
				// clears again before adding the new page.
				if(jsonBeans != null && jsonBeans.size() > 0){
					jsonBeans.clear();
				}
				LoadData(1);
				// This notify runs before the response arrives, so it only reflects the local
				// clear; the callback notifies again once rows are added.
				adapter1.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			    LoadData(2);
				adapter1.notifyDataSetChanged();
			}
		});

		pullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		init();
	}

	/**
	 * getLoadingLayoutProxy(true, false) addresses the pull-down header and (false, true) the
	 * pull-up footer; each block below sets the pull, refreshing and release labels of one of
	 * them.
	 */
	private void init() {
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");

		// These calls set the same labels again on new proxies; for the refreshing label the value
		// set here replaces the one set a few lines above.
		pullToRefresh.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");

		pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
	}
	/**
	 * Rows are backed by jsonBeans: getItem returns the JSONObject at a position and getItemId is
	 * the position itself.
	 */
	BaseAdapter adapter1 = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject jo = (JSONObject) getItem(position);
			ViewHolder viewHolder;
			// Row views are recycled: a new view is inflated and its children cached in a
			// ViewHolder tag only when convertView is null; otherwise the cached holder is reused,
			// so every field below is rewritten for each position.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(CustomerPriorityAssignOrderActivity.this, R.layout.nodeclaration_indent_item, null);
				viewHolder.tv_charge = (TextView) convertView.findViewById(R.id.tv_charge);
				viewHolder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
				viewHolder.tv_order_sn = (TextView) convertView.findViewById(R.id.tv_order_sn);
				viewHolder.tv_customer_phone = (TextView) convertView.findViewById(R.id.tv_customer_phone);
				viewHolder.ll_address1 = (LinearLayout) convertView.findViewById(R.id.ll_address1);
				viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				viewHolder.ll_departure_place = (LinearLayout) convertView.findViewById(R.id.ll_departure_place);
				viewHolder.ll_arrive_place = (LinearLayout) convertView.findViewById(R.id.ll_arrive_place);
				viewHolder.tv_departure_place = (TextView) convertView.findViewById(R.id.tv_departure_place);
				viewHolder.tv_arrive_place = (TextView) convertView.findViewById(R.id.tv_arrive_place);
				viewHolder.tv_subcribe_time = (TextView) convertView.findViewById(R.id.tv_subcribe_time);
				viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				viewHolder.tv_servicetype = (TextView) convertView.findViewById(R.id.tv_servicetype);
				viewHolder.ib_status = (ImageButton) convertView.findViewById(R.id.ib_status);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_charge.setTextColor(Color.BLACK);
			viewHolder.ib_status.setImageResource(R.drawable.bt_refresh1);
			// The charge line joins three JSON fields with tabs; fastjson's getString returns null
			// for a missing key, which concatenation prints as "null".
			String s_charge = "";
			s_charge += "收费: " + jo.getString("pay_fee") + "\t";
			s_charge += "提成: " + jo.getString("company_income") + "\t";
			s_charge += "异常补扣: " + jo.getString("compensationfee");
			String str_tip = "";
			String Stip = jo.getString("tip");
			String Staxifare = jo.getString("taxifare");
			// Both tip and taxi fare non-blank and non-zero shows both; tip non-zero with fare
			// blank or zero shows only the tip; tip blank or zero with a non-zero fare shows only
			// the fare; otherwise the line is empty. Example: tip "5", fare "0" gives the tip
			// only; both "0" gives "". Non-blank values must parse as numbers for
			// Double.parseDouble.
			if (!(StringUtil.isBlank(Stip)) && Double.parseDouble(Stip) != 0 && !(StringUtil.isBlank(Staxifare))&& Double.parseDouble(Staxifare) != 0) {
				str_tip += "【小费: " + Stip + "\t";
				str_tip += "打车费: " + Staxifare + "】";
			} else if (!(StringUtil.isBlank(Stip)) && Double.parseDouble(Stip) != 0 || (StringUtil.isBlank(Staxifare)) || Double.parseDouble(Staxifare) == 0) {
				if (!(StringUtil.isBlank(Stip)) && Double.parseDouble(Stip) != 0 && (StringUtil.isBlank(Staxifare) || Double.parseDouble(Staxifare) == 0)) {
					str_tip += "【小费: " + Stip + "】";
				}
			} else {
				str_tip += "【打车费: " + Staxifare + "】";
			}
			viewHolder.tv_charge.setText(s_charge);
			viewHolder.tv_tip.setText(str_tip);
			viewHolder.tv_order_sn.setText(jo.getString("order_sn"));
			viewHolder.tv_customer_phone.setText(jo.getString("mobile"));
			viewHolder.tv_address.setText(jo.getString("departure_place"));
			viewHolder.tv_subcribe_time.setText(jo.getString("subcribe_time"));
			viewHolder.tv_status.setText(jo.getString("status"));
			viewHolder.tv_departure_place.setText(jo.getString("departure_place"));
			viewHolder.tv_arrive_place.setText(jo.getString("arrive_place"));

			// Enum_ServiceType.getIndex maps the type; index "1" or a blank type shows the single
			// address block, any other index shows the separate departure and arrival blocks.
			if (!(StringUtil.isBlank(jo.getString("servicetype")))) {
				if (!(Enum_ServiceType.getIndex(jo.getString("servicetype"))).equals("1")) {
					viewHolder.ll_address1.setVisibility(View.GONE);
					viewHolder.ll_departure_place.setVisibility(View.VISIBLE);
					viewHolder.ll_arrive_place.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ll_address1.setVisibility(View.VISIBLE);
					viewHolder.ll_departure_place.setVisibility(View.GONE);
					viewHolder.ll_arrive_place.setVisibility(View.GONE);
				}
			} else {
				viewHolder.ll_address1.setVisibility(View.VISIBLE);
				viewHolder.ll_departure_place.setVisibility(View.GONE);
				viewHolder.ll_arrive_place.setVisibility(View.GONE);
			}

			if (!(StringUtil.isBlank(jo.getString("servicetype")))) {
				viewHolder.tv_servicetype.setText(Enum_ServiceType.getName(jo.getString("servicetype")));
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return jsonBeans.get(position);
		}

		@Override
		public int getCount() {
			return jsonBeans.size();
		}

		// Holds the child views found once per inflated row so getView can reuse them without
		// repeated findViewById calls.
		class ViewHolder {
			private TextView tv_charge, tv_tip, tv_order_sn, tv_customer_phone, tv_address,tv_departure_place,tv_arrive_place,tv_subcribe_time, tv_status,tv_servicetype;
			private ImageButton ib_status;
			LinearLayout ll_address1,ll_departure_place,ll_arrive_place;
		}
	};
}
