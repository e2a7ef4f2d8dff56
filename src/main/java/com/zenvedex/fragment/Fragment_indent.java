/*
 * Shows a driver's past orders in a pull-to-refresh list, loaded page by page from the passOrder
 * endpoint. Lifecycle callbacks drive it: onActivityCreated reads the driver id from saved login
 * data, onStart wires the list, adapter and refresh listeners, and onResume or un-hiding reloads
 * from the first page. LoadData fills the shared orderCenterBeans list from the JSON reply, and
 * MyBaseAdapter renders that list, choosing per row which address rows, audit colours, icons and
 * buttons show. Row buttons and item taps pass the chosen order's fields to other activities as
 * Intent extras.
 */
package com.zenvedex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.zenvedex.activity.ExceptionReportActivity;
import com.zenvedex.activity.OrderClearingActivity2;
import com.zenvedex.activity.PaymentChannelActivity;
import com.zenvedex.activity.ShowActivity;
import com.zenvedex.activity.pay.PayOrderPaymentActivity;
import com.zenvedex.activity.pay.PayOrderPaymentCustomerActivity;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.enums.Enum_OrderStatus;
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

public class Fragment_indent extends Fragment {
    private String TAG = "Fragment_indent";
    private Activity mActivity;
    /**
     * Null until initPullToRefresh runs; the reply handlers test it before ending the refresh
     * animation.
     */
    private PullToRefreshListView pullToRefresh = null;
    private ListView lv;
    private View view;
    /**
     * Progress dialog created lazily by the first LoadData, shown for each request and dismissed
     * by either reply handler; onDestroy dismisses and drops it.
     */
    private DialogNoTextActivity notext1;
    /**
     * Sent as driver_id with every request; set in onActivityCreated, which runs before the first
     * load in onResume.
     */
    private String driverid;
    /**
     * Single backing list shared by LoadData, the pull-down listener and both adapters; a
     * successful type 1 load replaces its contents, a type 2 load appends to them.
     */
    private List<OrderCenterBean> orderCenterBeans = new ArrayList<OrderCenterBean>();
    /**
     * Page index sent as the first parameter: reset to 0 by a type 1 load and raised by one for
     * each type 2 load, so successive pull-ups request pages 1, 2, 3 and so on.
     */
    private int first = 0;
    /**
     * Rows requested per page, sent as the string "15".
     */
    private int pagesize = 15;
    TextView cancelTv;
    /**
     * Rebuilt on every onStart; the reply handlers notify whichever instance is current.
     */
    MyBaseAdapter adapter = null;
    private boolean isFirstIn = true;
    /**
     * Keeps the activity so getMyActivity still has one when getActivity() returns null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so getMyActivity returns null after detach, which makes LoadData skip its
        // request.
        mActivity = null;
    }

    /**
     * Prefers getActivity() and falls back to the activity stored in onAttach; returns null once
     * both are gone.
     */
    public Activity getMyActivity() {
        return getActivity() == null ? mActivity : getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i(TAG, "onCreateView");

        view = inflater.inflate(R.layout.fragment_indent, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
        // The saved login data supplies the driver id that every LoadData request needs.
        UserBean uB = SharedPrefUtil.getLoginBean(getMyActivity());
        driverid = uB.getDriverId();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");

        // Runs on each start, so the adapter and listeners are recreated every time; it comes
        // before onResume's load so the reply can end the refresh animation and notify the
        // adapter.
        initPullToRefresh();
        if(isFirstIn) {
            isFirstIn = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 0, replacing the rows already shown.
        if (getMyActivity() != null) {
            LoadData(1);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(TAG, "setUserVisibleHint" + isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "onHiddenChanged:" + hidden);
        // Being shown again after hidden also reloads from page 0.
        if (!hidden) {
            LoadData(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Dismissed here so the dialog does not stay on screen after the fragment is destroyed.
        if (notext1 != null) {
            notext1.dismiss();
            notext1 = null;
        }
    }

    public void onClick(View v) {
        int id = v.getId();
    }


    /**
     * 获取订单列表
     */
    private void LoadData(final int type) {
        // type 1 means a fresh load from page 0 and type 2 the next page; any other value keeps
        // first unchanged and requests the same page again. Nothing happens when no activity can
        // be reached.
        if (getMyActivity() != null) {
            if (notext1 == null) {
                notext1 = new DialogNoTextActivity(getMyActivity());
            }
            // Shown before the request; only the reply handlers hide it, so it stays up until
            // onSuccess or onFailure runs.
            notext1.show();
            if (type == 1) {
                first = 0;
            } else if (type == 2) {
                first = first + 1;
            }
            // All parameters go out as strings; after two pull-ups, for example, the request
            // carries first=2 and pagesize=15.
            RequestParams params = new RequestParams();
            params.put("driver_id", driverid);
            params.put("first", first + "");
            params.put("pagesize", pagesize + "");

            // Asynchronous GET; whatever the outcome, the handlers below end the pull animation,
            // hide the dialog and redraw the list.
            ZenveDexHelper.get("Servicepersonnel/passOrder", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String result) {
                            // Ends the pull animation before parsing, so a blank or unparsable
                            // reply still releases the list.
                            if (pullToRefresh != null)
                                pullToRefresh.onRefreshComplete();
                            Log.i(TAG, "历史订单：" + result);
                            if (notext1 != null)
                                notext1.dismiss();
                            if (!StringUtil.isBlank(result)) {
                                UserBean userBean = null;
                                JSONArray ja = null;
                                // The reply is parsed twice: once into UserBean for its status and
                                // msg, once as a raw object for the data array. A parse failure is
                                // swallowed, leaving userBean null so the list keeps its current
                                // rows.
                                try {
                                    userBean = JSON.parseObject(result, UserBean.class);
                                    ja = JSON.parseObject(result).getJSONArray("data");
                                } catch (Exception e) {
                                }
                                if (userBean != null) {
                                    String msg = userBean.getMsg();
                                    // Status "1" marks success; any other value shows the server's
                                    // msg as a long toast and leaves the list unchanged.
                                    if (userBean.getStatus().equals("1")) {
                                        // Old rows are dropped on a type 1 reply, even when it
                                        // carries no orders; a type 2 reply is appended to what
                                        // is shown.
                                        if (type == 1) {
                                            if (orderCenterBeans != null && orderCenterBeans.size() > 0) {
                                                orderCenterBeans.clear();
                                            }
                                        }
                                        // Each array element is serialised back to text and parsed
                                        // into an OrderCenterBean; a missing or empty array leaves
                                        // the list empty after a type 1 load and unchanged after a
                                        // type 2 load.
                                        if (ja != null && ja.size() > 0) {
                                            for (int i = 0; i < ja.size(); i++) {
                                                JSONObject jo = ja.getJSONObject(i);
                                                OrderCenterBean ob = JSON.parseObject(jo.toJSONString(),
                                                        OrderCenterBean.class);

                                                orderCenterBeans.add(ob);
                                            }

                                        }
                                    } else {
                                        Log.e(TAG, "错误信息：" + msg);
                                        if (getMyActivity() != null)
                                            Toast.makeText(getMyActivity(), msg, Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                            // Notified after every reply, blank ones included, so the view always
                            // reflects orderCenterBeans.
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            super.onSuccess(result);
                        }

                        @Override
                        public void onFailure(Throwable arg0, String arg1) {
                            // On a network or HTTP failure the list keeps its rows and arg1 is
                            // used as the toast text.
                            if (pullToRefresh != null)
                                pullToRefresh.onRefreshComplete();
                            if (notext1 != null)
                                notext1.dismiss();
                            if (getMyActivity() != null)
                                Toast.makeText(getMyActivity(), arg1, Toast.LENGTH_LONG).show();
                            Log.d(TAG, "onFailure()" + arg1);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }

                    });
        }
    }


    private void initPullToRefresh() {
        // Found through the activity's view tree rather than the inflated fragment view, so a view
        // with this id must be reachable from the activity when onStart runs.
        pullToRefresh = (PullToRefreshListView) getMyActivity().findViewById(R.id.pullToRefresh);
        adapter = new MyBaseAdapter();
        pullToRefresh.setAdapter(adapter);
        // BOTH enables the pull-down gesture (onPullDownToRefresh) and the pull-up gesture
        // (onPullUpToRefresh).
        pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);

        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing before the request empties the list at once; a successful LoadData(1)
                // reply would clear it again anyway.
                if (orderCenterBeans != null && orderCenterBeans.size() > 0) {
                    orderCenterBeans.clear();
                }
                LoadData(1);
                // Redraws right away, before the asynchronous reply arrives, so the emptied list
                // shows while loading.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Next page: LoadData raises first by one and the reply's rows are appended below
                // the current ones.
                LoadData(2);
                adapter.notifyDataSetChanged();
            }
        });

        pullToRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The item comes from the parent's adapter at the given position rather than
                    // from orderCenterBeans directly; any failure, such as a bad cast or index, is
                    // swallowed and the tap does nothing.
                    OrderCenterBean ob = (OrderCenterBean) ((Adapter) parent.getAdapter()).getItem(position);
                    // Opens ShowActivity with a page address that carries the order's id and
                    // serial number, plus a fixed title.
                    Intent intent = new Intent(getMyActivity(), ShowActivity.class);
                    intent.putExtra("showurl", "http://www.driverapp.example/Wechat/main/H5/orderinfo?order_id=" + ob.getId() + "&order_sn=" + ob.getOrder_sn() + "&orderinfo_source=driverapp");
                    intent.putExtra("showtitle", "订单详情");
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        // Label setup uses pullToRefresh, so it has to follow the lookup above.
        init();
    }

    private void init() {
        // (true, false) selects the pull-down header and (false, true) the pull-up footer; each
        // receives pull, refreshing and release labels.
        ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

        pullToRefresh.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
        pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
        pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
        pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
    }

    /**
     * Renders orderCenterBeans with indent_item rows and a ViewHolder cache; because rows are
     * recycled, every getView call sets colour, icon, visibility and listeners afresh.
     */
    class MyBaseAdapter extends BaseAdapter {
        /**
         * 48 hours in seconds (2*24*60*60 = 172800): the window after end_time in which an
         * exception can still be reported.
         */
        int iHour48 = 2 * 24 * 60 * 60;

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
            // Positions serve as ids, so ids shift whenever the list is cleared or appended to.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final OrderCenterBean orderCenterBean = (OrderCenterBean) getItem(position);
            ViewHolder viewHolder;

            // A new row inflates indent_item and stores its child views in a ViewHolder kept as
            // the view's tag; a recycled row reuses that holder, so each step below must set every
            // view it depends on.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getMyActivity(), R.layout.indent_item, null);
                viewHolder.tv_charge = (TextView) convertView.findViewById(R.id.tv_charge);
                viewHolder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
                viewHolder.tv_order_sn = (TextView) convertView
                        .findViewById(R.id.tv_order_sn);
                viewHolder.tv_customer_phone = (TextView) convertView
                        .findViewById(R.id.tv_customer_phone);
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
                viewHolder.ll_button = (LinearLayout) convertView.findViewById(R.id.ll_button);
                viewHolder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
                viewHolder.btn_evalua = (Button) convertView.findViewById(R.id.btn_evalua);
                viewHolder.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Reset to defaults before the audit branches, since a recycled row may still carry
            // another order's colour or disabled icon.
            viewHolder.tv_charge.setTextColor(Color.BLACK);

            viewHolder.ib_status.setFocusable(true);
            viewHolder.ib_status.setFocusableInTouchMode(true);
            viewHolder.ib_status.setEnabled(true);
            // A fresh listener on each bind captures this row's orderCenterBean, so taps act on
            // the order currently shown.
            viewHolder.ib_status.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // end_time is compared as epoch seconds; for example, with now at 1000200000
                    // and end_time at 1000000000 the gap is 200000, above 172800, so the report is
                    // refused. A blank end_time skips this check.
                    long lNow = System.currentTimeMillis() / 1000;
                    if (!StringUtil.isBlank(orderCenterBean.getEnd_time())
                            && lNow - Long.parseLong(orderCenterBean.getEnd_time()) > iHour48) {
                        Toast.makeText(getMyActivity(), "此订单完成后已超过48小时，不能举报异常", Toast.LENGTH_SHORT).show();
                    } else {
                        // An order whose status index is "5" may still be reported only when its
                        // id equals its parentorder_id; a blank or different parent id shows a
                        // toast and stops here.
                        if (Enum_OrderStatus.getIndex(orderCenterBean.getStatus()).equals("5")) {
                            if (StringUtil.isBlank(orderCenterBean.getParentorder_id())
                                    || !orderCenterBean.getId().equals(orderCenterBean.getParentorder_id())) {
                                Toast.makeText(getMyActivity(), "已取消订单不能提交异常", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                        String link_mobile = orderCenterBean.getMobile();
                        Intent intent = new Intent(getMyActivity(), ExceptionReportActivity.class);
                        intent.putExtra("order_id", orderCenterBean.getId());
                        intent.putExtra("pay_fee", orderCenterBean.getPay_fee());
                        intent.putExtra("status", orderCenterBean.getStatus());
                        intent.putExtra("parentorder_id", orderCenterBean.getParentorder_id());
                        startActivity(intent);
                    }
                }
            });

            // The charge line joins the pay fee, company income and compensation fee with tabs; a
            // null value prints as "null".
            String s_charge = "";
            s_charge = s_charge + "收费: " + orderCenterBean.getPay_fee() + "\t";
            s_charge = s_charge + "提成: " + orderCenterBean.getCompany_income() + "\t";
            s_charge = s_charge + "异常补扣: " + orderCenterBean.getCompensationfee();
            String str_tip = "";
            String Stip = orderCenterBean.getTip();
            String Staxifare = orderCenterBean.getTaxifare();
            // Tip line: tip and taxi fare both non-zero shows both in brackets; only the tip
            // non-zero shows the tip; a zero or blank tip with a non-zero fare reaches the final
            // else and shows the fare. Both zero or blank enter the middle branch but fail its
            // inner test, leaving an empty line. For example, tip "5" with fare "0" shows only the
            // tip.
            if (!StringUtil.isBlank(Stip) && Double.parseDouble(Stip) != 0
                    && !StringUtil.isBlank(Staxifare) && Double.parseDouble(Staxifare) != 0) {
                str_tip = str_tip + "【小费: " + Stip + "\t";
                str_tip = str_tip + "打车费: " + Staxifare + "】";
            } else if (!StringUtil.isBlank(Stip) && Double.parseDouble(Stip) != 0
                    || StringUtil.isBlank(Staxifare) || Double.parseDouble(Staxifare) == 0) {
                if (!StringUtil.isBlank(Stip) && Double.parseDouble(Stip) != 0
                        && (StringUtil.isBlank(Staxifare) || Double.parseDouble(Staxifare) == 0))
                    str_tip = str_tip + "【小费: " + Stip + "】";
            } else {
                str_tip = str_tip + "【打车费: " + Staxifare + "】";
            }

            viewHolder.tv_charge.setText(s_charge);
            viewHolder.tv_tip.setText(str_tip);
            viewHolder.tv_order_sn.setText(orderCenterBean.getOrder_sn());
            viewHolder.tv_customer_phone.setText(orderCenterBean.getMobile());
            viewHolder.tv_address.setText(orderCenterBean.getDeparture_place());
            viewHolder.tv_subcribe_time.setText(orderCenterBean.getSubcribe_time());
            viewHolder.tv_status.setText(Enum_OrderStatus.getName(orderCenterBean
                    .getStatus()));

            viewHolder.tv_departure_place.setText(orderCenterBean
                    .getDeparture_place());
            viewHolder.tv_arrive_place.setText(orderCenterBean.getArrive_place());

            // A blank service type or type index "1" shows the single address row; any other type
            // shows separate departure and arrival rows. All three texts are filled from the bean
            // in either case.
            if (StringUtil.isBlank(orderCenterBean.getServicetype())
                    || Enum_ServiceType.getIndex(
                    orderCenterBean.getServicetype()).equals("1")) {
                viewHolder.ll_address.setVisibility(View.VISIBLE);
                viewHolder.ll_departure_place.setVisibility(View.GONE);
                viewHolder.ll_arrive_place.setVisibility(View.GONE);
            } else {
                viewHolder.ll_address.setVisibility(View.GONE);
                viewHolder.ll_departure_place.setVisibility(View.VISIBLE);
                viewHolder.ll_arrive_place.setVisibility(View.VISIBLE);
            }

            // The service-type label is set only when the bean has a service type.
            if (!StringUtil.isBlank(orderCenterBean.getServicetype())) {

                viewHolder.tv_servicetype.setText(Enum_ServiceType
                        .getName(orderCenterBean.getServicetype()));
            }

            // Audit "0" hides the remarks row; any other audit value shows it with auditremarks.
            if (orderCenterBean.getAudit().equals("0")) {
                viewHolder.ll_remarks.setVisibility(View.GONE);
            } else {
                viewHolder.ll_remarks.setVisibility(View.VISIBLE);
                viewHolder.tv_remarks.setText(orderCenterBean.getAuditremarks());
            }

            // Icon and charge colour follow the audit state. Audit "1" gives green text and a
            // disabled report button, and audit "2" gives red text and a disabled button.
            // Otherwise an order_errortype other than "0" disables the button and, with audit "0",
            // turns the text orange. With error type "0" the button stays enabled with the default
            // icon. Any exception inside is swallowed.
            try {
                viewHolder.ib_status.setImageResource(R.drawable.information_error_logo);
                if (orderCenterBean.getAudit().equals("1")) {
                    viewHolder.ib_status.setImageResource(R.drawable.error_on_logo);
                    viewHolder.tv_charge.setTextColor(Color.parseColor("#7CCD7C"));
                    viewHolder.ib_status.setFocusable(false);
                    viewHolder.ib_status.setFocusableInTouchMode(false);
                    viewHolder.ib_status.setEnabled(false);
                } else if (orderCenterBean.getAudit().equals("2")) {
                    viewHolder.ib_status.setImageResource(R.drawable.error_no_logo);
                    viewHolder.tv_charge.setTextColor(Color.parseColor("#ff0000"));
                    viewHolder.ib_status.setFocusable(false);
                    viewHolder.ib_status.setFocusableInTouchMode(false);
                    viewHolder.ib_status.setEnabled(false);

                } else {
                    if (!orderCenterBean.getOrder_errortype().equals("0")) {
                        viewHolder.ib_status.setFocusable(false);
                        viewHolder.ib_status.setFocusableInTouchMode(false);
                        viewHolder.ib_status.setEnabled(false);
                        if (orderCenterBean.getAudit().equals("0")) {
                            viewHolder.ib_status.setImageResource(R.drawable.error_off_logo);
                            viewHolder.tv_charge.setTextColor(Color.parseColor("#EE7942"));
                        } else if (orderCenterBean.getAudit().equals("1")) {
                            viewHolder.ib_status.setImageResource(R.drawable.error_on_logo);
                            viewHolder.tv_charge.setTextColor(Color.parseColor("#7CCD7C"));
                        } else if (orderCenterBean.getAudit().equals("2")) {
                            viewHolder.ib_status.setImageResource(R.drawable.error_no_logo);
                            viewHolder.tv_charge.setTextColor(Color.parseColor("#ff0000"));
                        }
                    }

                }
            } catch (Exception e) {
            }

            viewHolder.ll_button.setVisibility(View.VISIBLE);
            viewHolder.ll_button.setVisibility(View.GONE);
            // Pay button and its container show only for status index "4" with issettlement other
            // than "1".
            if (Enum_OrderStatus.getIndex(orderCenterBean.getStatus()).equals("4") && !orderCenterBean.getIssettlement().equals("1")) {
                viewHolder.btn_pay.setVisibility(View.VISIBLE);
                viewHolder.ll_button.setVisibility(View.VISIBLE);
            } else {
                viewHolder.btn_pay.setVisibility(View.GONE);
                viewHolder.ll_button.setVisibility(View.GONE);
            }

            // Cancel is hidden for status indexes 1, 3, 4 and 5 and shown for any other.
            if (Enum_OrderStatus.getIndex(orderCenterBean.getStatus()).equals("3")
                    || Enum_OrderStatus.getIndex(orderCenterBean.getStatus())
                    .equals("4") || Enum_OrderStatus.getIndex(orderCenterBean
                    .getStatus()).equals("5")
                    || Enum_OrderStatus.getIndex(orderCenterBean.getStatus())
                    .equals("1")) {
                viewHolder.btn_cancel.setVisibility(View.GONE);
            } else {
                viewHolder.btn_cancel.setVisibility(View.VISIBLE);
            }

            // The click repeats the visibility test (status index "4" and not settled) before
            // launching, with order id, service type, customer id and serial number as extras;
            // otherwise a toast says the order cannot be paid yet.
            viewHolder.btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Enum_OrderStatus.getIndex(orderCenterBean.getStatus()).equals("4") && !orderCenterBean.getIssettlement().equals("1")) {
                        Intent intent = new Intent();
                        intent.setClass(getMyActivity(), PaymentChannelActivity.class);
                        if (orderCenterBean.getOrder_from().equals("2") || orderCenterBean.getOrder_from().equals("5")) {
                            intent.setClass(getMyActivity(), PayOrderPaymentActivity.class);
                        } else {
                            intent.setClass(getMyActivity(), PayOrderPaymentCustomerActivity.class);
                        }

                        intent.setClass(getMyActivity(), OrderClearingActivity2.class);
                        intent.putExtra("order_id", orderCenterBean.getId());
                        intent.putExtra("servicetype", orderCenterBean.getServicetype());
                        intent.putExtra("customer_id", orderCenterBean.getCustomer_id());
                        intent.putExtra("order_sn", orderCenterBean.getOrder_sn());
                        getMyActivity().startActivity(intent);
                    } else {
                        Toast.makeText(getMyActivity(), "订单暂时不能支付", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            return convertView;
        }

        /**
         * Child views looked up once per inflated row and reused on each rebind.
         */
        class ViewHolder {
            private TextView tv_charge;
            private TextView tv_tip;
            private TextView tv_order_sn;
            private TextView tv_customer_phone;
            LinearLayout ll_address;
            private TextView tv_address;
            LinearLayout ll_departure_place;
            LinearLayout ll_arrive_place;
            private TextView tv_departure_place;
            private TextView tv_arrive_place;
            private TextView tv_subcribe_time;
            private TextView tv_status;
            private TextView tv_servicetype;
            private ImageButton ib_status;
            private LinearLayout ll_remarks;
            private TextView tv_remarks;

            private LinearLayout ll_button;
            private Button btn_cancel;
            private Button btn_evalua;
            private Button btn_pay;
        }
    }

    /**
     * Second adapter over the same list with a smaller row binding: fewer views, plain black, red
     * and green colours, and no 48-hour or status check before reporting an exception.
     */
    BaseAdapter adapter1 = new BaseAdapter() {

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
            // Same recycling scheme as MyBaseAdapter, but only the charge, tip, serial number,
            // phone, address, status and icon views are cached and set.
            final OrderCenterBean orderCenterBean = (OrderCenterBean) getItem(position);
            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getMyActivity(), R.layout.indent_item, null);
                viewHolder.tv_charge = (TextView) convertView.findViewById(R.id.tv_charge);
                viewHolder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
                viewHolder.tv_order_sn = (TextView) convertView
                        .findViewById(R.id.tv_order_sn);
                viewHolder.tv_customer_phone = (TextView) convertView
                        .findViewById(R.id.tv_customer_phone);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.ib_status = (ImageButton) convertView.findViewById(R.id.ib_status);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_charge.setTextColor(Color.BLACK);
            // Both text lines are reset because a recycled row may still carry red or green from
            // another order.
            viewHolder.tv_tip.setTextColor(Color.BLACK);

            viewHolder.ib_status.setFocusable(true);
            viewHolder.ib_status.setFocusableInTouchMode(true);
            viewHolder.ib_status.setEnabled(true);
            // Launches ExceptionReportActivity with only the order id and pay fee, regardless of
            // status or end time.
            viewHolder.ib_status.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String link_mobile = orderCenterBean.getMobile();
                    Intent intent = new Intent(getMyActivity(), ExceptionReportActivity.class);
                    intent.putExtra("order_id", orderCenterBean.getId());
                    intent.putExtra("pay_fee", orderCenterBean.getPay_fee());
                    startActivity(intent);
                }
            });

