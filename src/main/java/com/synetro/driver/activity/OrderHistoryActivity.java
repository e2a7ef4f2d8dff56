/*
 * Shows the logged-in driver's order history as a list that is fetched from the server in pages of
 * ten. onCreate builds the views and starts the first load. Pull-to-refresh restarts from offset
 * zero, and stopping a scroll with the footer in view asks for the next page. Each page is fetched
 * off the main thread by LoadOrderTask and merged into the list that OrderAdapter renders. The
 * listeners and the task share the fields first, isLoad, isLoadDone, isReflush and
 * isRefreshPending; isLoad is checked before every start so that only one task runs at a time.
 */
package com.synetro.driver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.synetro.driver.bean.OrderCenterBean;
import com.synetro.driver.db.DataBaseAdapter;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.view.MyListView;
import com.synetro.driver.view.MyListView.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 历史订单显示
 */
public class OrderHistoryActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	private TextView tvTitle, tvMore;
	private Button btnLeft;
	private OrderAdapter orderAdapter = null;
	private List<OrderCenterBean> orderCenterBeans;
	private MyListView lvOrder;
	private View progress;
	private ProgressDialog pd;
	private TextView tvLoadMsg;
	/**
	 * Offset sent as the start of the next request. It is advanced by 10 after each nonempty page
	 * and reset to 0 by a refresh, so after two full pages it is 20.
	 */
	private int first = 0;// 记录刷新加载的条数起始位置
	boolean isLoad = false;// 判断是否正在加载
	boolean isLoadDone = false;// 判断是否加载完全就不能再加载了
	private View footerView;
	private ProgressBar progressBar;
	/**
	 * When this is true and first is 0, the next nonempty result replaces the list instead of
	 * being appended; it is cleared once applied.
	 */
	private boolean isReflush;// 判断是否刷新或加载更多
	private boolean isRefreshPending;// 加载中收到的刷新请求，加载完成后执行
	private DataBaseAdapter dataBaseAdapter;
	private ZenveDexApplication application;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_history);
		application = (ZenveDexApplication) this
				.getApplication();
		dataBaseAdapter = application.getDbAdapter();
		// fillview must run first because fillDate and LoadOrderTask use the views, the adapter
		// and the list it creates.
		fillview();
		fillDate();
		((ZenveDexApplication) getApplicationContext())
				.addActivity(OrderHistoryActivity.this);
	}

	private void fillview() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("历史订单");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setBackgroundResource(R.drawable.back_selector);
		lvOrder = (MyListView) findViewById(R.id.lvOrderHistory);
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		footerView = LayoutInflater.from(this).inflate(R.layout.footer, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);
		lvOrder.setOnItemClickListener(this);
		// The footer is added before setAdapter, which older Android ListView versions require.
		lvOrder.addFooterView(footerView);
		lvOrder.setonRefreshListener(refreshListener);
		lvOrder.setOnScrollListener(loadListener);
		// The adapter keeps this same list object, and the task changes it in place before calling
		// notifyDataSetChanged. Assigning a new list here would leave the adapter showing the old
		// one.
		orderCenterBeans = new ArrayList<OrderCenterBean>();
		orderAdapter = new OrderAdapter(this, orderCenterBeans);
		lvOrder.setAdapter(orderAdapter);
	}

	/**
	 * Makes the first load and shows the full-screen progress view. Without network it only shows
	 * the no-signal text in that view and starts no task.
	 */
	private void fillDate() {
		if (!isLoad) {
			progress.setVisibility(View.VISIBLE);
			if (NetUtil.checkNet(this)) {
				isReflush = true;
				first = 0;
				new LoadOrderTask().execute();
			} else {

				tvLoadMsg.setText(R.string.NoSignalException);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (orderCenterBeans != null
				&& position < orderAdapter.getCount() + 1) {
			OrderCenterBean orderCenterBean = orderCenterBeans.get(position - 1);
		}
	}

	/**
	 * While a load is running the refresh is queued and started once that load has finished.
	 */
	OnRefreshListener refreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (NetUtil.checkNet(OrderHistoryActivity.this)) {
				if (!isLoad) {
					isReflush = true;
					first = 0;
					isLoadDone = false;
					new LoadOrderTask().execute();
				} else {
					isRefreshPending = true;
				}
			} else {
				tvLoadMsg.setText(R.string.NoSignalException);
				return;
			}
		}
	};
	// 设置加载条
	OnScrollListener loadListener = new OnScrollListener() {
		private int lastItem;// ListView的最后项索引

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Positions in lvOrder run one ahead of orderCenterBeans indexes (onItemClick also
			// subtracts one), and the footer follows the last order. With 10 orders, getCount() -
			// 1 is 9, so a load triggers when the last visible position is 11, the footer.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& (lvOrder.getLastVisiblePosition() - 2 == orderAdapter
							.getCount() - 1)) {
				if (NetUtil.checkNet(OrderHistoryActivity.this)) {
					// Once isLoadDone is true this listener stops asking for pages. Refreshing
					// clears it.
					if (!isLoad && !isLoadDone) {
						new LoadOrderTask().execute();
					}
				} else {

					Toast.makeText(OrderHistoryActivity.this,
							R.string.NoSignalException, Toast.LENGTH_LONG)
							.show();
				}

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// ListView的最后项索引=起始项索引+可见项的数量-1
			lastItem = firstVisibleItem + visibleItemCount - 1;

		}
	};

	/**
	 * Renders orderCenterBeans, which is the activity's list shared by reference, so the task's
	 * changes show after notifyDataSetChanged.
	 */
	class OrderAdapter extends BaseAdapter {
		private Context mContext;
		private List<OrderCenterBean> orderCenterBeans;

		public OrderAdapter(Context mContext,
				List<OrderCenterBean> orderCenterBeans) {
			this.mContext = mContext;
			this.orderCenterBeans = orderCenterBeans;
		}

		@Override
		public int getCount() {
			return orderCenterBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return orderCenterBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			OrderCenterBean orderCenterBean = orderCenterBeans.get(position);
			// A new row is inflated and its TextViews are cached in a ViewHolder tag; recycled
			// rows reuse that tag instead of repeating the lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.order_history_item, null);
				viewHolder.tvCustomerName = (TextView) convertView
						.findViewById(R.id.tvName);
				viewHolder.tvLinkPhone = (TextView) convertView
						.findViewById(R.id.tvTel);
				viewHolder.tvAppointTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				viewHolder.tvAppointAddr = (TextView) convertView
						.findViewById(R.id.tvAddress);
				viewHolder.tvMoney = (TextView) convertView
						.findViewById(R.id.tvMoney);
				viewHolder.tvOrderSn = (TextView) convertView
						.findViewById(R.id.tvOrderSn);
				viewHolder.tvAllAddr = (TextView) convertView
						.findViewById(R.id.tvAllAddr);
		
				viewHolder.tvOrderStatus = (TextView) convertView
						.findViewById(R.id.tvOrderStatus);
				viewHolder.tvCompanyPay = (TextView) convertView
						.findViewById(R.id.tvCompanyPay);
				viewHolder.tvOtherMoney = (TextView) convertView
						.findViewById(R.id.tvOtherMoney);
				convertView.findViewById(R.id.tvName).setSelected(true);
				convertView.findViewById(R.id.tvTel).setSelected(true);
				convertView.findViewById(R.id.tvTime).setSelected(true);
				convertView.findViewById(R.id.tvAddress).setSelected(true);
			
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder
					.tvCustomerName.setText("客户：" + orderCenterBean.getConsignee());
			viewHolder.tvOrderSn.setText("订单号：" + orderCenterBean.getOrder_sn());
			viewHolder.tvLinkPhone.setText("联系电话："
					+ orderCenterBean.getMobile());
			viewHolder.tvAppointTime.setText("预约时间："
					+ orderCenterBean.getSubcribe_time());
			viewHolder.tvAppointAddr
					.setText("接车地点："+orderCenterBean.getDeparture_place());
			viewHolder.tvCompanyPay.setText("公司提成："+ orderCenterBean.getCompany_income()+"元");
			viewHolder.tvOtherMoney.setText("其他缴费：" + orderCenterBean.getOther_money()+"元");
			
			// A blank terminal or the literal text "null" hides the destination row. Visibility is
			// set in both branches because a recycled row may carry the other state.
			if(StringUtil.isBlank(orderCenterBean.getTerminal())||orderCenterBean.getTerminal().equals("null")){
				viewHolder.tvAllAddr.setVisibility(View.GONE);
			}else{
				viewHolder.tvAllAddr.setVisibility(View.VISIBLE);
				viewHolder.tvAllAddr.setText("目的地："+orderCenterBean.getTerminal());
			}
			
			// A missing, "0", "null" or blank fee is shown as a bare "0" without the currency
			// unit.
			if((orderCenterBean.getPay_fee() == null)||(orderCenterBean.getPay_fee().equals("0"))||orderCenterBean.getPay_fee() == "null"||orderCenterBean.getPay_fee().equals("null")||StringUtil.isBlank(orderCenterBean.getPay_fee())){
				viewHolder.tvMoney.setText("0");
			}else{
				viewHolder.tvMoney.setText(orderCenterBean.getPay_fee()+"元");
			}
		
			// Status codes "1" to "6" each map to a label. Any other value takes the final branch,
			// which shows the same label as "4".
			if (orderCenterBean.getStatus().equals("1")) {
				viewHolder.tvOrderStatus.setText("订单状态：已指派");
			} else if (orderCenterBean.getStatus().equals("2")) {
				viewHolder.tvOrderStatus.setText("订单状态：已抢单");
			} else if (orderCenterBean.getStatus().equals("3")) {
				viewHolder.tvOrderStatus.setText("订单状态：执行中");
			} else if (orderCenterBean.getStatus().equals("4")) {
				viewHolder.tvOrderStatus.setText("订单状态：已结算");
			} else if (orderCenterBean.getStatus().equals("5")) {
				viewHolder.tvOrderStatus.setText("订单状态：已取消");
			} else if (orderCenterBean.getStatus().equals("6")) {
				viewHolder.tvOrderStatus.setText("订单状态：已接单");
			} else {
				viewHolder.tvOrderStatus.setText("订单状态：已结算");
			}
			return convertView;
		}

		class ViewHolder {
			private TextView tvCustomerName;// 顾客姓名
			private TextView tvLinkPhone;// 联系电话
			private TextView tvAppointTime;// 预约时间
			private TextView tvAppointAddr;// 出发地点
			private TextView tvAllAddr;// 目的地
			private TextView tvMoney;// 消费金额
			private TextView tvOrderStatus;// 订单状态
			private TextView tvCompanyPay;// 公司提成
			private TextView tvOtherMoney;// 其他缴费
			private TextView tvOrderSn;// 订单编号
		}
	}

	/**
	 * One page request. onPreExecute and onPostExecute run on the main thread and change the
	 * shared flags; doInBackground only performs the network call.
	 */
	class LoadOrderTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// execute() calls onPreExecute synchronously, so isLoad is already true before any
			// listener can check it again.
			isLoad = true;
			progressBar.setVisibility(View.VISIBLE);
			tvMore.setText(R.string.loading);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				// Asks for up to 10 orders starting at first for the stored driver id. Any
				// exception is reported to analytics, and the result stays null.
				result = new ZenveDexHelper().getHistoryOrder(
						SharedPrefUtil.getLoginBean(
								OrderHistoryActivity.this).getDriverId(),
						first, 10);
			} catch (Exception e) {
				MobclickAgent.reportError(OrderHistoryActivity.this,
						StringUtil.getExceptionInfo(e));
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			System.out.println("历史订单：" + result);
			progress.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			// The pull-to-refresh header is reset after every load, whether it succeeded or
			// failed.
			lvOrder.onRefreshComplete();// 告诉ListView加载完毕，填充适配器
			String result_code,  msg;
			boolean isLastPage = false;
			if (result != null) {
				try {
					result_code = result.getString("status");
					msg = result.getString("msg");
					// Status "2" only hides the footer text; the checks below still run.
					if (result_code.equals("2")) {
						tvMore.setVisibility(View.INVISIBLE);
					}
					if (result_code.equals("1")) {
						List<OrderCenterBean> mbList=OrderCenterBean.constractList(result.getJSONArray("data"));
						if (mbList != null && mbList.size() > 0) {// 如果ListView一项都没有，就不再加载
							int count = mbList.size();
							if (count < 0) {
								tvMore.setText("亲，没有找到对应的优惠商家哦！");
							}
							// Only a refresh clears the list. For example, a refresh clears the
							// list, adds 10 orders and leaves first at 10, while a scroll load
							// appends to the end.
							if (isReflush && first == 0) {// 判断是否加载和刷新,如果是刷新就清空列表
								orderCenterBeans.clear();
								isReflush = false;
							}
							orderCenterBeans.addAll(mbList);// 加载数据到orderCenterBeans

							orderAdapter.notifyDataSetChanged();
							// first grows by 10 whatever the page size, so a page of 7 also moves
							// it from 0 to 10.
							first += 10;
						} else {
							// An empty or unparsable page ends paging.
							isLastPage = true;
						}
						if (isLastPage) {// 如果到最后一页了
							progressBar.setVisibility(View.GONE);
							tvMore.setText(R.string.load_done);
							isLoadDone = true;// 将isLoadDone设为true，设置其不可以进行加载
							tvMore.setVisibility(View.INVISIBLE);
						} else {
							// A short list also ends paging. If the first page holds 7 orders,
							// isLoadDone becomes true. A second page of 5 after 10 orders gives 15
							// items, so one more scroll fetches an empty page before paging stops.
							if (orderCenterBeans.size() <= 0) {
								tvMore.setText("亲，没有找到对应的优惠商家哦！");
							} else if (orderCenterBeans.size() < 10) {
								progressBar.setVisibility(View.GONE);
								tvMore.setText(R.string.load_done);
								isLoadDone = true;// 将isLoadDone设为true，设置其不可以进行加载
								tvMore.setVisibility(View.INVISIBLE);
							} else {
								progressBar.setVisibility(View.GONE);
								tvMore.setText("");
							}
						}
					} else if (result_code.equals("0")) {
						tvMore.setVisibility(View.INVISIBLE);
						Toast.makeText(OrderHistoryActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					MobclickAgent.reportError(OrderHistoryActivity.this,
							StringUtil.getExceptionInfo(e));
				}
			}
			// isLoad is cleared on every path, including a null result or a caught parse error, so
			// later loads can start.
			isLoad = false;
			// A refresh that was queued during this load resets the paging state the same way
			// onRefresh does and then starts immediately.
			if (isRefreshPending) {
				isRefreshPending = false;
				isReflush = true;
				first = 0;
				isLoadDone = false;
				new LoadOrderTask().execute();
			}
		}
	}

	/**
	 * Pause and resume are paired so the analytics library can track this screen's session.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
