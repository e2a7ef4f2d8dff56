/*
 * Shows one order's details to a driver and lets the driver report arrival and phone the people on
 * the order. Whenever the activity is created, the fragment resumes or it is shown again, the
 * order is fetched by `order_id`. A successful response is parsed into `orderCenterBean`, and then
 * `checkOrderStatus`, `showServiceTypeView` and `setValues` run in that order to set button,
 * section and text state on views looked up in the host activity. For blank or index-"1" service
 * types, `showServiceTypeView` also loads a member list into a static list that backs a
 * pull-to-refresh list. The arrive button posts the stored location; on success it switches the
 * host's fragment, saves the order id and starts a location-upload service. `setOrder_id` must be
 * called before the fragment's activity is created, or the first fetch sends nothing.
 */
package com.zenvedex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenvedex.activity.MyCurrentOrderInfoActivity;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_OrderFrom;
import com.zenvedex.enums.Enum_PayMode;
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
 * Implements `View.OnClickListener` so that the arrive button and the five phone buttons all route
 * through the single `onClick` switch at the end of the class.
 */
public class Fragment_mycurrentorder_info extends Fragment implements View.OnClickListener{

	public static final String TAG = "Fragment_mycurrentorder_info";
	/**
	 * A host activity that implements this interface is captured in `onAttach` and released in
	 * `onDetach`. Within this class, `process` is not called.
	 */
	public interface Fragment_MyCurrentOrder_Info_Interface{
		public void process(String args);
	};
	
	/**
	 * Non-null only while attached to a host that implements the interface; stays null for any
	 * other host.
	 */
	private Fragment_MyCurrentOrder_Info_Interface listterner;
	private TextView taxifare;
	private TextView taxifare_name;
	private TextView tv_taxifare_add;
	/** 区分调度订单和快揽调度订单--服务内容*/
	TextView tv_distance1,tv_distance2;
	/** 区分调度订单和快揽调度订单--费用*/
	TextView tv_pay,tv_payname,tv_pay_mode;
	/** 区分调度订单和快揽调度订单--订单编号*/
	TextView tv_order_sn;
	/** 区分调度订单和快揽调度订单--订单来源*/
	TextView tv_order_from;
	/** 区分调度订单和快揽调度订单--服务类型*/
	TextView tv_servicetype;
	/** 区分调度订单和快揽调度订单--调度订单*/
	LinearLayout ll_order_info_dj;
	TextView tv_subcribe_time1,tv_departure_place1,tv_customerphone1,tv_customername1,tv_parentphone1,tv_parentname1,tv_mobile1,tv_consignee1;
	ImageButton ib_customerphone1,ib_parentphone1,ib_mobile1;
	LinearLayout ll_members;
	PullToRefreshListView pullToRefresh;
	/** 区分调度订单和快揽调度订单--快揽订单*/
	LinearLayout ll_order_info_ks;
	LinearLayout ll_consigneephone;
	LinearLayout ll_consigneename;
	TextView tv_subcribe_time;
	TextView tv_customerphone_name,tv_customerphone;
	TextView tv_customername_name,tv_customername;
	TextView tv_departure_place_name,tv_departure_place;
	TextView tv_consigneephone;
	TextView tv_consigneename;
	TextView tv_arrive_place_name,tv_arrive_place;
	ImageButton ib_customerphone,ib_consigneephone;
	LinearLayout ll_servicecontent;
	TextView tv_servicecontent;
	Button bt_arrive;
	private TextView tv_tip_add;
	/**
	 * An empty id makes `driverOrderDetailService` and `driverMembersService` send nothing, so the
	 * id has to be set before the fetches run.
	 */
	private String order_id="";
	/**
	 * The last order parsed from the detail response. It is null until the first successful parse,
	 * and every view-updating method and `onClick` checks it before use.
	 */
	private OrderCenterBean orderCenterBean=null;
	/**
	 * Limits the automatic detail retry to one per run of failures; it is reset to false when a
	 * response with status "1" arrives.
	 */
	private boolean detailRetried=false;
	/**
	 * A progress dialog that is created lazily the first time the arrive request starts and then
	 * reused. Every response handler dismisses it whenever it exists.
	 */
	DialogNoTextActivity notext1=null;
	/**
	 * Static, so it is shared by every instance of this fragment and outlives any one of them. It
	 * holds the raw member objects, read by key ("account", "name", "mobile"), and backs `adapter`
	 * directly.
	 */
	private static List<JSONObject> orderCenterBeans=new ArrayList<JSONObject>();
	public String getOrder_id() {
		return order_id;
	}