            String s_charge = "";
            s_charge = s_charge + "收费: " + orderCenterBean.getPay_fee() + "\t";
            s_charge = s_charge + "提成: " + orderCenterBean.getCompany_income() + "\t";
            s_charge = s_charge + "异常补扣: " + orderCenterBean.getCompensationfee();
            String str_tip = "";
            // Tip and taxi fare are printed as given, zero values included.
            str_tip = str_tip + "小费: " + orderCenterBean.getTip() + "\t";
            str_tip = str_tip + "打车费: " + orderCenterBean.getTaxifare();

            viewHolder.tv_charge.setText(s_charge);
            viewHolder.tv_tip.setText(str_tip);
            viewHolder.tv_order_sn.setText(orderCenterBean.getOrder_sn());
            viewHolder.tv_customer_phone.setText(orderCenterBean.getMobile());
            viewHolder.tv_address.setText(orderCenterBean.getDeparture_place());
            viewHolder.tv_status.setText(Enum_OrderStatus.getName(orderCenterBean
                    .getStatus()));

            try {
                viewHolder.ib_status.setImageResource(R.drawable.information_error_logo);
                // An error type other than "0" disables the report button; audit "0" then colours
                // both lines red and audit "1" green.
                if (!orderCenterBean.getOrder_errortype().equals("0")) {
                    viewHolder.ib_status.setFocusable(false);
                    viewHolder.ib_status.setFocusableInTouchMode(false);
                    viewHolder.ib_status.setEnabled(false);
                    if (orderCenterBean.getAudit().equals("0")) {
                        viewHolder.ib_status.setImageResource(R.drawable.error_off_logo);
                        viewHolder.tv_charge.setTextColor(Color.RED);
                        viewHolder.tv_tip.setTextColor(Color.RED);
                    } else if (orderCenterBean.getAudit().equals("1")) {
                        viewHolder.ib_status.setImageResource(R.drawable.error_on_logo);
                        viewHolder.tv_charge.setTextColor(Color.GREEN);
                        viewHolder.tv_tip.setTextColor(Color.GREEN);
                    }
                }

                // Audit "1" is applied again after the error-type branch, so it holds whatever the
                // error type: green text, the matching icon and a disabled button.
                if (orderCenterBean.getAudit().equals("1")) {
                    viewHolder.ib_status.setImageResource(R.drawable.error_on_logo);
                    viewHolder.tv_charge.setTextColor(Color.GREEN);
                    viewHolder.tv_tip.setTextColor(Color.GREEN);
                    viewHolder.ib_status.setFocusable(false);
                    viewHolder.ib_status.setFocusableInTouchMode(false);
                    viewHolder.ib_status.setEnabled(false);
                }
            } catch (Exception e) {
            }

            return convertView;
        }

        class ViewHolder {
            private TextView tv_charge;
            private TextView tv_tip;
            private TextView tv_order_sn;
            private TextView tv_customer_phone;
            private TextView tv_address;
            private TextView tv_status;
            private ImageButton ib_status;
        }
    };

}
