/*
 * Shows the logged-in driver's unpaid orders in a pull-to-refresh list backed by one shared list,
 * orderCenterBeans. Every onResume and every pull-down calls LoadData(1), which resets the page
 * counter and replaces the list when the server reports success. A pull-up calls LoadData(2),
 * which advances the counter and appends rows. The request goes through ZenveDexHelper behind a
 * reused progress dialog; both callbacks end the refresh animation and dismiss that dialog before
 * the adapter is told to redraw. MyBaseAdapter renders each order's fees, addresses, audit state
 * and buttons, and taps open an order detail page, an exception report or a clearing screen.
 */
package com.zenvedex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.activity.pay.PayOrderPaymentActivity;
import com.zenvedex.activity.pay.PayOrderPaymentCustomerActivity;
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

public class UnpaidOrderListActivity extends BaseActivity{


	//上拉下拉刷新
	private PullToRefreshListView pullToRefresh = null;
	//日志分析
	private String TAG ="UnpaidOrderListActivity";


	/**
	 * Not assigned or read anywhere below; the list view in use is the one inside pullToRefresh.
	 */
	private ListView lv;
	/**
	 * Taken from the saved login in onCreate and sent as driver_id with every page request.
	 */
	private String driverid;

	/**
	 * The one list shared by the loader and the adapter. LoadData fills it and MyBaseAdapter reads
	 * it directly, so it must only be changed on the UI thread and followed by
	 * notifyDataSetChanged.
	 */
	private List<OrderCenterBean> orderCenterBeans =  new ArrayList<OrderCenterBean>();


	//上拉加载
	private int first = 0;
	/**
	 * Page size sent with each request. With first counted as a page index, the third pull-up
	 * sends first=3 and pagesize=15.
	 */
	private int pagesize = 15;
	/**
	 * Created in initPullToRefresh, so the null checks in the callbacks only matter if a response
	 * arrives before that runs.
	 */
	MyBaseAdapter adapter = null;

