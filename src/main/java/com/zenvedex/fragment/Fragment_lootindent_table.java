/*
 * Shows a pull-to-refresh list of orders a driver can grab, loads it page by page from the server,
 * and sends a grab request when a row's button is tapped. The anonymous adapter draws rows from
 * the static orderCenterBeans list, which LoadData refills or extends, GrabOrder trims on a
 * refused grab, and OnReceived edits from pushed JSON messages. onStart must run first: it reads
 * the driver id and stored location and binds the adapter and pull listeners to the list view.
 * Each change to the list is followed by notifyDataSetChanged so the rows are redrawn.
 */
package com.zenvedex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.activity.MyCurrentOrderInfoActivity;
import com.zenvedex.bean.LocInfo;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogLootIndentActivity;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Fragment_lootindent_table extends Fragment
{
  /**
   * Set to the host activity in each onStart and cleared in onDestroy; being static, it is shared
   * by every instance of this fragment.
   */
  private static Context ct;
  private static String TAG = "Fragment_lootindent_table";
  /**
   * Static, found in the activity's layout by initPullToRefresh and cleared in onDestroy, which is
   * why every network callback checks it for null before calling onRefreshComplete.
   */
  private static PullToRefreshListView pullToRefresh = null;
  /**
   * Static list that backs the adapter, so its rows outlive one fragment instance and are shared
   * by all of them. LoadData, GrabOrder and OnReceived all change it.
   */
  private static List<OrderCenterBean> orderCenterBeans = new ArrayList<>();
  private String driverid;
  private ListView lv;
  /**
   * Location read in onStart; its lat and lon strings are parsed as doubles in getView and sent as
   * grab_y and grab_x by GrabOrder.
   */
  private LocInfo mLocInfo;
  /**
   * Loading dialog shared by LoadData and GrabOrder, created lazily by whichever runs first, and
   * dismissed and dropped in onDestroy.
   */
  private DialogNoTextActivity notext1;
  /**
   * Dialog that shows the server's message when a grab is refused; a new one replaces it on each
   * refusal.
   */
  private DialogLootIndentActivity notext2 = null;
  /**
   * Page counter sent as the first parameter: LoadData(1) resets it to 0, LoadData(2) adds one,
   * and a failed LoadData(2) takes the step back.
   */
  private int first = 0;
  private int pagesize = 15;
  protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoader.getInstance();
  protected DisplayImageOptions displayImageOptions = ZenveDexApplication.getDisplayImageOptions();
  /**
   * Row adapter over the static orderCenterBeans list. getView picks one of two styles from the
   * order's service type index and sets the row height from the fields that end up shown.
   */
  BaseAdapter adapter = new BaseAdapter()
  {
    public View getView(int position, View convertView, ViewGroup parent)
    {
      OrderCenterBean orderCenterBean = (OrderCenterBean)getItem(position);
      ViewHolderKS viewHolder = null;
      if (convertView == null)
      {
        // A new row is inflated and its child views looked up once; the holder is kept as the
        // view's tag so recycled rows skip findViewById.
        viewHolder = new ViewHolderKS();

        convertView = View.inflate(Fragment_lootindent_table.this.getActivity(), R.layout.lootindent_itemks, null);
        viewHolder.ll_bg = ((LinearLayout)convertView.findViewById(R.id.ll_bg));
        viewHolder.tv_distance1 = ((TextView)convertView.findViewById(R.id.tv_distance1));
        viewHolder.TextView1 = ((TextView)convertView.findViewById(R.id.TextView1));
        viewHolder.tv_distance2name = ((TextView)convertView.findViewById(R.id.tv_distance2name));
        viewHolder.tv_distance2 = ((TextView)convertView.findViewById(R.id.tv_distance2));
        viewHolder.tv_order_sn = ((TextView)convertView.findViewById(R.id.tv_order_sn));
        viewHolder.tv_subcribe_time = ((TextView)convertView.findViewById(R.id.tv_subcribe_time));
        viewHolder.tv_departure_place_name = ((TextView)convertView.findViewById(R.id.tv_departure_place_name));
        viewHolder.tv_departure_place = ((TextView)convertView.findViewById(R.id.tv_departure_place));
        viewHolder.ll_arrive_place = ((LinearLayout)convertView.findViewById(R.id.ll_arrive_place));
        viewHolder.tv_arrive_place_name = ((TextView)convertView.findViewById(R.id.tv_arrive_place_name));
        viewHolder.tv_arrive_place = ((TextView)convertView.findViewById(R.id.tv_arrive_place));
        viewHolder.tv_driver_nums = ((TextView)convertView.findViewById(R.id.tv_driver_nums));
        viewHolder.ll_driver_nums = ((LinearLayout)convertView.findViewById(R.id.ll_driver_nums));
        viewHolder.ll_customer_name = ((LinearLayout)convertView.findViewById(R.id.ll_customer_name));
        viewHolder.tv_customer_name = ((TextView)convertView.findViewById(R.id.tv_customer_name));
        viewHolder.ib_lootbtn = ((ImageButton)convertView.findViewById(R.id.ib_lootbtn));
        viewHolder.ll_indent_no = ((LinearLayout)convertView.findViewById(R.id.ll_indent_no));
        viewHolder.tv_indent_no = ((TextView)convertView.findViewById(R.id.tv_indent_no));
        convertView.setTag(viewHolder);
      }
      else{
        viewHolder = (ViewHolderKS)convertView.getTag();
      }

      // The button and its listener are reset on every call because a recycled view may last have
      // shown a different order; the new listener captures this row's bean.
      viewHolder.ib_lootbtn.setFocusable(true);
      viewHolder.ib_lootbtn.setEnabled(true);
      viewHolder.ib_lootbtn.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          Fragment_lootindent_table.this.GrabOrder(orderCenterBean.getId(), orderCenterBean);
        }
      });
      viewHolder.tv_order_sn.setText(orderCenterBean.getOrder_sn());

      viewHolder.tv_subcribe_time.setText(StringUtil.getTimeString(orderCenterBean.getSubcribe_time()));
      viewHolder.tv_departure_place.setText(orderCenterBean.getDeparture_place());

      viewHolder.tv_arrive_place.setText(orderCenterBean.getArrive_place());
      viewHolder.tv_driver_nums.setText(orderCenterBean.getDriver_num());

      viewHolder.tv_customer_name.setText(orderCenterBean.getCustomername());

      // Distance is shown only when the stored latitude and the order's departure coordinates are
      // all present. The departure y value is used as latitude and x as longitude. Above 100
      // metres the result is shown in kilometres: 2500 m is passed as 2.5 with precision 1 plus
      // 公里; otherwise whole metres plus 米 are shown.
      if ((!StringUtil.isBlank(Fragment_lootindent_table.this.mLocInfo.lat)) && (!StringUtil.isBlank(orderCenterBean.getDeparture_y())) && (!StringUtil.isBlank(orderCenterBean.getDeparture_x()))) {
        double distance = DistanceUtil.getDistance(new LatLng(Double.parseDouble(Fragment_lootindent_table.this.mLocInfo.lat), Double.parseDouble(Fragment_lootindent_table.this.mLocInfo.lon)), new LatLng(Double.parseDouble(orderCenterBean.getDeparture_y()), Double.parseDouble(orderCenterBean.getDeparture_x())));
        if (distance > 100.0D)
          viewHolder.tv_distance1.setText(StringUtil.getDecimalFormat(distance / 1000.0D, 1) + "公里");
        else {
          viewHolder.tv_distance1.setText(StringUtil.getDecimalFormat(distance, 0) + "米");
        }
      } else {
        viewHolder.tv_distance1.setText("");
      }

      // With a blank mileage tv_distance2 is not set here and keeps whatever text the view already
      // had.
      if (!StringUtil.isBlank(orderCenterBean.getMileage())) {
        double m = Double.parseDouble(orderCenterBean.getMileage());
        viewHolder.tv_distance2.setText(StringUtil.getDecimalFormat(m, 1) + "公里");
      }
      String tstr = "";
      double pay_fee = 0.0D; double tip = 0.0D;
      if (!StringUtil.isBlank(orderCenterBean.getPay_fee())) {
        pay_fee = Double.parseDouble(orderCenterBean.getPay_fee());
      }
      if (!StringUtil.isBlank(orderCenterBean.getTip())) {
        tip = Double.parseDouble(orderCenterBean.getTip());
      }
      if (pay_fee > 0.0D) {
        tstr = tstr + StringUtil.getDecimalFormat(pay_fee, 0);
      }
      if (tip > 0.0D) {
        tstr = tstr + "+" + StringUtil.getDecimalFormat(tip, 0) + "(小费)";
      }

      // Starting row heights in dp for the two styles. Each optional line that turns out empty
      // takes 28 dp off before dip2px converts the height to pixels.
      int ll_bg_ks = 200;
      int ll_bg_dj = 240;
      // Index "2" gets the backkuaisong style, and a blank type or index "1" gets the backdaijia
      // style. Any other index changes nothing in this block, so a recycled row keeps the style it
      // last had.
      if ((!StringUtil.isBlank(orderCenterBean.getServicetype())) && 
        (!Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("1"))) {
        if (Enum_ServiceType.getIndex(orderCenterBean.getServicetype()).equals("2")) {
          viewHolder.ll_bg.setBackgroundResource(R.drawable.backkuaisong);
          viewHolder.TextView1.setTextColor(Color.parseColor("#67C1FB"));
          viewHolder.tv_distance1.setTextColor(Color.parseColor("#67C1FB"));
          viewHolder.tv_distance2name.setTextColor(Color.parseColor("#67C1FB"));
          viewHolder.tv_distance2.setTextColor(Color.parseColor("#67C1FB"));
          viewHolder.tv_departure_place_name.setText("取件地址:");
          viewHolder.tv_arrive_place_name.setText("收件地址:");

          // Visibility values are the View constants: 8 is GONE, 4 is INVISIBLE and 0 is VISIBLE.
          viewHolder.ll_customer_name.setVisibility(8);
          viewHolder.tv_customer_name.setVisibility(4);
          viewHolder.ll_driver_nums.setVisibility(8);
          viewHolder.tv_driver_nums.setVisibility(4);
          viewHolder.tv_distance2name.setVisibility(0);
          viewHolder.tv_distance2.setVisibility(0);
          viewHolder.ll_indent_no.setVisibility(0);
          viewHolder.tv_indent_no.setVisibility(0);
          // The optional line is made visible first so a row recycled from one where it was hidden
          // shows again, then hidden only if this order leaves it empty.
          viewHolder.ll_arrive_place.setVisibility(0);
          if (TextUtils.isEmpty(viewHolder.tv_arrive_place.getText())) {
            ll_bg_ks -= 28;
            viewHolder.ll_arrive_place.setVisibility(8);
          }
          viewHolder.ll_indent_no.setVisibility(0);
          if (TextUtils.isEmpty(viewHolder.tv_indent_no.getText())) {
            ll_bg_ks -= 28;
            viewHolder.ll_indent_no.setVisibility(8);
          }
          // Width -1 is MATCH_PARENT. With both the arrive and indent lines empty the height is
          // 200 - 28 - 28 = 144 dp, which is 216 px at density 1.5.
          LinearLayout.LayoutParams lp1 = 
            new LinearLayout.LayoutParams(-1, Fragment_lootindent_table.dip2px(Fragment_lootindent_table.this.getActivity(), ll_bg_ks));
          viewHolder.ll_bg.setLayoutParams(lp1);
        }
      }
      else {
        viewHolder.ll_bg.setBackgroundResource(R.drawable.backdaijia);
        viewHolder.TextView1.setTextColor(Color.parseColor("#fdd11d"));
        viewHolder.tv_distance1.setTextColor(Color.parseColor("#fdd11d"));
        viewHolder.tv_distance2name.setTextColor(Color.parseColor("#fdd11d"));
        viewHolder.tv_distance2.setTextColor(Color.parseColor("#fdd11d"));
        viewHolder.tv_departure_place_name.setText("预约地址:");
        viewHolder.tv_arrive_place_name.setText("到达地址:");

        // This branch shows customer name and driver count and hides the indent number and second
        // distance. Each of the arrive, driver-count and customer lines that is empty removes 28
        // dp, so the height ranges from 240 dp down to 156 dp.
        viewHolder.ll_customer_name.setVisibility(0);
        viewHolder.tv_customer_name.setVisibility(0);
        viewHolder.tv_distance2name.setVisibility(4);
        viewHolder.tv_distance2.setVisibility(4);
        viewHolder.ll_driver_nums.setVisibility(0);
        viewHolder.tv_driver_nums.setVisibility(0);
        viewHolder.ll_indent_no.setVisibility(8);
        viewHolder.tv_indent_no.setVisibility(4);
        viewHolder.ll_arrive_place.setVisibility(0);
        if (TextUtils.isEmpty(viewHolder.tv_arrive_place.getText())) {
          ll_bg_dj -= 28;
          viewHolder.ll_arrive_place.setVisibility(8);
        }
        viewHolder.ll_driver_nums.setVisibility(0);
        if (TextUtils.isEmpty(viewHolder.tv_driver_nums.getText())) {
          ll_bg_dj -= 28;
          viewHolder.ll_driver_nums.setVisibility(8);
        }
        viewHolder.ll_customer_name.setVisibility(0);
        if (TextUtils.isEmpty(viewHolder.tv_customer_name.getText())) {
          ll_bg_dj -= 28;
          viewHolder.ll_customer_name.setVisibility(8);
        }
        LinearLayout.LayoutParams lp2 = 
          new LinearLayout.LayoutParams(-1, Fragment_lootindent_table.dip2px(Fragment_lootindent_table.this.getActivity(), ll_bg_dj));
        viewHolder.ll_bg.setLayoutParams(lp2);
      }

      return convertView;
    }

    // The row position doubles as its id; nothing stable per order is used.
    public long getItemId(int position)
    {
      return position;
    }

    public Object getItem(int position) {
      return Fragment_lootindent_table.orderCenterBeans.get(position);
    }

    public int getCount() {
      return Fragment_lootindent_table.orderCenterBeans.size();
    }

    // Holds the child views of one inflated lootindent_itemks row so they are looked up only once.
    class ViewHolderKS
    {
      private TextView tv_distance2name;
      private TextView tv_order_sn;
      private TextView tv_subcribe_time;
      private TextView tv_departure_place_name;
      private TextView tv_departure_place;
      private LinearLayout ll_arrive_place;
      private TextView tv_arrive_place_name;
      private TextView tv_arrive_place;
      private TextView tv_driver_nums;
      private LinearLayout ll_driver_nums;
      private LinearLayout ll_customer_name;
      private TextView tv_customer_name;
      private ImageButton ib_lootbtn;
      private TextView TextView1;
      private LinearLayout ll_bg;
      private TextView tv_distance1;
      private TextView tv_distance2;
      private LinearLayout ll_indent_no;
      private TextView tv_indent_no;

      ViewHolderKS()
      {
      }
    }

    class ViewHolder
    {
      private TextView tv_order_sn;
      private TextView tv_servicetype;
      private TextView tv_customer_name;
      private TextView tv_address;
      private TextView tv_driver_nums;
      private ImageButton ib_lootbtn;

      ViewHolder()
      {
      }

    }

  };

  private boolean isFirstIn = true;

  /**
   * Only inflates the layout; the list view itself is looked up from the activity in
   * initPullToRefresh.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_lootindent_table, container, false);

    return view; } 
  public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); }

  /**
   * Runs again on every start, so the driver id and location are re-read and the adapter and pull
   * listeners are bound again. No request is sent from here; rows arrive through LoadData from
   * onHiddenChanged or a pull, or through OnReceived.
   */
  public void onStart()
  {
    super.onStart();
    setViews();
    setListeners();
    ct = getActivity();
    this.driverid = SharedPrefUtil.getLoginBean(getActivity()).getDriverId();
    this.mLocInfo = SharedPrefUtil.getLocInfo(getActivity());
    initPullToRefresh();
  }
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
  }

  /**
   * Reloads the first page each time the fragment becomes visible; hiding it does nothing.
   */
  public void onHiddenChanged(boolean hidden)
  {
    super.onHiddenChanged(hidden);
    Log.i(TAG, "onHiddenChanged:" + hidden);
    if (!hidden)
      LoadData(1);
  }

  /**
   * Dismisses both dialogs and clears the static context and list-view references. Callbacks that
   * arrive later see a null pullToRefresh and skip onRefreshComplete.
   */
  public void onDestroy()
  {
    super.onDestroy();
    if (this.notext1 != null) {
      this.notext1.dismiss();
      this.notext1 = null;
    }
    if (this.notext2 != null) {
      this.notext2.dismiss();
      this.notext2 = null;
    }
    ct = null;
    pullToRefresh = null;
  }

  /**
   * Returns the activity stored at the latest onStart, or null before the first one or after
   * onDestroy.
   */
  public static Context getCt() {
    return ct;
  }

  private void setViews()
  {
  }

  private void setListeners()
  {
  }

  /**
   * Requests one page of grabbable orders. Type 1 restarts from page 0, and when the request
   * succeeds the rows are replaced. Type 2 asks for the next page and appends its rows. Any other
   * type keeps the current page counter.
   */
  private void LoadData(final int type)
  {
    if (this.notext1 == null) {
      this.notext1 = new DialogNoTextActivity(getActivity());
    }
    this.notext1.show();
    if (type == 1)
      this.first = 0;
    else if (type == 2) {
      this.first += 1;
    }
    // The driver id is read again from stored login data rather than trusting the value from
    // onStart.
    this.driverid = SharedPrefUtil.getLoginBean(getActivity()).getDriverId();
    RequestParams params = new RequestParams();
    params.put("driver_id", this.driverid);
    params.put("first", this.first + "");
    params.put("pagesize", this.pagesize + "");
    ZenveDexHelper.get("Servicepersonnel/driverGrabOrderList", params, new AsyncHttpResponseHandler()
    {
      public void onSuccess(String result)
      {
        super.onSuccess(result);
        Log.i(Fragment_lootindent_table.TAG, "待抢单订单列表：" + result);
        // The pull indicator and loading dialog are closed before parsing so they end even when
        // the body is blank or not JSON.
        if (Fragment_lootindent_table.pullToRefresh != null) {
          Fragment_lootindent_table.pullToRefresh.onRefreshComplete();
        }
        if (Fragment_lootindent_table.this.notext1 != null) {
          Fragment_lootindent_table.this.notext1.dismiss();
        }

        if (!StringUtil.isBlank(result)) {
          UserBean userBean = null;
          JSONArray ja = null;
          try {
            // A parse failure is swallowed and leaves userBean or ja null. A null userBean skips
            // the list update; if only data is absent, ja is null, the size call throws inside the
            // later try, and the exception is logged.
            userBean = JSON.parseObject(result, UserBean.class);
            ja = JSON.parseObject(result).getJSONArray("data");
          } catch (Exception e) {
          }
          if (userBean != null) {
            String msg = userBean.getMsg();
            if (userBean.getStatus().equals("1")) {
              try {
                // The old rows are cleared only for a refresh whose status is "1", so a refused or
                // unreadable refresh keeps the rows already shown.
                if ((type == 1) && (Fragment_lootindent_table.orderCenterBeans != null) && (Fragment_lootindent_table.orderCenterBeans.size() > 0)) {
                  Fragment_lootindent_table.orderCenterBeans.clear();
                }
                if (ja.size() > 0) {
                  for (int i = 0; i < ja.size(); i++) {
                    JSONObject json = ja.getJSONObject(i);
                    OrderCenterBean orderCenterBean = JSON.parseObject(json.toJSONString(), OrderCenterBean.class);

                    // Orders without a departure x coordinate are dropped, so every loaded row has
                    // the value that the distance line needs.
                    if ((orderCenterBean != null) && (!StringUtil.isBlank(orderCenterBean.getDeparture_x())))
                      Fragment_lootindent_table.orderCenterBeans.add(orderCenterBean);
                  }
                }
              }
              catch (Exception e)
              {
                Log.i(Fragment_lootindent_table.TAG, e.toString());
              }
            } else {
              Log.e(Fragment_lootindent_table.TAG, "错误信息：" + msg);
              Toast.makeText(Fragment_lootindent_table.this.getActivity(), msg, Toast.LENGTH_LONG).show();
            }
          }
        }
        // Runs on every success response, including refused and unparsable ones, so the list
        // always reflects the current state of orderCenterBeans.
        if (Fragment_lootindent_table.this.adapter != null)
          Fragment_lootindent_table.this.adapter.notifyDataSetChanged();
      }

      public void onFailure(Throwable throwable, String errorMsg)
      {
        super.onFailure(throwable, errorMsg);
        Log.d(Fragment_lootindent_table.TAG, "onFailure()" + errorMsg);
        if (Fragment_lootindent_table.pullToRefresh != null)
          Fragment_lootindent_table.pullToRefresh.onRefreshComplete();
        if (Fragment_lootindent_table.this.notext1 != null)
          Fragment_lootindent_table.this.notext1.dismiss();
        // Undoes the page step taken for type 2, so the next pull-up asks for the same page again.
        if (type == 2)
          Fragment_lootindent_table.this.first -= 1;
      }
    });
  }

  /**
   * The list view is found through the activity, not this fragment's view. Mode BOTH enables both
   * pull-down (refresh, LoadData(1)) and pull-up (next page, LoadData(2)).
   */
  private void initPullToRefresh()
  {
    pullToRefresh = (PullToRefreshListView)getActivity().findViewById(R.id.pullToRefresh);
    pullToRefresh.setAdapter(this.adapter);

    pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);

    pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
    {
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
      {
        Fragment_lootindent_table.this.LoadData(1);
        // LoadData is asynchronous, so this redraw shows the list before the response arrives.
        // The response handler notifies again with the new rows.
        Fragment_lootindent_table.this.adapter.notifyDataSetChanged();
      }

      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        Fragment_lootindent_table.this.LoadData(2);

        Fragment_lootindent_table.this.adapter.notifyDataSetChanged();
      }
    });
    init();
  }

  /**
   * Sets the header (start) and footer (end) pull labels. The later proxy calls set the pull and
   * release labels again and replace the refreshing label 正在载入... with 正在加载..., so the latter is
   * the one shown.
   */
  private void init() {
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

  /**
   * Asks the server to assign order_id to this driver, sending the service type index and the
   * current location as grab_x (lon) and grab_y (lat). On status "1" it opens
   * MyCurrentOrderInfoActivity and finishes the host activity. Otherwise it removes the order from
   * the list and shows the server's message.
   */
  private void GrabOrder(String order_id, final OrderCenterBean orderCenterBean)
  {
    RequestParams params = new RequestParams();
    params.put("servicetype", Enum_ServiceType.getIndex(orderCenterBean.getServicetype()));
    params.put("driver_id", this.driverid);
    params.put("order_id", order_id);
    params.put("grab_x", this.mLocInfo.lon);
    params.put("grab_y", this.mLocInfo.lat);
    ZenveDexHelper.get("Corebusiness/orderGrab", params, new AsyncHttpResponseHandler()
    {
      public void onStart()
      {
        super.onStart();
        // The loading dialog is shown only while the activity is not finishing.
        if (Fragment_lootindent_table.this.notext1 == null)
          Fragment_lootindent_table.this.notext1 = new DialogNoTextActivity(Fragment_lootindent_table.this.getActivity());
        if ((!Fragment_lootindent_table.this.getActivity().isFinishing()) && 
          (Fragment_lootindent_table.this.notext1 != null))
          Fragment_lootindent_table.this.notext1.show();
      }

      public void onSuccess(String result)
      {
        super.onSuccess(result);

        Log.i(Fragment_lootindent_table.TAG, "抢单：" + result);
        // Returns early when the fragment has lost its activity, since the steps below need it for
        // dialogs, toasts and the intent.
        if (Fragment_lootindent_table.this.getActivity() == null)
          return;
        if (Fragment_lootindent_table.pullToRefresh != null) {
          Fragment_lootindent_table.pullToRefresh.onRefreshComplete();
        }
        if ((!Fragment_lootindent_table.this.getActivity().isFinishing()) && 
          (Fragment_lootindent_table.this.notext1 != null)) {
          Fragment_lootindent_table.this.notext1.dismiss();
        }

        if (!StringUtil.isBlank(result)) {
          UserBean userBean = null;
          try {
            userBean = JSON.parseObject(result, UserBean.class);
          } catch (Exception e) {
          }
          if (userBean != null) {
            String msg = userBean.getMsg();
            if (userBean.getStatus().equals("1")) {
              Intent intent = new Intent(Fragment_lootindent_table.this.getActivity(), MyCurrentOrderInfoActivity.class);
              Fragment_lootindent_table.this.startActivity(intent);
              // The host activity is finished after the new one starts, so this list is not left
              // behind it.
              Fragment_lootindent_table.this.getActivity().finish();
            } else {
              Log.e(Fragment_lootindent_table.TAG, "错误信息：" + msg);
              Toast.makeText(Fragment_lootindent_table.this.getActivity(), msg, Toast.LENGTH_LONG).show();
              try
              {
                // The tapped bean is removed from the list, matched by contains and remove through
                // the bean's equals. Any exception here is swallowed so the message dialog below
                // is still shown.
                if ((Fragment_lootindent_table.orderCenterBeans != null) && (Fragment_lootindent_table.orderCenterBeans.size() > 0) && (Fragment_lootindent_table.orderCenterBeans.contains(orderCenterBean))) {
                  Fragment_lootindent_table.orderCenterBeans.remove(orderCenterBean);
                }
                Fragment_lootindent_table.this.adapter.notifyDataSetChanged();
              }
              catch (Exception ex) {
              }
              Fragment_lootindent_table.this.notext2 = new DialogLootIndentActivity(Fragment_lootindent_table.this.getActivity(), msg);
              if ((!Fragment_lootindent_table.this.getActivity().isFinishing()) && 
                (Fragment_lootindent_table.this.notext2 != null))
                Fragment_lootindent_table.this.notext2.show();
            }
          }
        }
      }
      // Ends the pull indicator and loading dialog and toasts the error text; the list is left
      // unchanged.
      public void onFailure(Throwable throwable, String errorMsg) {
        super.onFailure(throwable, errorMsg);
        if (Fragment_lootindent_table.this.getActivity() == null)
          return;
        Log.d(Fragment_lootindent_table.TAG, "onFailure()" + errorMsg);
        if (Fragment_lootindent_table.pullToRefresh != null)
          Fragment_lootindent_table.pullToRefresh.onRefreshComplete();
        if ((!Fragment_lootindent_table.this.getActivity().isFinishing()) && 
          (Fragment_lootindent_table.this.notext1 != null)) {
          Fragment_lootindent_table.this.notext1.dismiss();
        }

        Toast.makeText(Fragment_lootindent_table.this.getActivity(), errorMsg, Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * Applies a pushed JSON message to the list. Type GrabOrder inserts the data object as a new
   * first row, without the departure check that LoadData applies. Type OrderRemove deletes the
   * first row whose id equals order_id. Any exception, including a message with no type, ends in a
   * toast of the exception text.
   */
  public void OnReceived(String message)
  {
    if (!StringUtil.isBlank(message)) {
      Log.d(TAG, "OnReceived()" + message);
      try {
        JSONObject jo = JSON.parseObject(message);
        String type = jo.getString("type");
        if (type.equals("GrabOrder")) {
          jo.getString("count");
          JSONObject data = jo.getJSONObject("data");
          OrderCenterBean orderbean = JSON.parseObject(data.toJSONString(), OrderCenterBean.class);
          orderCenterBeans.add(0, orderbean);
          if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
        }
        else if (type.equals("OrderRemove")) {
          String order_id = jo.getString("order_id");
          Iterator<OrderCenterBean> it = orderCenterBeans.iterator();
          while (it.hasNext()) {
            OrderCenterBean orderbean = it.next();
            // The loop returns right after list.remove, which is done outside the iterator, so the
            // iterator is never advanced over the changed list. Only the first matching row is
            // removed.
            if (orderbean.getId().equals(order_id)) {
              orderCenterBeans.remove(orderbean);
              if (this.adapter != null)
                this.adapter.notifyDataSetChanged();
              return;
            }
          }
        }
      }
      catch (Exception e)
      {
        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
      }
    }
  }
  /**
   * Converts dp to pixels with the display density and adds 0.5 so the cast rounds to nearest: 156
   * dp at density 2.0 gives 312.5, cast to 312.
   */
  public static int dip2px(Context context, float dpValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int)(dpValue * scale + 0.5F);
  }
}