	/**
	 * 订单号
	 * @param order_id
	 */
	public void setOrder_id(String order_id) {
		// Only stores the id; nothing is fetched until a lifecycle callback or `refresh()` runs.
		this.order_id = order_id;
		Log.i(TAG, "setOrder_id"+order_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// Passing false for `attachToRoot` leaves attaching to the fragment manager. The views are
		// later found through `getActivity()`, so they must already be in the activity's hierarchy
		// when `onActivityCreated` runs.
		View rootView=inflater.inflate(R.layout.fragment_mycurrentorder_info, container,false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		// `setViews` must run first: `setListeners` and the response handlers dereference the
		// fields it assigns and would throw a `NullPointerException` otherwise.
		setViews();
		setListeners();
		// `onResume` also calls this fetch, so on first display two detail requests are sent, one
		// from here and one from `onResume`.
		driverOrderDetailService();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Reloads the order every time the fragment resumes, so changes made elsewhere appear when
		// the driver returns to this screen.
		driverOrderDetailService();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i(TAG, "onHiddenChanged:"+hidden);
		// Show/hide transactions do not trigger `onResume`, so the order is reloaded here when the
		// fragment becomes visible again.
		if(!hidden){
			driverOrderDetailService();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");
		// A host that does not implement the interface is accepted; the listener simply stays
		// null.
		if(activity instanceof Fragment_MyCurrentOrder_Info_Interface){
			listterner=(Fragment_MyCurrentOrder_Info_Interface) activity;
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "onDetach");
		listterner=null;
	}
	
	/**初始化控件*/
	private void setViews() {
		// Lookups go through the activity rather than the inflated root. `findViewById` returns
		// the first match in the whole activity hierarchy, so these ids must be unique there.
		taxifare=(TextView) getActivity().findViewById(R.id.tv_taxifare_pay);
		taxifare_name=(TextView) getActivity().findViewById(R.id.tv_taxifare_payname);
		tv_taxifare_add=(TextView) getActivity().findViewById(R.id.tv_taxifare_add);
		tv_distance1 = (TextView) getActivity().findViewById(R.id.tv_distance1);
		tv_distance2 = (TextView) getActivity().findViewById(R.id.tv_distance2);
		tv_pay = (TextView) getActivity().findViewById(R.id.tv_pay);
		tv_payname = (TextView) getActivity().findViewById(R.id.tv_payname);
		tv_pay_mode = (TextView) getActivity().findViewById(R.id.tv_pay_mode);
		tv_order_sn = (TextView) getActivity().findViewById(R.id.tv_order_sn);
		tv_order_from = (TextView) getActivity().findViewById(R.id.tv_order_from);
		tv_servicetype = (TextView) getActivity().findViewById(R.id.tv_servicetype);
		ll_order_info_dj = (LinearLayout) getActivity().findViewById(R.id.ll_order_info_dj);
		tv_subcribe_time1 = (TextView) getActivity().findViewById(R.id.tv_subcribe_time1);
		tv_departure_place1 = (TextView) getActivity().findViewById(R.id.tv_departure_place1);
		tv_customerphone1 = (TextView) getActivity().findViewById(R.id.tv_customerphone1);
		tv_customername1 = (TextView) getActivity().findViewById(R.id.tv_customername1);
		tv_parentphone1 = (TextView) getActivity().findViewById(R.id.tv_parentphone1);
		tv_parentname1 = (TextView) getActivity().findViewById(R.id.tv_parentname1);
		tv_mobile1 = (TextView) getActivity().findViewById(R.id.tv_mobile1);
		tv_consignee1 = (TextView) getActivity().findViewById(R.id.tv_consignee1);
		ib_customerphone1 = (ImageButton) getActivity().findViewById(R.id.ib_customerphone1);
		ib_parentphone1 = (ImageButton) getActivity().findViewById(R.id.ib_parentphone1);
		ib_mobile1 = (ImageButton) getActivity().findViewById(R.id.ib_mobile1);
		ll_members = (LinearLayout) getActivity().findViewById(R.id.ll_members);
		pullToRefresh = (PullToRefreshListView) getActivity().findViewById(R.id.pullToRefresh);
		ll_order_info_ks = (LinearLayout) getActivity().findViewById(R.id.ll_order_info_ks);
		ll_consigneephone = (LinearLayout) getActivity().findViewById(R.id.ll_consigneephone);
		ll_consigneename = (LinearLayout) getActivity().findViewById(R.id.ll_consigneename);
		tv_subcribe_time = (TextView) getActivity().findViewById(R.id.tv_subcribe_time);
		tv_customerphone_name = (TextView) getActivity().findViewById(R.id.tv_customerphone_name);
		tv_customerphone = (TextView) getActivity().findViewById(R.id.tv_customerphone);
		tv_customername_name = (TextView) getActivity().findViewById(R.id.tv_customername_name);
		tv_customername = (TextView) getActivity().findViewById(R.id.tv_customername);
		tv_departure_place_name = (TextView) getActivity().findViewById(R.id.tv_departure_place_name);
		tv_departure_place = (TextView) getActivity().findViewById(R.id.tv_departure_place);
		tv_consigneephone = (TextView) getActivity().findViewById(R.id.tv_consigneephone);
		tv_consigneename = (TextView) getActivity().findViewById(R.id.tv_consigneename);
		tv_arrive_place_name = (TextView) getActivity().findViewById(R.id.tv_arrive_place_name);
		tv_arrive_place = (TextView) getActivity().findViewById(R.id.tv_arrive_place);
		ib_customerphone = (ImageButton) getActivity().findViewById(R.id.ib_customerphone);
		ib_consigneephone = (ImageButton) getActivity().findViewById(R.id.ib_consigneephone);
		ll_servicecontent = (LinearLayout) getActivity().findViewById(R.id.ll_servicecontent);
		tv_servicecontent = (TextView) getActivity().findViewById(R.id.tv_servicecontent);
		bt_arrive = (Button) getActivity().findViewById(R.id.bt_arrive);
		// The arrive button starts hidden; `checkArrive` and `checkOrderStatus` decide its
		// visibility once the order has loaded.
		bt_arrive.setVisibility(View.GONE);
		tv_tip_add=(TextView) getActivity().findViewById(R.id.tv_tip_add);
		// Attaches the adapter and refresh listener; `pullToRefresh` is assigned again inside that
		// method.
		initPullToRefresh();
	}
	/**
	 * 监听器
	 */
	private void setListeners() {
		// Every listener here is this fragment, so adding a button means adding both a line here
		// and a case in `onClick`.
		ib_customerphone1.setOnClickListener(this);
		ib_parentphone1.setOnClickListener(this);
		ib_mobile1.setOnClickListener(this);
		ib_customerphone.setOnClickListener(this);
		ib_consigneephone.setOnClickListener(this);
		bt_arrive.setOnClickListener(this);
	}
	/**设置值*/
	private void setValues() {
		// Fills in the distance, the fee text and the service labels, then shows one of two detail
		// sections depending on the service type index.
		if (orderCenterBean!=null) {
			LocInfo mLocInfo=SharedPrefUtil.getLocInfo(getActivity());
			// The distance line is written only when a stored location with a non-blank latitude
			// exists; otherwise the text view keeps whatever it held before.
			if (mLocInfo!=null&&!StringUtil.isBlank(mLocInfo.lat)) {
				// The order's `departure_y` is read as latitude and `departure_x` as longitude,
				// which matches the arrive request sending `lon` as the x value and `lat` as the y
				// value.
				LatLng driver_location=new LatLng(Double.parseDouble(mLocInfo.lat), Double.parseDouble(mLocInfo.lon));
				LatLng departure_location=new LatLng(Double.parseDouble(orderCenterBean.getDeparture_y()), Double.parseDouble(orderCenterBean.getDeparture_x()));
				double d1=DistanceUtil.getDistance(driver_location, departure_location);
				// `DistanceUtil.getDistance` returns metres, so it is divided by 1000 for the
				// kilometre label; for example, 2345 m is passed as 2.345 with one decimal
				// requested.
				tv_distance1.setText("距您 "+StringUtil.getDecimalFormat(d1/1000, 1)+"公里");
			}
			tv_distance2.setText("派送 "+orderCenterBean.getMileage()+"公里");
			// Builds the fee text. With a fee of 12 and a tip of 3, it becomes the two formatted
			// values joined by "+". With a fee of 0 and a tip of 3, only the tip appears, with no
			// "+". When both are zero, the text is empty.
			double pay_fee=Double.parseDouble(orderCenterBean.getPay_fee());
			double tip=Double.parseDouble(orderCenterBean.getTip());
			String strPay_fee="";
			if (pay_fee>0) {
				strPay_fee+=StringUtil.getDecimalFormat(pay_fee, 2);
			}
			if (tip>0) {
				if (!StringUtil.isBlank(strPay_fee)) {
					strPay_fee+="+";
				}
				strPay_fee+=StringUtil.getDecimalFormat(tip, 2);
				// `tv_payname` is only ever made visible here, never hidden, so it keeps that
				// state for later orders shown in the same view.
				tv_payname.setVisibility(View.VISIBLE);
			} 
			//费用
			if("1".equals(orderCenterBean.getServicetype())){
				//代驾
				tv_taxifare_add.setVisibility(View.VISIBLE);
				taxifare.setText(orderCenterBean.getTaxifare());
				// For raw service type "1", the joined text is replaced by a single sum; fee 12
				// plus tip 3 gives one formatted 15.
				strPay_fee=StringUtil.getDecimalFormat(tip+pay_fee, 2);
			}else if("2".equals(orderCenterBean.getServicetype())){
				//快揽
				taxifare.setVisibility(View.GONE);
				taxifare_name.setVisibility(View.GONE);
			}
			// `tv_tip_add` is shown for every loaded order, whatever its type or tip.
			tv_tip_add.setVisibility(View.VISIBLE);
			tv_pay.setText(strPay_fee);
			tv_pay_mode.setText("("+Enum_PayMode.getName(orderCenterBean.getPay_mode())+")");
			tv_order_sn.setText(orderCenterBean.getOrder_sn());
			tv_order_from.setText(Enum_OrderFrom.getName(orderCenterBean.getOrder_from()));
			tv_servicetype.setText(Enum_ServiceType.getName(orderCenterBean.getServicetype()));
			// A non-blank `issendorbuy` of "1" or "2" overrides the label taken from
			// `Enum_ServiceType`; other values keep that label.
			if(!StringUtil.isBlank(orderCenterBean.getIssendorbuy())){
				if(orderCenterBean.getIssendorbuy().equals("1")){
					tv_servicetype.setText("帮我送");
				}else if(orderCenterBean.getIssendorbuy().equals("2")){
					tv_servicetype.setText("帮我买");
				}
			}
			//区分调度订单和快揽调度订单
			if (!StringUtil.isBlank(orderCenterBean.getServicetype())&&!Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("1")) {
				if(Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("2")){
					//快揽调度--快揽
					tv_distance2.setVisibility(View.VISIBLE);
					ll_order_info_dj.setVisibility(View.GONE);
					ll_members.setVisibility(View.GONE);
					ll_order_info_ks.setVisibility(View.VISIBLE);
					ll_servicecontent.setVisibility(View.VISIBLE);
					tv_pay_mode.setVisibility(View.VISIBLE);
					tv_subcribe_time.setText(StringUtil.getTimeString(orderCenterBean.getSubcribe_time()));
					tv_customerphone.setText(orderCenterBean.getCustomerphone());
					tv_customername.setText(orderCenterBean.getCustomername());
					tv_departure_place.setText(orderCenterBean.getDeparture_place());
					tv_consigneephone.setText(orderCenterBean.getConsigneephone());
					tv_consigneename.setText(orderCenterBean.getConsigneename());
					tv_arrive_place.setText(orderCenterBean.getArrive_place());
					tv_servicecontent.setText(orderCenterBean.getServicecontent());
					// The four field captions and the consignee rows depend on `issendorbuy`; any
					// value other than "1" or "2" leaves the captions set by the previous order or
					// the layout.
					if(!StringUtil.isBlank(orderCenterBean.getIssendorbuy())){
						if(orderCenterBean.getIssendorbuy().equals("1")){
							tv_customerphone_name.setText("取件电话：");
							tv_customername_name.setText("取件姓名：");
							tv_departure_place_name.setText("取件地址：");
							tv_arrive_place_name.setText("收件地址：");
							ll_consigneephone.setVisibility(View.VISIBLE);
							ll_consigneename.setVisibility(View.VISIBLE);
							ib_consigneephone.setVisibility(View.VISIBLE);
						}else if(orderCenterBean.getIssendorbuy().equals("2")){
							tv_customerphone_name.setText("客户电话：");
							tv_customername_name.setText("客户姓名：");
							tv_departure_place_name.setText("购物地址：");
							tv_arrive_place_name.setText("送达地址：");
							ll_consigneephone.setVisibility(View.GONE);
							ll_consigneename.setVisibility(View.GONE);
							ib_consigneephone.setVisibility(View.INVISIBLE);
						}
					}
				}
			}else {
				//调度订单--跑腿、代驾、洗车
				tv_distance2.setVisibility(View.GONE);
				ll_order_info_dj.setVisibility(View.VISIBLE);
				// Left INVISIBLE here; `showDriverMembers` changes it once the member request
				// started by `showServiceTypeView` returns.
				ll_members.setVisibility(View.INVISIBLE);
				ll_order_info_ks.setVisibility(View.GONE);
				ll_servicecontent.setVisibility(View.GONE);
				tv_pay_mode.setVisibility(View.INVISIBLE);
				tv_subcribe_time1.setText(StringUtil.getTimeString(orderCenterBean.getSubcribe_time()));
				tv_departure_place1.setText(orderCenterBean.getDeparture_place());
				tv_customerphone1.setText(orderCenterBean.getCustomerphone());
				tv_customername1.setText(orderCenterBean.getCustomername());
				tv_parentphone1.setText(orderCenterBean.getParent_mobile());
				tv_parentname1.setText(orderCenterBean.getParent_name());
				tv_mobile1.setText(orderCenterBean.getMobile());
				tv_consignee1.setText(orderCenterBean.getConsignee());
			}
		}
		
	}
	/**显示组员列表*/
	private void showDriverMembers() {
		// A non-empty member list shows the section and gives the list a fixed height of (count +
		// 1) × 50 dp, converted to pixels; 3 members give 200 dp.
		if (orderCenterBeans!=null&&orderCenterBeans.size()>0) {
			this.ll_members.setVisibility(View.VISIBLE);
			int height=(orderCenterBeans.size()+1)*50;
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, StringUtil.dip2px(getActivity(), height));
			pullToRefresh.setLayoutParams(params);
		}else {
			this.ll_members.setVisibility(View.GONE);
			if (orderCenterBean!=null) {
				// With no members, the section stays GONE unless the type is blank or index "1"
				// and the order is not its own parent (blank parent id or a different one). In
				// that case the section is INVISIBLE and the list height wraps its content.
				if (StringUtil.isBlank(orderCenterBean.getServicetype())||Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("1")) {
					//调度--跑腿、代驾、洗车
					if (StringUtil.isBlank(orderCenterBean.getParentorder_id())||!orderCenterBean.getParentorder_id().equals(orderCenterBean.getId())) {
						this.ll_members.setVisibility(View.INVISIBLE);
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						pullToRefresh.setLayoutParams(params);
					}
				}
			}
			
		}
	}
	/**
	 * Sets section visibility by service type index. For a blank type or index "1", it also
	 * chooses which phone button to show and starts a clearing member fetch, whose success handler
	 * calls `showDriverMembers`.
	 */
	private void showServiceTypeView() {
		if (orderCenterBean!=null) {
			if (!StringUtil.isBlank(orderCenterBean.getServicetype())&&!Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("1")) {
				if(Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("2")){
					//快揽--快揽
					this.ll_order_info_dj.setVisibility(View.GONE);
					this.ll_members.setVisibility(View.GONE);
					this.ll_order_info_ks.setVisibility(View.VISIBLE);
					this.ll_servicecontent.setVisibility(View.VISIBLE);
					this.tv_pay_mode.setVisibility(View.VISIBLE);
				}
			}else {
				//调度--跑腿、代驾、洗车
				this.ll_order_info_dj.setVisibility(View.VISIBLE);
				this.ll_members.setVisibility(View.INVISIBLE);
				// Both outcomes of this test leave `ll_members` INVISIBLE.
				if (!StringUtil.isBlank(orderCenterBean.getParentorder_id())&&orderCenterBean.getParentorder_id().equals(orderCenterBean.getId())) {
					
				}else {
					this.ll_members.setVisibility(View.INVISIBLE);
				}
				// An order with a parent id that is neither blank, nor the literal text "null",
				// nor equal to its own id gets the parent-phone button; every other order gets the
				// customer-phone button instead.
				if (!StringUtil.isBlank(orderCenterBean.getParentorder_id())&&!orderCenterBean.getParentorder_id().equals("null")&&!orderCenterBean.getId().equals(orderCenterBean.getParentorder_id())) {
					ib_parentphone1.setVisibility(View.VISIBLE);
					ib_customerphone1.setVisibility(View.GONE);
				}else {
					ib_parentphone1.setVisibility(View.GONE);
					ib_customerphone1.setVisibility(View.VISIBLE);
				}
				this.ll_order_info_ks.setVisibility(View.GONE);
				this.ll_servicecontent.setVisibility(View.GONE);
				this.tv_pay_mode.setVisibility(View.GONE);
				// Type 1 makes the request clear `orderCenterBeans` before reloading it.
				driverMembersService(1);
			}
			// An order whose parent id equals its own id is made VISIBLE here for any type. In the
			// detail handler, `setValues` runs right after and sets `ll_members` again for index
			// "1" and "2" orders, and `showDriverMembers` sets it once members arrive.
			if (!StringUtil.isBlank(orderCenterBean.getParentorder_id())&&orderCenterBean.getId().equals(orderCenterBean.getParentorder_id())) {
				this.ll_members.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * The arrive button is shown only when no arrival time is recorded; a null order also shows
	 * it.
	 */
	private void checkArrive(){
		if (orderCenterBean!=null&&!StringUtil.isBlank(orderCenterBean.getArr_departure_time())) {
			bt_arrive.setVisibility(View.GONE);
		}else {
			bt_arrive.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Runs `checkArrive` first, then hides the button for statuses "3", "4" and "5" even without
	 * an arrival time. For example, status "4" with a blank arrival time ends hidden, while "0" to
	 * "2" and unknown statuses keep `checkArrive`'s result.
	 */
	private void checkOrderStatus(){
		//到达是否显示
		checkArrive();
		//订单状态
		if(orderCenterBean!=null&&!StringUtil.isBlank(orderCenterBean.getStatus())){
			if(orderCenterBean.getStatus().equals("0")||orderCenterBean.getStatus().equals("1")||orderCenterBean.getStatus().equals("2")){
				//待支付或待接单、未确认
			}else if(orderCenterBean.getStatus().equals("3")){
				//已确认
				bt_arrive.setVisibility(View.GONE);
			}else if(orderCenterBean.getStatus().equals("4")){
				//服务中
				bt_arrive.setVisibility(View.GONE);
			}else if(orderCenterBean.getStatus().equals("5")){
				//完成
				bt_arrive.setVisibility(View.GONE);
			}
		}
	}
	/**刷新**/
	public void refresh(){
		// Public hook for the host to reload the order, for example after calling `setOrder_id` on
		// an already created fragment.
		driverOrderDetailService();
	}
	
	/**
	 * The argument is ignored; the member list is reloaded with clearing.
	 */
	public void OnReceived(String man) {
		this.driverMembersService(1);
	}
	
	/**
	 * Sends a GET with `order_id` and expects JSON with "status", "msg" and "data", where "data"
	 * maps onto `OrderCenterBean`. A blank id sends nothing.
	 */
	private void driverOrderDetailService() {
		if (!StringUtil.isBlank(order_id)) {
			RequestParams params=new RequestParams();
			params.put("order_id", order_id);
			ZenveDexHelper.get("Corebusiness/getOrderInfo", params, new AsyncHttpResponseHandler(){
				
			    @Override
			    public void onStart() {
			        super.onStart();
			    }

			    @Override
			    public void onSuccess(String content) {
			        super.onSuccess(content);
			        Log.i(TAG, "获取订单详情所有字段："+content);
			        // Responses that arrive after the activity is gone or finishing are dropped,
			        // since the handlers below need a live activity for views and toasts.
			        if (getActivity()==null||getActivity().isFinishing()) {
						//不处理
					}else {
						// Dismisses the progress dialog the arrive request may have opened; this
						// request never shows it itself.
						if (getActivity()!=null&&!getActivity().isFinishing()&&notext1!=null) {
			    			notext1.dismiss();
			    		}
						if (!StringUtil.isBlank(content)) {
							JSONObject jo=null;
							try {
								// If the whole content fails to parse, `jo` stays null and the
								// previous `orderCenterBean` is kept, so nothing below runs and
								// the screen is left unchanged.
								jo=JSON.parseObject(content);
								// The previous order is cleared first, so if parsing "data"
								// throws, the branch below is skipped.
								orderCenterBean=null;
								orderCenterBean=JSON.parseObject(jo.getString("data"),OrderCenterBean.class);
							} catch (Exception e) {
							}
							// The status test, the message toast and the retry all run only when a
							// bean was parsed from "data".
							if (jo!=null&&orderCenterBean!=null) {
								if (jo.getString("status").equals("1")) {
									detailRetried=false;
									// This order matters: `showServiceTypeView` sets section
									// visibility and starts the member fetch, then `setValues`
									// fills the text and sets some of the same visibilities again.
									checkOrderStatus();
									showServiceTypeView();
									setValues();
								}else {
									Toast.makeText(getActivity(), jo.getString("msg"), Toast.LENGTH_LONG).show();
									// A status other than "1" shows the message and sends the same
									// request again once; no further retry is sent until a
									// load succeeds.
									if (!detailRetried) {
										detailRetried=true;
										driverOrderDetailService();
									}
								}
							}
						}
					}
			    }
			    @Override    
			    public void onFailure(Throwable error, String content) {   
			    	super.onFailure(error, content);
			        Log.d(TAG,"onFailure()"+content); 
			        if (getActivity()==null||getActivity().isFinishing()) {
						//不处理
					}else {
						if (getActivity()!=null&&!getActivity().isFinishing()&&notext1!=null) {
			    			notext1.dismiss();
			    		}
						Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
						// A failed request is likewise sent again once, until a load succeeds.
						if (!detailRetried) {
							detailRetried=true;
							driverOrderDetailService();
						}
					}
			    }
			    
			});
		}
	}	
	/**服务--订单--3：派单到达*/
	private void orderArriveService() {
		// Needs a loaded order and a stored location; without a location it returns silently, with
		// no request and no message.
		if (getActivity()!=null&&orderCenterBean!=null) {
			LocInfo mLocInfo=SharedPrefUtil.getLocInfo(getActivity());
			if (mLocInfo==null) {
				return;
			}
			RequestParams params=new RequestParams();
			// Sends the service type as its enum index, the order id, the logged-in driver's id
			// and the stored longitude and latitude as `arr_departure_x` and `arr_departure_y`.
			params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
			params.put("order_id", order_id);
			params.put("driver_id", SharedPrefUtil.getLoginBean(getActivity()).getDriverId());
			params.put("arr_departure_x", mLocInfo.lon);
			params.put("arr_departure_y", mLocInfo.lat);
			ZenveDexHelper.get("Corebusiness/orderArrive", params, new AsyncHttpResponseHandler(){
				
			    @Override
			    public void onStart() {
			        super.onStart();
			        // Shows the shared progress dialog while the request runs, creating it once
			        // and not showing it twice.
			        if (getActivity()==null||getActivity().isFinishing()) {
						//不处理
					}else {
						if (notext1==null) {
			    			notext1=new DialogNoTextActivity(getActivity());
			    		}
			    		if (getActivity()!=null&&!getActivity().isFinishing()&&!notext1.isShowing()) {
			    			notext1.show();
			    		}
					}
			    }

			    @Override
			    public void onSuccess(String content) {
			        super.onSuccess(content);
			        Log.i(TAG, "司机到达："+content);
			        if (getActivity()==null||getActivity().isFinishing()) {
						//不处理
					}else {
						if (getActivity()!=null&&!getActivity().isFinishing()&&notext1!=null) {
			    			notext1.dismiss();
			    		}
						if (!StringUtil.isBlank(content)) {
							JSONObject jo=null;
							try {
								jo=JSON.parseObject(content);
							} catch (Exception e) {
							}
							if (jo!=null) {
								if (jo.getString("status").equals("1")) {
									// On status "1", the host activity, reached through its static
									// `instance`, switches to fragment 1. The order id is saved
									// under "currentorder_id" in the private "users" preferences,
									// and the upload service is started with the same id.
									MyCurrentOrderInfoActivity.instance.showFragment(1);
									SharedPreferences sp = getActivity().getSharedPreferences("users",Context.MODE_PRIVATE);
									// get editor
									SharedPreferences.Editor editor = sp.edit();
									// add string
									editor.putString("currentorder_id", order_id);
									// commit values
									editor.commit();
									// `setPackage` limits the action to this app's own package;
									// since Android 5.0, `startService` with a fully implicit
									// intent throws `IllegalArgumentException`.
									Intent ig=new Intent();
									ig.setAction("com.zenvedex.service.uploadloc");
									ig.setPackage(getActivity().getPackageName());
									ig.putExtra("order_id", order_id);
									getActivity().startService(ig);
								}else {
									Toast.makeText(getActivity(),jo.getString("msg"), Toast.LENGTH_LONG).show();
								}
							}
							
						}
					}
			    }
			    @Override    
			    public void onFailure(Throwable error, String content) {   
			    	super.onFailure(error, content);
			        Log.d(TAG,"onFailure()"+content); 
			        if (getActivity()==null||getActivity().isFinishing()) {
						//不处理
					}else {
						if (getActivity()!=null&&!getActivity().isFinishing()&&notext1!=null) {
			    			notext1.dismiss();
			    		}
						Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
					}
			    }
			    
			});
		}
	}
	/**
	 * Loads the driver's members for this order. `type` 1 clears the list first, while other
	 * values append; every caller shown passes 1. The response is parsed twice: into `UserBean`
	 * for status and msg, and as raw JSON for the "data" array.
	 */
	private void driverMembersService(final int type) {
		if(!StringUtil.isBlank(order_id)&&getActivity()!=null){
			RequestParams params=new RequestParams();
			params.put("driver_id", SharedPrefUtil.getLoginBean(getActivity()).getDriverId());
			params.put("order_id", order_id);
			ZenveDexHelper.get("Servicepersonnel/driverMembers", params, new AsyncHttpResponseHandler(){
				
			    @Override
			    public void onStart() {
			        super.onStart();
			        // Clearing and notifying as the request starts empties the visible list at
			        // once while the new data loads.
			        if (type == 1) {
						if (orderCenterBeans!=null&&orderCenterBeans.size() > 0) {
							orderCenterBeans.clear();
						}
					}
			        if (pullToRefresh != null) {
						// Ends any pull indicator as soon as the request starts; it is ended again
						// in each response handler.
						pullToRefresh.onRefreshComplete();
					}
			        if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
			    }

			    @Override
			    public void onSuccess(String content) {
			        super.onSuccess(content);
			        Log.i(TAG, "获取组员："+content);
			        if (getActivity()==null||getActivity().isFinishing()) {
						//不处理
					}else {
						if (pullToRefresh != null) {
							pullToRefresh.onRefreshComplete();
						}
						if (getActivity()!=null&&!getActivity().isFinishing()&&notext1!=null) {
			    			notext1.dismiss();
			    		}
						if (!StringUtil.isBlank(content)) {
							UserBean userBean=null;
							JSONArray ja=null;
							try {
								// If the content is not JSON, both stay null and the list is not
								// touched, but `showDriverMembers` below still runs and sizes the
								// section from the current list.
								userBean=JSON.parseObject(content, UserBean.class);
								ja=JSON.parseObject(content).getJSONArray("data");
							} catch (Exception e) {
							}
							if (userBean!=null) {
								String msg=userBean.getMsg();
								if (userBean.getStatus().equals("1")) {
									
									try {
										
										if(type==1){
											//下拉刷新--清除数据
											if(orderCenterBeans!=null&&orderCenterBeans.size()>0){
												orderCenterBeans.clear();
											}
										}else{
											//上拉加载--不清除数据
										}
										// When "data" is missing, `ja` is null and the call
										// throws; the surrounding catch swallows it, leaving the
										// list as cleared above.
										if(ja.size()>0){
											for(int i=0;i<ja.size();i++){
												JSONObject jo=ja.getJSONObject(i);
												orderCenterBeans.add(jo);
											}
										}
										if (pullToRefresh != null) {
											pullToRefresh.onRefreshComplete();
										}
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
									} catch (Exception e) {
									}
								}else {
									Log.e(TAG, "错误信息："+msg);
								}
							}
							
						}
						if (pullToRefresh != null) {
							pullToRefresh.onRefreshComplete();
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						
						// Runs after every live success, whatever the status, so section
						// visibility and list height always follow the list's final size.
						showDriverMembers();
					}
				}
			    
			    @Override    
			    public void onFailure(Throwable error, String content) {   
			        // On failure the list keeps the state `onStart` left it in, which is empty for
			        // type 1.
			        Log.d(TAG,"onFailure()"+content);
			        if (getActivity()==null||getActivity().isFinishing()) {
						//不处理
					}else {
						if (getActivity()!=null&&!getActivity().isFinishing()&&notext1!=null) {
			    			notext1.dismiss();
			    		}
						if (pullToRefresh != null) {
							pullToRefresh.onRefreshComplete();
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
			    }
			    
			});
		}
	}
	
	
	/**
	 * Reads the static list directly, so `getCount` tracks it immediately. The code calls
	 * `notifyDataSetChanged` after each change so the `ListView` matches the new count.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View view, ViewGroup group) {
			JSONObject jo = (JSONObject) getItem(position);
			ViewHolder viewHolder = null;
			Log.i(TAG, "getView "+position );
			// A new row is inflated only when no recycled view is offered; recycled rows reuse the
			// holder stored in their tag.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(getActivity(),R.layout.mian_indent_item, null);
				viewHolder.ll_member=(LinearLayout) view.findViewById(R.id.ll_member);
				viewHolder.tv_=(TextView) view.findViewById(R.id.tv_);
				viewHolder.tv_membername=(TextView) view.findViewById(R.id.tv_membername);
				viewHolder.tv_membermobile=(TextView) view.findViewById(R.id.tv_membermobile);
				viewHolder.ib_callmember=(ImageButton) view.findViewById(R.id.ib_callmember);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The call button is INVISIBLE rather than GONE for a blank mobile number, so the row
			// keeps its layout.
			if (StringUtil.isBlank(jo.getString("mobile"))) {
				viewHolder.ib_callmember.setVisibility(View.INVISIBLE);
			}else {
				viewHolder.ib_callmember.setVisibility(View.VISIBLE);
			}
			viewHolder.ib_callmember.setFocusable(true);
			viewHolder.ib_callmember.setFocusableInTouchMode(true);
			viewHolder.ib_callmember.setEnabled(true);
			// Missing keys give null from `getString`, and `TextView.setText(null)` shows an empty
			// field.
			viewHolder.tv_.setText(jo.getString("account"));
			viewHolder.tv_membername.setText(jo.getString("name"));
			viewHolder.tv_membermobile.setText(jo.getString("mobile"));
			return view;
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}
		@Override
		public Object getItem(int position) {
			return orderCenterBeans.get(position);
		}
		@Override
		public int getCount() {
			return orderCenterBeans.size();
		}
		class ViewHolder {
			private TextView tv_;
			private TextView tv_membername;
			private TextView tv_membermobile;
			private ImageButton ib_callmember;
			private LinearLayout ll_member;
		}
		
	};
	/**
	 * Mode BOTH enables both pull gestures, but only the pull-down handler does work; the pull-up
	 * handler is empty, so pulling up loads nothing more.
	 */
	private void initPullToRefresh(){
		//添加适配器
		pullToRefresh = (PullToRefreshListView)getActivity().findViewById(R.id.pullToRefresh);
		pullToRefresh.setAdapter(adapter);
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// A pull-down reloads members with clearing.
				driverMembersService(1);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

		});
		//点击某一行触发事件
		pullToRefresh.getRefreshableView().setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// `PullToRefreshListView` adds its loading header as the inner list's first
					// row, so taps are shifted by one (position 1 is member 0). The bounds check
					// discards taps on the header and footer.
					if (position-1>=0&&position-1<orderCenterBeans.size()) {
						JSONObject orderCenterBean=orderCenterBeans.get(position-1);
						if (StringUtil.isBlank(orderCenterBean.getString("mobile"))) {
							Toast.makeText(getActivity(), "电话为空,请重新选择", Toast.LENGTH_SHORT).show();
						}else {
							Intent intent = new Intent();
							// `ACTION_CALL` places the call straight away and requires the
							// `CALL_PHONE` permission, while `call()` uses `ACTION_DIAL`, which
							// only opens the dialer.
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:"+orderCenterBean.getString("mobile")));
							startActivity(intent);
						}
					}
					
				}
			}
		);
		init();
	}
	/**
	 * Sets the pull, release and refreshing labels for the start (pull-down) and end (pull-up)
	 * layouts. The later calls set the same proxies again, so the final refreshing text for both
	 * is the one set last.
	 */
	private void init() {
		ILoadingLayout startLabels = pullToRefresh
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

		pullToRefresh.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		pullToRefresh.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在加载...");

	}
	/**
	 * 拨打电话
	 * @param tel
	 */
	private void call(String tel){
		// Needs a loaded order and a non-blank number; otherwise it shows a toast. `ACTION_DIAL`
		// opens the dialer with the number filled in and does not place the call.
		if(orderCenterBean!=null&&!StringUtil.isBlank(tel)){
			Uri uri = Uri.parse("tel:" + tel);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		}else{
			Toast.makeText(getActivity(), "电话不能空", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks do nothing while detached or before the first order has loaded.
		if (getActivity()!=null&&orderCenterBean!=null){
			switch (v.getId()) {
			case R.id.bt_arrive:
				//订单--3：派单到达
				orderArriveService();
				break;
			case R.id.ib_customerphone:
				//客户电话
				call(orderCenterBean.getCustomerphone());
				break;
			case R.id.ib_consigneephone:
				//收货人电话
				call(orderCenterBean.getConsigneephone());
				break;
			case R.id.ib_customerphone1:
				//客户电话--调度
				call(orderCenterBean.getCustomerphone());
				break;
			case R.id.ib_parentphone1:
				//父订单电话--调度
				call(orderCenterBean.getParent_mobile());
				break;
			case R.id.ib_mobile1:
				//司机电话--调度
				call(orderCenterBean.getMobile());
				break;

			default:
				break;
			}
		}
	}

}
