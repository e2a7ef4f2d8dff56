/*
 * Shows the logged-in driver's current orders in a pull-to-refresh list, loaded from the
 * "Servicepersonnel/driverCurrentOrder" request. onCreate reads the driver id and last saved
 * location from shared preferences, wires up the list, then calls LoadData. LoadData's callback
 * parses each returned order into jsonBeans (and a bean copy into orderCenterBeans), then folds
 * adjacent rows that belong to one booking into a single row. The adapter draws only jsonBeans and
 * uses the saved location for the driver-to-pickup distance. Tapping a row opens
 * MyCurrentOrderInfoActivity with that row's JSON.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_ServiceType;
import com.zenvedex.helper.ZenveDexHelper;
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
 * 我的当前订单
 *
 */
public class MyCurrentOrderActivity extends Activity {
	// 输出信息的标签 
	private String TAG = "MyCurrentOrderActivity";
	// 控制刷新 
	private PullToRefreshListView pullToRefresh = null;
	// 带有进度条的提示 
	private DialogNoTextActivity notext1;
	// 存放已接订单的集合 
	private List<OrderCenterBean> orderCenterBeans = new ArrayList<OrderCenterBean>();
	// 存放json字符串的集合 
	private List<JSONObject> jsonBeans = new ArrayList<JSONObject>();
	// 当前页码 
	private int first = 0;
	// 每页显示的数据数 
	private int pagesize = 15;
	// 司机Id 
	private String driverid;
	// 司机的实时位置信息 
	private LocInfo mLocInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycurrentorder);

		// driverid and mLocInfo must be set before LoadData runs, because the request sends
		// driver_id and getView reads mLocInfo.lat and mLocInfo.lon.
		UserBean uB = SharedPrefUtil.getLoginBean(this);
		driverid = uB.getDriverId();
		mLocInfo = SharedPrefUtil.getLocInfo(this);
		// The adapter is attached here before the first load, so the notifyDataSetChanged in the
		// response callback reaches the list.
		initPullToRefresh();
		LoadData(1);
	}

	/**
	 * 获取数据
	 * @param type 1下拉刷新 2上拉加载
	 */
	private void LoadData(final int type) {
		// first tracks the page index, but the request below sends only driver_id.
		if (type == 1) {
			first = 0;
		} else if (type == 2) {
			first++;
		}
		String url = "Servicepersonnel/driverCurrentOrder";
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		// 发送请求
		ZenveDexHelper.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// 显示进度条
				if (notext1 == null) {
					// The progress dialog is created once and reused by later requests; the
					// isShowing check keeps a second request from showing it again.
					notext1 = new DialogNoTextActivity(MyCurrentOrderActivity.this);
				}
				if (!notext1.isShowing()) {
					notext1.show();
				}
			}

			/** 获取后的结果数据 */
			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "获取已接单订单：" + result);
				// 关闭进度条
				if (notext1 != null)
					notext1.dismiss();
				// A blank response skips parsing, but the list is still refreshed and the pull
				// indicator is still stopped below.
				if (!StringUtil.isBlank(result)) {
					UserBean userBean = null;
					JSONArray ja = null;
					// The response is parsed twice: into UserBean for status and msg, and as a
					// generic tree for the "data" array. A parse error is swallowed and leaves
					// userBean null, so the lists stay unchanged.
					try {
						userBean = JSON.parseObject(result, UserBean.class);
						JSONObject jo = JSON.parseObject(result);
						ja = jo.getJSONArray("data");
					} catch (Exception e) {
					}
					if (userBean != null) {
						String msg = userBean.getMsg();
						// A status other than "1" leaves the lists as they are and shows the
						// server's msg.
						if (userBean.getStatus().equals("1")) {
							// Only a pull-down refresh clears both lists; a pull-up appends to
							// them.
							if (type == 1) {
								// 清空已接单集合
								if (orderCenterBeans != null && orderCenterBeans.size() > 0) {
									orderCenterBeans.clear();
								}
								if (jsonBeans != null && jsonBeans.size() > 0) {
									jsonBeans.clear();
								}
							}
							// Every element goes into both lists, but only jsonBeans is merged and
							// shown.
							if (ja != null && ja.size() > 0) {
								for (int i=0; i<ja.size(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									OrderCenterBean ob = JSON.parseObject(jo.toJSONString(), OrderCenterBean.class);
									orderCenterBeans.add(ob);
									jsonBeans.add(jo);
								}
								// 如果存在数据的话,合并相邻的同一订单
								if (jsonBeans != null && (jsonBeans.size() > 0) && (jsonBeans.size() > 1)) {
									// countPlace is the number of destinations gathered so far
									// into the current row jo1.
									int countPlace = 1; // 记录目的地数
									int s = jsonBeans.size();
									for (int i=1; i<s; i++) {
										if (i >= 0 && i < s) { // 防止数组越界
											// 相邻的两个数据
											JSONObject jo1 = jsonBeans.get(i-1);
											JSONObject jo2 = jsonBeans.get(i);
											// Rows count as one booking when mobile, subcribe_time
											// and departure_x all match.
											if (jo1.getString("mobile").equals(jo2.getString("mobile")) && jo1.getString("subcribe_time").equals(jo2.getString("subcribe_time")) && jo1.getString("departure_x").equals(jo2.getString("departure_x"))) {
												countPlace++; // 目的地+1
												// 距离和费用相加
												double mileage1 = jo1.getDoubleValue("mileage");
												double mileage2 = jo2.getDoubleValue("mileage");
												double pay_fee1 = jo1.getDoubleValue("pay_fee");
												double pay_fee2 = jo2.getDoubleValue("pay_fee");
												jo1.put("mileage", mileage1+mileage2);
												jo1.put("pay_fee", pay_fee1+pay_fee2);
												// 目的地信息
												jo1.put("arrive_place"+countPlace, jo2.get("arrive_place"));
												jsonBeans.remove(jo2); // 删除已经合并的数据
												// i-- keeps the comparison on the same jo1, because
												// the next row has shifted into slot i. s-- keeps
												// the bound in step with the shorter list. For
												// example, with A, B, C: after B is removed, i
												// returns to 1 and compares A with C.
												i--;
												s--;
											} else {
												// A row that doesn't match starts a new group, so
												// numbering restarts at arrive_place2.
												countPlace = 1;
											}
										}
									}
								}
							}
						} else {
							Toast.makeText(MyCurrentOrderActivity.this, msg,Toast.LENGTH_LONG).show();
						}
					}
				}

				// Every success path refreshes the list and calls onRefreshComplete, so the pull
				// indicator never stays spinning.
				if (adapter1 != null)
					adapter1.notifyDataSetChanged();
				// 停止刷新
				if (pullToRefresh != null)
					pullToRefresh.onRefreshComplete();
				super.onSuccess(result);
			}

			/** 连接失败后 */
			@Override
			public void onFailure(Throwable arg0, String errorMsg) {
				// 关闭进度条
				if (notext1 != null) {
					notext1.dismiss();
				}
				// On failure the existing rows are kept, and only the indicator and dialog are
				// cleared.
				if (adapter1 != null)
					adapter1.notifyDataSetChanged();
				// 停止刷新
				if (pullToRefresh != null)
					pullToRefresh.onRefreshComplete();
				Toast.makeText(MyCurrentOrderActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				Log.d(TAG, "onFailure()"+errorMsg);
			}
		});
	}

	/** 单条的附加布局 */
	BaseAdapter adapter1 = new BaseAdapter() {
		/** 单条的样式 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each item is a merged JSONObject from jsonBeans, not an OrderCenterBean.
			final JSONObject jo = (JSONObject) getItem(position);
			// A new row view is inflated only when there is no recycled view. Otherwise the
			// ViewHolder stored in the tag saves repeated findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(MyCurrentOrderActivity.this, R.layout.mycurrentorder_item, null);
				viewHolder.tv_distance1 = (TextView) convertView.findViewById(R.id.tv_distance1);
				viewHolder.tv_distance2 = (TextView) convertView.findViewById(R.id.tv_distance2);
				viewHolder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
				viewHolder.tv_subcribe_time = (TextView) convertView.findViewById(R.id.tv_subcribe_time);
				viewHolder.tv_departure_place = (TextView) convertView.findViewById(R.id.tv_departure_place);

				viewHolder.ll_arrive_place2 = (LinearLayout) convertView.findViewById(R.id.ll_arrive_place2);
				viewHolder.ll_arrive_place3 = (LinearLayout) convertView.findViewById(R.id.ll_arrive_place3);

				viewHolder.tv_arrive_place1 = (TextView) convertView.findViewById(R.id.tv_arrive_place1);
				viewHolder.tv_arrive_place2 = (TextView) convertView.findViewById(R.id.tv_arrive_place2);
				viewHolder.tv_arrive_place3 = (TextView) convertView.findViewById(R.id.tv_arrive_place3);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 计算司机到客户的距离
			double distance1 = DistanceUtil.getDistance(new LatLng(Double.parseDouble(mLocInfo.lat), Double.parseDouble(mLocInfo.lon)), new LatLng(Double.parseDouble(jo.getString("departure_y")), Double.parseDouble(jo.getString("departure_x"))));
			// DistanceUtil returns metres between the saved driver location and the pickup point,
			// with departure_y as latitude and departure_x as longitude. Dividing by 1000 gives
			// kilometres, formatted to one decimal place.
			viewHolder.tv_distance1.setText("距您"+StringUtil.getDecimalFormat(distance1/1000, 1)+"公里");
			viewHolder.tv_distance2.setText("派送距离"+jo.getString("mileage")+"公里");
			viewHolder.tv_pay.setText(jo.getString("pay_fee"));
			viewHolder.tv_subcribe_time.setText(StringUtil.getTimeString(jo.getString("subcribe_time")));
			viewHolder.tv_departure_place.setText(jo.getString("departure_place"));
			viewHolder.tv_arrive_place1.setText(jo.getString("arrive_place"));
			// arrive_place2 and arrive_place3 exist only on merged rows; the visibility checks
			// below hide their layouts when they are blank.
			viewHolder.tv_arrive_place2.setText(jo.getString("arrive_place2"));
			viewHolder.tv_arrive_place3.setText(jo.getString("arrive_place3"));

			// 服务类型索引为1时,不显示距离和费用
			if (!StringUtil.isBlank(jo.getString("servicetype")) && Enum_ServiceType.getIndex(jo.getString("servicetype")).equals("1")) {
				// For service type index "1", the mileage and fee are hidden.
				viewHolder.tv_distance2.setVisibility(View.GONE);
				viewHolder.tv_pay.setVisibility(View.GONE);
			} else {
				// Visibility is set again here because a recycled row may have been hidden by an
				// earlier item.
				viewHolder.tv_distance2.setVisibility(View.VISIBLE);
				viewHolder.tv_pay.setVisibility(View.VISIBLE);
			}

			// Both destination layouts are toggled on every bind for the same recycling reason.
			if (StringUtil.isBlank(jo.getString("arrive_place3"))) {
				viewHolder.ll_arrive_place3.setVisibility(View.GONE);
			} else {
				viewHolder.ll_arrive_place3.setVisibility(View.VISIBLE);
			}
			if (StringUtil.isBlank(jo.getString("arrive_place2"))) {
				viewHolder.ll_arrive_place2.setVisibility(View.GONE);
			} else {
				viewHolder.ll_arrive_place2.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			/** 距离 */
			private TextView tv_distance1;
			/** 派送距离 */
			private TextView tv_distance2;
			/** 费用 */
			private TextView tv_pay;
			/** 预约时间 */
			private TextView tv_subcribe_time;
			/** 出发地 */
			private TextView tv_departure_place;
			/** 目的地1 */
			private TextView tv_arrive_place1;
			/** 目的地2 */
			private TextView tv_arrive_place2;
			/** 目的地3 */
			private TextView tv_arrive_place3;
			/** 目的地2布局 */
			private LinearLayout ll_arrive_place2;
			/** 目的地3布局 */
			private LinearLayout ll_arrive_place3;
			/** 目的地1布局 */
			private LinearLayout ll_arrive_place1;
		}

		/** 返回总的数量 */
		@Override
		public int getCount() {
			// The count is taken from the merged list, so one booking with three destinations is
			// one row.
			return jsonBeans.size();
		}

		/** 获得指定下标的数据 */
		@Override
		public Object getItem(int position) {
			return jsonBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position; clicks read data through getItem, not through the id.
			return position;
		}
	};

	private void initPullToRefresh() {
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pullToRefresh1);
		pullToRefresh.setAdapter(adapter1);
		// This mode turns on only the pull-down gesture.
		pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadData(1);
				// This runs before the async response arrives. The callback calls
				// notifyDataSetChanged again once the data has changed.
				adapter1.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadData(2);
				adapter1.notifyDataSetChanged();
			}

		});

		pullToRefresh.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The row goes through a JSON string round trip to get a fresh JSONObject. Any
					// exception is swallowed, so a failed tap simply does nothing.
					JSONObject jo = JSON.parseObject(JSON.toJSONString(parent.getAdapter().getItem(position)));
					// 点击后跳转
					Intent intent = new Intent(MyCurrentOrderActivity.this, MyCurrentOrderInfoActivity.class);
					intent.putExtra("order_id", jo.getString("id"));
					// The detail screen receives the merged row, including the summed mileage and
					// pay_fee and any arrive_place2 or arrive_place3 keys.
					intent.putExtra("order_info", jo.toJSONString());
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		init();
	}

	/**
	 * Sets the texts for the top (start) and bottom (end) loading layouts.
	 */
	private void init() {
		// 设置下拉刷新
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");

		// 上拉刷新
		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");

		// These calls set the same proxies again, so the later refreshing label "正在加载..." replaces
		// "正在载入..." set above.
		pullToRefresh.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");

		pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed and released here so it is not left attached to a destroyed
		// activity.
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
