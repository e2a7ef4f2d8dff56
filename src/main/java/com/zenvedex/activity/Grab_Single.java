/*
 * Shows a paged list of orders that the logged-in driver can grab, and sends a grab request when a
 * row's button is tapped. onCreate reads the login bean once, onStart rebuilds the pull-to-refresh
 * list and its adapter, and onResume loads the first page, so every return to the screen reloads
 * from page one. LoadData fills orderCenterBeans, which the adapter reads directly, and SendData
 * closes the screen when the server reports status "1". Both requests share the one loading dialog
 * held in notext.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_OrderStatus;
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

public class Grab_Single extends Activity {

	private String TAG = "Grab_Single";
	private PullToRefreshListView pullToRefresh = null;
	private DialogNoTextActivity notext;
	private List<OrderCenterBean> orderCenterBeans = new ArrayList<OrderCenterBean>();
	
	/**
	 * Page counter sent as "first". It counts pages, not rows: after a pull-down and two pull-ups
	 * it is 2, not 30.
	 */
	private int first = 0;
	/**
	 * Rows asked for per page, sent with every list request.
	 */
	private int pagesize = 15;
	
	MyBaseAdapter adapter = null;
	
	private boolean isFirstIn = true;

	/**
	 * Read once in onCreate, so every request sends the driver id and location held at that
	 * moment.
	 */
	private UserBean usebean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grab_single);
		usebean = SharedPrefUtil.getLoginBean(this);
		
		setViews();
	}

	private void setViews() {
		AndroidUtil.initHead(this, "抢单");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		// Runs on every onStart, so a new adapter and new listeners are attached each time. The
		// rows survive because they live in orderCenterBeans, not in the adapter.
		initPullToRefresh();
		if (isFirstIn) {
			isFirstIn = false;
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page one on every resume, including the first one after onStart.
		LoadData(1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		if (notext != null) {
			notext.dismiss();
			notext = null;
		}
	}

	/**
	 * Type 1 resets to the first page and type 2 advances one page. Any other value resends the
	 * current page. The dialog is shown here and dismissed in either callback.
	 */
	private void LoadData(int type) {
		if (notext == null) {
			notext = new DialogNoTextActivity(this);
		}
		notext.show();
		if (type == 1) {
			first = 0;
		} else if (type == 2) {
			first += 1;
		}

		RequestParams params = new RequestParams();
		params.put("driver_id", usebean.getDriverId());
		// lat is sent from loc_y and lng from loc_x. SendData uses the same pairing for grab_x and
		// grab_y.
		params.put("lat", usebean.getLoc_y());
		params.put("lng", usebean.getLoc_x());
		params.put("first", first + "");
		params.put("pagesize", pagesize + "");
		ZenveDexHelper.get("Servicepersonnel/driverGrabOrderList", params, new AsyncHttpResponseHandler() {
			public void onSuccess(String result) {
				if (pullToRefresh != null) {
					pullToRefresh.onRefreshComplete();
				}

				Log.i(TAG, "抢单订单：" + result);
				if (notext != null) {
					notext.dismiss();
				}
				UserBean response = null;
				JSONArray ja = null;
				if (!StringUtil.isBlank(result)) {
					try {
						// The body is parsed twice: as a UserBean for status and msg, and as raw
						// JSON for the data array. A parse error is swallowed and leaves response
						// or ja null, so the list is left unchanged.
						response = JSON.parseObject(result, UserBean.class);
						JSONObject	 obj = JSON.parseObject(result);
						ja = obj.getJSONArray("data");
					} catch (Exception e) {
					}

					if (response != null) {
						String msg = response.getMsg();
						if (response.getStatus().equals("1")) {
							// A type 1 response replaces the old rows, so an empty first page
							// leaves none shown.
							if (type == 1) {
								if (orderCenterBeans != null && orderCenterBeans.size() > 0) {
									orderCenterBeans.clear();
								}
							}
							if (ja != null && ja.size() > 0) {
								for (int i = 0; i < ja.size(); i++) {
									JSONObject jo1 = ja.getJSONObject(i);
									// Each element is re-serialised and parsed into an
									// OrderCenterBean. Appending means type 2 pages stack after
									// the earlier rows.
									OrderCenterBean ob =  JSON.parseObject(jo1.toJSONString(), OrderCenterBean.class);
									orderCenterBeans.add(ob);
								}
							}
						} else {
							Log.e(TAG, "错误信息：" + msg);
							Toast.makeText(Grab_Single.this, msg, Toast.LENGTH_LONG).show();
						}
					}
				}
				
				// Notified on every success, even when nothing was added, so an earlier clear also
				// reaches the screen.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
				super.onSuccess(result);
			}

			public void onFailure(Throwable error, String errorMsg) {
				if (pullToRefresh != null) {
					pullToRefresh.onRefreshComplete();
				}
				if (notext != null) {
					notext.dismiss();
				}
				Toast.makeText(Grab_Single.this, errorMsg, Toast.LENGTH_LONG).show();
				Log.d(TAG, "onFailure()" + errorMsg);
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			};
		});
	}
	
	private void SendData(String order_id) {
		if (notext == null) {
			notext = new DialogNoTextActivity(this);
		}
		notext.show();
		
		RequestParams params = new RequestParams();
		params.put("driver_id", usebean.getDriverId());
		params.put("order_id", order_id);
		params.put("grab_x", usebean.getLoc_y());
		params.put("grab_y", usebean.getLoc_x());
		// On status "1" the activity finishes without refreshing the list. Any other status only
		// shows the server's msg.
		ZenveDexHelper.get("Corebusiness/orderGrab", params, new AsyncHttpResponseHandler() {
			public void onSuccess(String result) {
				Log.i(TAG, "接抢单订单：" + result);
				if (notext != null) {
					notext.dismiss();
				}
				
				UserBean response = null;
				JSONArray ja = null;
				if (!StringUtil.isBlank(result)) {
					try {
						response = JSON.parseObject(result, UserBean.class);
						JSONObject obj = JSON.parseObject(result);
						ja = obj.getJSONArray("data");
					} catch (Exception e) {
					}
					
					if (response != null) {
						String msg = response.getMsg();
						if (response.getStatus().equals("1")) {
							Toast.makeText(Grab_Single.this, "恭喜您，抢单成功！", Toast.LENGTH_LONG).show();
							Grab_Single.this.finish();
						} else {
							Log.e(TAG, "错误信息：" + msg);
							Toast.makeText(Grab_Single.this, msg, Toast.LENGTH_LONG).show();
						}
					}
				}
				
				super.onSuccess(result);
				
			}

			public void onFailure(Throwable error, String errorMsg) {
				if (notext != null) {
					notext.dismiss();
				}
				Toast.makeText(Grab_Single.this, errorMsg, Toast.LENGTH_LONG).show();
				Log.d(TAG, "onFailure()" + errorMsg);
				
			};
		});
	}
	
	private void initPullToRefresh() {
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
		
		adapter = new MyBaseAdapter();
		pullToRefresh.setAdapter(adapter);
		// BOTH enables pull-down and pull-up, which OnRefreshListener2 routes to its two methods.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);

		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing here empties the list while the request is still pending. LoadData(1)
				// clears it again on success.
				if (orderCenterBeans != null && orderCenterBeans.size() > 0) {
					orderCenterBeans.clear();
				}
				LoadData(1);
				// Runs right after the asynchronous request starts, so it shows the cleared list.
				// New rows appear only when the callback notifies again.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadData(2);
				adapter.notifyDataSetChanged();
			}
		});
		pullToRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					OrderCenterBean item = (OrderCenterBean) ((Adapter) parent.getAdapter()).getItem(position);
				} catch (Exception e) {
				}
			}
		});
		init();
	}

	private void init() {

		// The (true, false) proxy labels the pull-down header and the (false, true) proxy labels
		// the pull-up footer. The calls further down set the same labels again, and the last
		// refreshing label set for each end is the one that stays.
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");

		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");

	}

	
	class MyBaseAdapter extends BaseAdapter {

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			final OrderCenterBean orderCenterBean = (OrderCenterBean) getItem(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(Grab_Single.this, R.layout.grab_single_list_item, null);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_serviceName = (TextView) convertView.findViewById(R.id.tv_serviceName);
				viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				viewHolder.tv_start = (TextView) convertView.findViewById(R.id.tv_start);
				viewHolder.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
				viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				viewHolder.tv_pay_fee = (TextView) convertView.findViewById(R.id.tv_pay_fee);
				viewHolder.tv_serviceitem = (TextView) convertView.findViewById(R.id.tv_serviceitem);
				viewHolder.btn_grab = (Button) convertView.findViewById(R.id.btn_grab);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.tv_time.setText(orderCenterBean.getSubcribe_time());
			
			// A time containing a colon is shown as sent. Any other value is parsed as a long and
			// formatted by StringUtil.getStringDate, so a value with neither a colon nor digits
			// throws.
			if(orderCenterBean.getSubcribe_time().contains(":")){
				viewHolder.tv_time.setText(orderCenterBean.getSubcribe_time());
			}else{
				String time=StringUtil.getStringDate(Long.parseLong(orderCenterBean.getSubcribe_time()));
				viewHolder.tv_time.setText(time);
			}
			viewHolder.tv_serviceName.setText(Enum_ServiceType.getName(orderCenterBean.getServicetype()));
			// The distance is divided by 1000.0 and formatted to two places. A distance of 1500
			// becomes 1.5 before formatting.
			viewHolder.tv_distance.setText(StringUtil.getDecimalFormat(orderCenterBean.getDistance() / 1000.0,2) + "");
			viewHolder.tv_start.setText(orderCenterBean.getDeparture_place());
			viewHolder.tv_end.setText(orderCenterBean.getArrive_place());
			viewHolder.tv_status.setText(Enum_OrderStatus.getName(orderCenterBean.getStatus()));
			// pay_fee is a string parsed as a double and shown with no decimals; an order not yet
			// priced (blank pay_fee) shows 0. Any other non-numeric value throws.
			viewHolder.tv_pay_fee.setText( "¥" + StringUtil.getDecimalFormat(Double.parseDouble(StringUtil.isBlank(orderCenterBean.getPay_fee()) ? "0" : orderCenterBean.getPay_fee()), 0));
			viewHolder.tv_serviceitem.setText(orderCenterBean.getServiceitem());
			// The listener is set again on every bind, so a recycled row always grabs the order it
			// currently shows.
			viewHolder.btn_grab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SendData(orderCenterBean.getId());
				}
			});

			return convertView;
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			// Reads the shared list directly, so any change to orderCenterBeans must be followed
			// by notifyDataSetChanged.
			return orderCenterBeans.get(position);
		}

		public int getCount() {
			return orderCenterBeans.size();
		}

		class ViewHolder {
			private TextView tv_time;
			private TextView tv_serviceName;
			private TextView tv_distance;
			private TextView tv_start;
			private TextView tv_end;
			private TextView tv_status;
			private TextView tv_pay_fee;
			private TextView tv_serviceitem;
			private Button btn_grab;
		}
	}
}