	//协助对话框
	private DialogNoTextActivity notext1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unpaidorderlist);



		Log.i(TAG, "onCreate");

		//获取登录信息
		UserBean  uB = SharedPrefUtil.getLoginBean(this);
		// Reads the driver id once, so a change of login while this screen lives is not picked up.
		driverid = uB.getDriverId();

		AndroidUtil.initHead(this,"未支付订单");

		// Must run before the first LoadData in onResume so that adapter and pullToRefresh exist
		// when the response arrives.
		initPullToRefresh();

	}
	private boolean isFirstIn = true;

	@Override
	public void onStart() {
		super.onStart();


		Log.i(TAG, "onStart");

		// The flag only switches off here and nothing else reads it.
		if (isFirstIn) {
			isFirstIn = false;

		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Reloads page one every time the screen comes back, for example after the driver returns
		// from a payment or report screen. On success the old rows are cleared first, so pages
		// loaded earlier by pull-up are dropped.
		LoadData(1);


	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i(TAG, "onDestroy");

		// Dismissing the dialog before the activity dies keeps Android from reporting a leaked
		// window; clearing the field means a later LoadData would build a new one.
		if (notext1 != null){
			notext1.dismiss();
			notext1= null;
		}


	}


	public void onClick(View v) {

		switch (v.getId()) {
			default :
				break;

		}
	}



	//加载数据
	private void LoadData(final int type){
		// The dialog is built once and reused by every load, so rapid pulls show the same dialog
		// rather than stacking new ones.
		if(notext1 == null){
			notext1 = new DialogNoTextActivity(UnpaidOrderListActivity.this);
		}
		notext1.show();

		// type 1 restarts at page 0 and type 2 asks for the next page; any other value resends the
		// current page.
		if (type==1) {
			first=0;
		}else if (type==2) {
			first=first+1;
		}

		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		params.put("first", first+"");
		params.put("pagesize", pagesize+"");


		ZenveDexHelper.get("Servicepersonnel/driverUnpaidOrder", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json) {

				if (pullToRefresh!=null) {
					pullToRefresh.onRefreshComplete();
				}


				//请求成功后
				Log.i(TAG, "未支付订单：" + json);

				if (notext1 != null){
					notext1.dismiss();
				}


				// A blank body changes nothing, but the refresh animation and dialog were already
				// ended above and the adapter still redraws below.
				if(StringUtil.isBlank(json)){
				}else{
					UserBean userBean = null;
					JSONArray ja = null;
					try {
						userBean = JSON.parseObject(json,UserBean.class);
						// Both parses read the same body: UserBean supplies the status and msg
						// fields, and the "data" array holds the orders. A parse error is
						// swallowed and leaves the value null, which skips the matching step
						// below.
						ja = JSON.parseObject(json).getJSONArray("data");
					} catch (Exception e) {
					}
					if(userBean != null ){
						String msg = userBean.getMsg();
						if(userBean.getStatus().equals("1")){
							// A successful type-1 load clears the list first, so a reload that
							// finds no unpaid orders leaves none shown; a failed reload leaves
							// the old rows in place.
							if (type == 1) {

								if(orderCenterBeans != null && orderCenterBeans.size()>0){
									orderCenterBeans.clear();
								}

							}
							// Each array element is re-serialized and mapped to OrderCenterBean,
							// then appended in server order after any rows already present.
							if(ja != null && ja.size() > 0){

								for (int i = 0; i < ja.size(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									OrderCenterBean ob =JSON.parseObject(jo.toJSONString(), OrderCenterBean.class);
									orderCenterBeans.add(ob);
								}
							}
						}else{
							Log.e(TAG, "错误信息："+msg);
							Toast.makeText(UnpaidOrderListActivity.this, msg, Toast.LENGTH_LONG).show();
						}
					}
				}
				// Redraw runs on every outcome, including errors, so a list cleared by pull-down
				// shows as empty when no rows come back.
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				super.onSuccess(json);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// The failure path mirrors onSuccess: end the pull animation and dismiss the
				// dialog so the screen is not left blocked, then show the server's text.
				if (pullToRefresh!=null) {
					pullToRefresh.onRefreshComplete();
				}

				if (notext1 != null){
					notext1.dismiss();
				}


				Toast.makeText(UnpaidOrderListActivity.this, content, Toast.LENGTH_LONG).show();
				Log.d(TAG, "onFailure()"+content);

				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initPullToRefresh(){
		pullToRefresh=(PullToRefreshListView)this.findViewById(R.id.pullToRefresh);



		adapter = new MyBaseAdapter();
		pullToRefresh.setAdapter(adapter);
		// BOTH enables the header and the footer, which map to onPullDownToRefresh and
		// onPullUpToRefresh below.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefresh.setOnRefreshListener(new  PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新为了防止重复加载数据，由first控制加载数据
				if(orderCenterBeans != null && orderCenterBeans.size() > 0 ){
					// The list is emptied at once, before the request returns, and the notify
					// below shows the empty list while loading; LoadData(1) clears again on
					// success.
					orderCenterBeans.clear();
				}
				LoadData(1);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadData(2);
				// The request is asynchronous, so this redraw shows the rows already held; new
				// rows appear when onSuccess notifies again.
				adapter.notifyDataSetChanged();
			}

		});

		//item-点击事件
		pullToRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent,View view ,int position,long id)
			{
				try{
					// The item comes from the list view's own adapter rather than from
					// orderCenterBeans by index. Any exception, such as a null bean, is swallowed
					// so a bad tap opens nothing.
					OrderCenterBean ob = (OrderCenterBean) ((Adapter) parent.getAdapter()).getItem(position);

					// ShowActivity receives a page address built from the order's id and order_sn,
					// plus a title.
					Intent intent = new Intent(UnpaidOrderListActivity.this,ShowActivity.class);
					intent.putExtra("showurl", "http://www.carservice.example/SynetroWechat/main/H5/orderinfo?order_id=" + ob.getId()+ "&order_sn=" + ob.getOrder_sn()+"&orderinfo_source=zenvedex");
					intent.putExtra("showtitle", "订单详情");
					startActivity(intent);
				}catch(Exception e){}
			}
		});



		//初始化
		init();
	}
	//初始化
	private void init(){
		// true,false addresses the pull-down header labels; false,true below addresses the pull-up
		// footer.
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		//创建一个公共Footer 文字信息处理
		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false,true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");



		// These later calls run after the label setup above, so the refreshing text finally shown
		// on both ends is the one set here.
		pullToRefresh.getLoadingLayoutProxy(false,true).setPullLabel("上拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(false,true).setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载...");

		pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
	}



	/**
	 * Adapter over orderCenterBeans. Item ids are simply positions. Rows are recycled through
	 * ViewHolder, so every view property set conditionally in getView is also set on the other
	 * branch or reset first.
	 */
	class MyBaseAdapter extends BaseAdapter{
		/**
		 * 48 hours in seconds: 60*60*48 = 172800, compared with a difference of Unix seconds in
		 * the report-button handler.
		 */
		int iHour48 = 60*60*48;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			final OrderCenterBean orderCenterBean =(OrderCenterBean)getItem(position);

			// First use of a row inflates indent_item and caches its child views in the tag;
			// recycled rows reuse the cached holder and skip the lookups.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(UnpaidOrderListActivity.this, R.layout.indent_item, null);

				viewHolder.tv_charge = (TextView) convertView.findViewById(R.id.tv_charge);
				viewHolder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
				viewHolder.tv_order_sn = (TextView) convertView.findViewById(R.id.tv_order_sn);
				viewHolder.tv_customer_phone = (TextView) convertView.findViewById(R.id.tv_customer_phone);
				viewHolder.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
				viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);


				viewHolder.ll_departure_place = (LinearLayout) convertView.findViewById(R.id.ll_departure_place);
				viewHolder.ll_arrive_place = (LinearLayout) convertView.findViewById(R.id.ll_arrive_place);
				viewHolder.tv_departure_place = (TextView) convertView.findViewById(R.id.tv_departure_place);
				viewHolder.tv_arrive_place = (TextView) convertView.findViewById(R.id.tv_arrive_place);

				viewHolder.tv_subcribe_time = (TextView) convertView.findViewById(R.id.tv_subcribe_time);
				viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);

				viewHolder.tv_servicetype = (TextView) convertView.findViewById(R.id.tv_servicetype);

				viewHolder.ib_status = (ImageButton) convertView.findViewById(R.id.ib_status);



				viewHolder.ll_remarks = (LinearLayout) convertView.findViewById(R.id.ll_remarks);
				viewHolder.tv_remarks = (TextView) convertView.findViewById(R.id.tv_remarks);


				//线形布局按钮
				viewHolder.ll_button  = (LinearLayout) convertView.findViewById(R.id.ll_button);
				viewHolder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
				viewHolder.btn_evalua = (Button) convertView.findViewById(R.id.btn_evalua);
				viewHolder.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);


				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}


			// Resets colour and button state left over from whatever order the recycled row showed
			// before; the audit block below only changes them for some orders.
			viewHolder.tv_charge.setTextColor(Color.BLACK);
			viewHolder.ib_status.setFocusable(true);
			viewHolder.ib_status.setFocusableInTouchMode(true);
			viewHolder.ib_status.setEnabled(true);


			// A new listener is attached on every getView so it captures this position's order,
			// not the one the recycled row held earlier.
			viewHolder.ib_status.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {
					long lNow = System.currentTimeMillis()/1000;

					if (!StringUtil.isBlank(orderCenterBean.getEnd_time())) {



						// Both times are seconds. Example: end_time 1000 and now 180000 give
						// 179000, above 172800, so the report is refused; a blank end_time skips
						// this check.
						if ( lNow - Long.parseLong(orderCenterBean.getEnd_time()) > iHour48) {
							Toast.makeText(UnpaidOrderListActivity.this, "此订单完成后已超过48小时，不能举报异常", Toast.LENGTH_SHORT).show();
							return;
						}
					}


					//能否再次上传异常
					if (Enum_OrderStatus.getIndex(orderCenterBean.getStatus()).equals("5") && (StringUtil.isBlank(orderCenterBean.getParentorder_id()) || !orderCenterBean.getId().equals(orderCenterBean.getParentorder_id()))) {
						Toast.makeText(UnpaidOrderListActivity.this, "已取消订单不能提交异常", Toast.LENGTH_SHORT).show();
						return;
					}



					String mobile = orderCenterBean.getMobile();
					// The report screen receives the order id, fee, raw status and parent id,
					// enough for it to repeat the checks above.
					Intent intent = new Intent(UnpaidOrderListActivity.this,ExceptionReportActivity.class);
					//order_id 订单序号
					intent.putExtra("order_id",orderCenterBean.getId());
					// 价格
					intent.putExtra("pay_fee",orderCenterBean.getPay_fee());
					intent.putExtra("status",orderCenterBean.getStatus());
					intent.putExtra("parentorder_id",orderCenterBean.getParentorder_id());
					startActivity(intent);


				}
			});



			String s_charge = "";
			s_charge += "收费: " + orderCenterBean.getPay_fee() + "\t";
			s_charge += "提成: " + orderCenterBean.getCompany_income() + "\t";
			s_charge += "异常补扣: " + orderCenterBean.getCompensationfee();
			String str_tip = "";
			String Stip = orderCenterBean.getTip();
			String Staxifare = orderCenterBean.getTaxifare();
			// Chooses the tip text from which of tip and taxi fare are set and non-zero. Example:
			// tip "5" with taxi fare "0" takes the second branch and shows the tip alone; both
			// non-zero gives both in one bracket; both blank or zero gives an empty string.
			// Non-numeric text would throw here.
			if (StringUtil.isBlank(Stip) || Double.parseDouble(Stip) == 0) {
				if (!StringUtil.isBlank(Staxifare) && Double.parseDouble(Staxifare) != 0) {
					str_tip += "【打车费: " + Staxifare + "】";

				}
			}else if (StringUtil.isBlank(Staxifare) || Double.parseDouble(Staxifare) == 0) {
				if (!StringUtil.isBlank(Stip) && Double.parseDouble(Stip) != 0) {
					str_tip += "【小费: " + Stip + "】";

				}
			}else {
				if( Double.parseDouble(Stip) != 0 && Double.parseDouble(Staxifare) != 0){

					str_tip +="【小费: "+ Stip + "\t";
					str_tip+="打车费: "+ Staxifare +"】";
				}
			}

			viewHolder.tv_charge.setText(s_charge);
			viewHolder.tv_tip.setText(str_tip);

			viewHolder.tv_order_sn.setText(orderCenterBean.getOrder_sn());
			viewHolder.tv_customer_phone.setText(orderCenterBean.getMobile());
			viewHolder.tv_address.setText(orderCenterBean.getDeparture_place());
			viewHolder.tv_subcribe_time.setText(orderCenterBean.getSubcribe_time());

			viewHolder.tv_status.setText(Enum_OrderStatus.getName(orderCenterBean.getStatus()));
			viewHolder.tv_departure_place.setText(orderCenterBean.getDeparture_place());
			viewHolder.tv_arrive_place.setText(orderCenterBean.getArrive_place());


			// A blank service type, or one whose index is "1", shows the single address row; any
			// other type shows separate departure and arrival rows. Both rows take
			// departure_place.
			if(!StringUtil.isBlank(orderCenterBean.getServicetype()) && !Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("1")){
				viewHolder.ll_address.setVisibility(View.GONE);
				viewHolder.ll_departure_place.setVisibility(View.VISIBLE);
				viewHolder.ll_arrive_place.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ll_address.setVisibility(View.VISIBLE);
				viewHolder.ll_departure_place.setVisibility(View.GONE);
				viewHolder.ll_arrive_place.setVisibility(View.GONE);
			}

			// With a blank service type the label is left unchanged, so a recycled row keeps the
			// previous order's text.
			if(!StringUtil.isBlank(orderCenterBean.getServicetype())){
				viewHolder.tv_servicetype.setText(Enum_ServiceType.getName(orderCenterBean.getServicetype()));
			}
			// Audit "0" hides the remarks row; any other value shows the audit remarks.
			if(orderCenterBean.getAudit().equals("0")){
				viewHolder.ll_remarks.setVisibility(View.GONE);
			}else{
				viewHolder.ll_remarks.setVisibility(View.VISIBLE);
				viewHolder.tv_remarks.setText(orderCenterBean.getAuditremarks());
			}

			try{
				// The default icon is set first so that recycled rows drop the icon of the order
				// shown before. Audit 1 and 2 get their own icon and fee colour and disable the
				// button. Otherwise a non-"0" error type disables it, and audit 0 shows the orange
				// icon. A failure here is swallowed so the rest of the row still binds.
				viewHolder.ib_status.setImageResource(R.drawable.information_error_logo);
				if ( orderCenterBean.getAudit().equals("1"))
					{

					viewHolder.ib_status.setImageResource(R.drawable.error_on_logo);
					viewHolder.tv_charge.setTextColor(Color.parseColor("#7CCD7C"));
					viewHolder.ib_status.setFocusable(false);
					viewHolder.ib_status.setFocusableInTouchMode(false);
					viewHolder.ib_status.setEnabled(false);
				}else if (orderCenterBean.getAudit().equals("2"))
				{
					viewHolder.ib_status.setImageResource(R.drawable.error_no_logo);
					viewHolder.tv_charge.setTextColor(Color.parseColor("#ff0000"));
					viewHolder.ib_status.setFocusable(false);
					viewHolder.ib_status.setFocusableInTouchMode(false);
					viewHolder.ib_status.setEnabled(false);
				}else if (!orderCenterBean.getOrder_errortype().equals("0")){
					viewHolder.ib_status.setFocusable(false);
					viewHolder.ib_status.setFocusableInTouchMode(false);
					viewHolder.ib_status.setEnabled(false);
					if(orderCenterBean.getAudit().equals("0")){
						viewHolder.ib_status.setImageResource(R.drawable.error_off_logo);
						viewHolder.tv_charge.setTextColor(Color.parseColor("#EE7942"));
					}else if (orderCenterBean.getAudit().equals("1")){
						viewHolder.ib_status.setImageResource(R.drawable.error_on_logo);
						viewHolder.tv_charge.setTextColor(Color.parseColor("#7CCD7C"));
					}else if (orderCenterBean.getAudit().equals("2")){
						viewHolder.ib_status.setImageResource(R.drawable.error_no_logo);
						viewHolder.tv_charge.setTextColor(Color.parseColor("#ff0000"));
					}
				}
			}catch(Exception ex){

			}


			viewHolder.ll_button.setVisibility(View.VISIBLE);

			//判断支付按钮是否显示
			if(Enum_OrderStatus.getIndex(orderCenterBean.getStatus()).equals("4") && !orderCenterBean.getIssettlement().equals("1")){
				viewHolder.btn_pay.setVisibility(View.VISIBLE);
				viewHolder.ll_button.setVisibility(View.VISIBLE);
			}else{
				viewHolder.btn_pay.setVisibility(View.GONE);
				viewHolder.ll_button.setVisibility(View.GONE);
			}


			// Cancel is hidden for status indexes 1, 3, 4 and 5 and shown for any other.
			if(Enum_OrderStatus.getIndex(orderCenterBean.getStatus()).equals("3") || Enum_OrderStatus.getIndex(orderCenterBean.getStatus()).equals("4") || Enum_OrderStatus.getIndex(orderCenterBean.getStatus()).equals("5") || Enum_OrderStatus.getIndex(orderCenterBean.getStatus()).equals("1")){
				viewHolder.btn_cancel.setVisibility(View.GONE);
			}else{
				viewHolder.btn_cancel.setVisibility(View.VISIBLE);
			}


			viewHolder.btn_pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The same rule as the button's visibility is checked again at tap time, so a
					// tap on a stale row gives a toast instead of a payment screen.
					if(Enum_OrderStatus.getIndex(orderCenterBean.getStatus()).equals("4") && !orderCenterBean.getIssettlement().equals("1")){
						Intent intent = new Intent();
						intent.setClass(UnpaidOrderListActivity.this,PaymentChannelActivity.class);

						if (orderCenterBean.getOrder_from().equals("2") || orderCenterBean.getOrder_from().equals("5")) {
							intent.setClass(UnpaidOrderListActivity.this, PayOrderPaymentActivity.class);
						}else {
							intent.setClass(UnpaidOrderListActivity.this, PayOrderPaymentCustomerActivity.class);

						}
						// This call replaces the classes chosen above, so the screen started is
						// OrderClearingActivity2, with the order id, service type, customer id and
						// order number as extras.
						intent.setClass(UnpaidOrderListActivity.this, OrderClearingActivity2.class);
						intent.putExtra("order_id", orderCenterBean.getId());
						intent.putExtra("servicetype", orderCenterBean.getServicetype());
						intent.putExtra("customer_id", orderCenterBean.getCustomer_id());
						intent.putExtra("order_sn", orderCenterBean.getOrder_sn());
						startActivity(intent);
					}else{
						Toast.makeText(UnpaidOrderListActivity.this, "订单暂时不能支付", Toast.LENGTH_SHORT).show();
					}


				}
			});




			return convertView;

		}

		/**
		 * Holds the views looked up once per inflated row, so getView binds recycled rows without
		 * repeating findViewById.
		 */
		class ViewHolder{
			private TextView tv_charge,tv_tip,tv_order_sn,tv_customer_phone,tv_address,tv_departure_place,tv_arrive_place,tv_subcribe_time,tv_status,tv_servicetype,tv_remarks;
			LinearLayout ll_address,ll_departure_place,ll_arrive_place;
			private Button btn_cancel,btn_evalua,btn_pay;
			private LinearLayout ll_button,ll_remarks;
			private ImageButton ib_status;
		}

	}











}
