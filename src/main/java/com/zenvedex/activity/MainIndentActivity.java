/*
 * Screen for a driver's current order: it loads the order detail in the background, shows
 * customer, leader and order-type text, and for multi-driver orders lists the team members in a
 * pull-to-refresh list. The arrive button opens a confirm dialog, whose Confirm callback sends the
 * arrive request; on success the app moves on to StartDriverActivity. A push listener re-checks
 * the driver's status when a matching cancel message arrives, and the activity closes if the
 * server reports no order. The order bean set by LoadOrderDetailTask is read by the call and
 * arrive paths, and several steps write the "time" preferences file.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.IncomeBean;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.dialog.DialogTextActivity;
import com.zenvedex.dialog.DialogTextActivity.MyDialoginterface;
import com.zenvedex.driver.SystemException;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.push.DemoIntentService;
import com.zenvedex.push.DemoIntentService.PushMessageListener;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MainIndentActivity extends Activity implements
		MyDialoginterface,PushMessageListener {

	private static final String TAG = "MainIndentActivity";

	/**
	 * Set in onCreate so other screens can reach the live instance; it is not cleared in
	 * onDestroy.
	 */
	public static MainIndentActivity instance = null;
	private PullToRefreshListView pullToRefresh = null;
	/**
	 * Static, so the member list backing the adapter is shared by every instance and keeps its
	 * entries after this activity finishes, until a type-1 load clears it.
	 */
	private static List<JSONObject> orderCenterBeans = new ArrayList<JSONObject>();
	// 到达
	public static final int MainIndentActivity_ARRIVE = 11;
	/**
	 * Result code handed back to the caller once the order reports status "1".
	 */
	public static final int MainIndentActivity_RESULT_OK = 22;

	private Button btArrive;// 到达
	private ImageButton ibCalling;// 打电话
	private TextView tvIndentnumber;// 订单编号
	private TextView tvIndentaddress;// 订单出发地
	private TextView tvName;// 客户名称
	private TextView tvPhonenumber;// 客户电话
	private TextView tvLeader;
	private TextView tvLeadermobile;
	private TextView tv_Indenttype;// 订单类型
	private SharedPreferences sp1;
	private Editor ed1;
	private RelativeLayout rl_info_title;
	private LinearLayout ll_nomembers;
	private LinearLayout ll_members;
	private RelativeLayout rl_members_title;
	private RelativeLayout rl_refresh;
	private Button bt_refresh;
	/**
	 * Filled only by LoadOrderDetailTask.onPostExecute; stays null until the detail request
	 * succeeds, and Confirm and the call button depend on it.
	 */
	private OrderCenterBean orderCenterBean;
	private String driverid;// 司机id
	private String orderid;// 订单id
	private DialogTextActivity dialogtext1;
	/**
	 * Prompt text for the arrive confirmation dialog.
	 */
	String text = "是否确定到达";
	private DialogNoTextActivity notext1;
	private DialogNoTextActivity notext2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_indent);
		// Closes the new-order screen so it does not stay on the back stack under this one.
		if (NewIndentActivity.instance != null) {
			NewIndentActivity.instance.finish();
		}
		instance = this;
		// Views must be found before setListeners attaches handlers to them; ed1 is assigned
		// afterwards but is only used when a click happens.
		setViews();
		setListeners();
		// 获得SharedPreferences对象
		sp1 = this.getSharedPreferences("time", Context.MODE_PRIVATE);
		ed1 = sp1.edit();
		UserBean uB = SharedPrefUtil.getLoginBean(MainIndentActivity.this);
		driverid = uB.getDriverId();
		if (dialogtext1 == null) {
			dialogtext1 = new DialogTextActivity(MainIndentActivity.this, text);
		}
		// The dialog reports Confirm or Cancel through a static setter, so this activity becomes
		// the receiver of those callbacks.
		DialogTextActivity.setMyDialoginterface(MainIndentActivity.this);
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(MainIndentActivity.this);
		}
		// The loading dialog shown here is dismissed by whichever callback finishes first: the
		// detail task, the member load, or the status check from onResume.
		notext1.show();
		// Registers this activity to receive push messages in OnReceived.
		DemoIntentService.setOnReceivedMessageListener(MainIndentActivity.this);
		new LoadOrderDetailTask().execute();
		initPullToRefresh();
		LoadDatadriverMembers(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The driver id is read again only when blank, for example if onCreate found no stored id.
		if(StringUtil.isBlank(driverid)){
			UserBean uB = SharedPrefUtil.getLoginBean(MainIndentActivity.this);
			driverid = uB.getDriverId();
		}
		// Re-checks the driver's status on every resume; an empty type means no cancel toast is
		// shown if the order is gone.
		LoadData(driverid,"");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
		if (notext2 != null) {
			notext2.dismiss();
			notext2 = null;
		}
		if (dialogtext1 != null) {
			dialogtext1.dismiss();
			dialogtext1 = null;
		}
	}

	private void setViews() {
		btArrive = (Button) this.findViewById(R.id.bt_arrive);
		rl_info_title = (RelativeLayout) this.findViewById(R.id.rl_info_title);
		ibCalling = (ImageButton) this.findViewById(R.id.ib_calling);
		tvIndentnumber = (TextView) this.findViewById(R.id.tv_indentnumber);
		tvIndentaddress = (TextView) this.findViewById(R.id.tv_indentaddress);
		tvName = (TextView) this.findViewById(R.id.tv_name);
		tvPhonenumber = (TextView) this.findViewById(R.id.tv_phonenumber);
		tvLeader = (TextView) this.findViewById(R.id.tv_leader);
		tvLeadermobile = (TextView) this.findViewById(R.id.tv_leadermobile);
		tv_Indenttype = (TextView) this.findViewById(R.id.tv_indenttype);
		ll_nomembers = (LinearLayout) this.findViewById(R.id.ll_nomembers);
		rl_members_title = (RelativeLayout) this.findViewById(R.id.rl_members_title);
		ll_members = (LinearLayout) this.findViewById(R.id.ll_members);
		rl_refresh = (RelativeLayout) this.findViewById(R.id.rl_refresh);
		bt_refresh = (Button) this.findViewById(R.id.bt_refresh);
	}

	private void setListeners() {
		btArrive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重置计时器的小时、分钟
				ed1.putString("time", "00:00:00");
				ed1.commit();
				if (dialogtext1 == null) {
					dialogtext1 = new DialogTextActivity(
							MainIndentActivity.this, text);
				}
				dialogtext1.show();
			}
		});
		ibCalling.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = "";
				try {
					// Phone choice: the customer phone is used unless it is blank or "0", then the
					// mobile. For a member of a multi-driver order (driver_num above 1 and a
					// parent order id that differs from this id), a non-blank parent mobile wins.
					// Example: driver_num "2", parentorder_id "10", id "11" gives the leader's
					// phone. A null bean or a non-numeric driver_num throws, is swallowed, and
					// leaves the phone as it was, so a null bean gives the empty-phone toast.
					phone = orderCenterBean.getMobile();
					if (StringUtil.isBlank(orderCenterBean.getCustomerphone())
							|| orderCenterBean.getCustomerphone().equals("0")) {
						phone = orderCenterBean.getMobile();
					} else {
						phone = orderCenterBean.getCustomerphone();
					}
					if(!StringUtil.isBlank(orderCenterBean.getDriver_num()) && Integer.parseInt(orderCenterBean.getDriver_num()) > 1){
						if(!StringUtil.isBlank(orderCenterBean.getParentorder_id()) && !orderCenterBean.getParentorder_id().equals(orderCenterBean.getId())){
							if(!StringUtil.isBlank(orderCenterBean.getParent_mobile())){
								phone = orderCenterBean.getParent_mobile();
							}
						}
					}
				} catch (Exception e) {
				}

				if (StringUtil.isBlank(phone)) {
					Toast.makeText(MainIndentActivity.this, "电话为空,请重新选择", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent();
					// A direct CALL action dials at once rather than opening the dialer, so it
					// needs the call-phone permission.
					intent.setAction("android.intent.action.CALL");
					intent.setData(Uri.parse("tel:" + phone));
					MainIndentActivity.this.startActivity(intent);
				}

			}
		});
		bt_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is asynchronous, so the button is enabled again as soon as the
				// request is queued, not when the response arrives.
				bt_refresh.setEnabled(false);
				LoadDatadriverMembers(1);
				bt_refresh.setEnabled(true);
			}
		});
		rl_info_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the info header reloads the order detail.
				new LoadOrderDetailTask().execute();
			}
		});
		rl_members_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadDatadriverMembers(1);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_indent, menu);
		return true;
	}

	/**
	 * Tells the server the driver has arrived. The handler dismisses the loading dialog and parses
	 * the reply as an IncomeBean. A reply that is blank or cannot be parsed leaves the screen open
	 * and only enables the button again.
	 */
	private void LoadArrive(String driver_id, String orderid, String phone) {
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("order_id", orderid);
		params.put("phone", phone);
		ZenveDexHelper.get("Servicepersonnel/driverArrive", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						if (!isFinishing()) {
							if (notext1 != null) {
								notext1.dismiss();
							}
						}
						if (!StringUtil.isBlank(result)) {
							IncomeBean waitOrderBean = null;
							try {
								waitOrderBean = JSON.parseObject(result,
										IncomeBean.class);
							} catch (Exception e) {
							}
							if (waitOrderBean != null) {
								String msg = waitOrderBean.getMsg();
								if (waitOrderBean.getStatus().equals("1")) {
									Toast.makeText(MainIndentActivity.this, msg,
											Toast.LENGTH_LONG).show();
									// Clears the stored arrive time in the login bean before
									// moving on to the driving screen.
									UserBean uB = SharedPrefUtil.getLoginBean(MainIndentActivity.this);
									uB.setArrive_time("");
									SharedPrefUtil.setLoginBean(MainIndentActivity.this, uB);
									Intent intent = new Intent(
											MainIndentActivity.this,
											StartDriverActivity.class);
									// Extras tell StartDriverActivity to start charging for this
									// order, with a zero wait time.
									intent.putExtra("charging", "1");
									intent.putExtra("order_id", orderCenterBean.getId());
									intent.putExtra("mobile",
											orderCenterBean.getMobile());
									intent.putExtra("customerphone",
											orderCenterBean.getCustomerphone());
									intent.putExtra("driver_wait", "00:00:00");
									MainIndentActivity.this.startActivityForResult(intent, MainIndentActivity_ARRIVE);
									// The activity finishes right after starting the next screen,
									// so it does not stay behind it on the stack.
									MainIndentActivity.this.finish();
								} else {
									Toast.makeText(MainIndentActivity.this, msg,
											Toast.LENGTH_LONG).show();
									// A non-"1" status shows the server message and also closes
									// the screen.
									MainIndentActivity.this.finish();
								}
							}
						}
						btArrive.setEnabled(true);
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if (!isFinishing()) {
							if (notext1 != null) {
								notext1.dismiss();
							}
						}
						Log.d(TAG, "onFailure()" + errorMsg);
						btArrive.setEnabled(true);
					}
				});
	}

	/**
	 * Asks the server whether the driver still has an order. Status "1" stores the order id,
	 * mobile and service type in the "time" preferences. Any other status clears the whole file
	 * and finishes. The type argument only controls whether the "order cancelled" toast appears.
	 */
	private void LoadData(String driverid,final String type) {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		ZenveDexHelper.get("Servicepersonnel/driverStatus", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						Log.i(TAG,"订单："+result);
						if (!isFinishing()) {
							if (notext1 != null) {
								notext1.dismiss();
							}
						}
						if (!StringUtil.isBlank(result)) {
							JSONObject j = null;
							JSONObject ja = null;
							try {
								j = (JSONObject) JSON.parseObject(result);
								ja = j.getJSONObject("data");
							} catch (Exception e) {
							}
							// If the top-level parse fails nothing happens. If only "data" is
							// missing, ja stays null and reading "id" throws inside this callback.
							if (j != null) {
								// 1，有订单,0无订单
								if (j.getString("status").equals("1")) {
									String order_id = ja.getString("id");
									// These locals hide the fields of the same names but edit the
									// same "time" preferences file.
									SharedPreferences sp1 = MainIndentActivity.this
											.getSharedPreferences("time",
													Context.MODE_PRIVATE);
									Editor ed1 = sp1.edit();
									ed1.putString("Indent_id", order_id);
									ed1.putString("mobile", ja.getString("mobile"));
									ed1.putString("servicetype", ja.getString("servicetype"));
									ed1.commit();
								} else {
									if (type.equals("OrderCancel")) {
										Toast.makeText(MainIndentActivity.this, "订单已取消", Toast.LENGTH_LONG).show();
									}
									// Uses the field editor; clearing removes every key in "time",
									// including Indent_id and the timer.
									ed1.clear();
									ed1.commit();
									MainIndentActivity.this.finish();
								}
							}
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if (!isFinishing()) {
							if (notext1 != null) {
								notext1.dismiss();
							}
						}
						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});
	}

	/**
	 * type为1时先清空已有组员列表
	 */
	private void LoadDatadriverMembers(final int type) {
		// Recreated here because onDestroy may have nulled it, and other paths may have dismissed
		// it.
		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(MainIndentActivity.this);
		}
		if (!isFinishing()) {
			if (!notext1.isShowing()) {
				notext1.show();
			}
		}
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		ZenveDexHelper.get("Servicepersonnel/driverMembers", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						// Ends the pull-to-refresh animation whether the load came from a pull or
						// from a button.
						if (pullToRefresh != null) {
							pullToRefresh.onRefreshComplete();
						}
						if (!isFinishing()) {
							if (notext1 != null) {
								notext1.dismiss();
							}
						}
						if (!StringUtil.isBlank(result)) {
							UserBean userBean1 = null;
							JSONArray ja = null;
							try {
								userBean1 = JSON.parseObject(result,
										UserBean.class);
								// Parsed twice: once into UserBean for status and message, once
								// raw to get the "data" array of member objects.
								ja = JSON.parseObject(result).getJSONArray(
										"data");
							} catch (Exception e) {
							}
							if (userBean1 != null) {
								String msg = userBean1.getMsg();
								if (userBean1.getStatus().equals("1")) {
									try {
										// With type 1 the list is replaced; any other type
										// appends. Example: 3 entries held and a reply with 2
										// gives a count of 2 with type 1, or 5 otherwise. If
										// "data" is absent, ja is null; the list has already been
										// cleared, so ja.size() throws into the catch and the list
										// stays empty.
										if (type == 1
												&& orderCenterBeans != null
												&& orderCenterBeans.size() > 0) {
											orderCenterBeans.clear();
										}
										if (ja.size() > 0) {
											for (int i = 0; i < ja.size(); i++) {
												JSONObject jo1 = ja
														.getJSONObject(i);
												orderCenterBeans.add(jo1);
											}
										}
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
									} catch (Exception e) {
									}
								} else {
									Log.e(TAG, "错误信息：" + msg);
								}
							}
						}
						// Notifies on every reply so the list matches the shared data even when
						// parsing failed.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if (pullToRefresh != null) {
							pullToRefresh.onRefreshComplete();
						}
						if (!isFinishing()) {
							if (notext1 != null) {
								notext1.dismiss();
							}
						}
						Log.d(TAG, "onFailure()" + errorMsg);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	private void initPullToRefresh() {
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
		// The adapter field is set when the object is built, so it is never null here.
		pullToRefresh.setAdapter(adapter);
		// 设置刷新模式(刷新/上拉加载/都支持)
		pullToRefresh.setMode(Mode.BOTH);
		// 为此的ListView设置刷新监听器
		pullToRefresh.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LoadDatadriverMembers(1);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		// 为此的ListView设置项目点击监听器
		pullToRefresh
				.getRefreshableView()
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
	}

	/**
	 * Reads straight from the static orderCenterBeans list, so any change to that list needs
	 * notifyDataSetChanged before the ListView sees it.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final JSONObject jo = (JSONObject) getItem(position);
			ViewHolder viewHolder;
			// Row views are recycled; the holder is stored in the view tag so lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(MainIndentActivity.this,
						R.layout.mian_indent_item, null);
				viewHolder.ll_member = (LinearLayout) convertView
						.findViewById(R.id.ll_member);
				viewHolder.tv_ = (TextView) convertView.findViewById(R.id.tv_);
				viewHolder.tv_membername = (TextView) convertView
						.findViewById(R.id.tv_membername);
				viewHolder.tv_membermobile = (TextView) convertView
						.findViewById(R.id.tv_membermobile);
				viewHolder.ib_callmember = (ImageButton) convertView
						.findViewById(R.id.ib_callmember);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// INVISIBLE rather than GONE keeps the row layout fixed when a member has no mobile.
			if (StringUtil.isBlank(jo.getString("mobile"))) {
				viewHolder.ib_callmember.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.ib_callmember.setVisibility(View.VISIBLE);
			}
			viewHolder.ib_callmember.setFocusable(true);
			viewHolder.ib_callmember.setFocusableInTouchMode(true);
			viewHolder.ib_callmember.setEnabled(true);
			// A new listener is bound on every getView, because a recycled row may now show a
			// different member.
			viewHolder.ib_callmember.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtil.isBlank(jo.getString("mobile"))) {
						Toast.makeText(MainIndentActivity.this, "电话为空,请重新选择",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.CALL");
						intent.setData(Uri.parse("tel:"
								+ jo.getString("mobile")));
						MainIndentActivity.this.startActivity(intent);
					}
				}
			});
			// Fills the row from the "account", "name" and "mobile" keys of the member object.
			viewHolder.tv_.setText(jo.getString("account"));
			viewHolder.tv_membername.setText(jo.getString("name"));
			viewHolder.tv_membermobile
					.setText(jo.getString("mobile"));
			return convertView;
		}

		class ViewHolder {
			private LinearLayout ll_member;
			private TextView tv_;
			private TextView tv_membername;
			private TextView tv_membermobile;
			private ImageButton ib_callmember;
		}

		@Override
		public long getItemId(int position) {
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
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only runs for the StartDriverActivity request with result code 12; reads the "status"
		// extra from the returned intent.
		if (requestCode == MainIndentActivity_ARRIVE
				&& (resultCode == 12 || resultCode == 12)) {
			String status = data.getExtras().getString("status");
			if (!StringUtil.isBlank(status)) {
				// Status "1" is passed up to this screen's caller as MainIndentActivity_RESULT_OK
				// with the same status, then the screen closes.
				if (status.equals("1")) {
					Intent data1 = new Intent();
					data1.putExtra("status", "1");
					MainIndentActivity.this.setResult(
							MainIndentActivity_RESULT_OK, data1); // 订单已完成
					MainIndentActivity.this.finish();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so this screen can only be left by the flows that call finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 取消操作
	 */
	@Override
	public void Cancel() {
		// Called by the confirm dialog when the driver declines; it only closes the dialog.
		if (!isFinishing()) {
			if (dialogtext1 != null) {
				dialogtext1.dismiss();
			}
		}
	}

	/**
	 * 确认操作
	 */
	@Override
	public void Confirm() {
		// Called when the driver confirms arrival. With no network it shows the no-signal toast
		// and does nothing else.
		if (!isFinishing()) {
			if (dialogtext1 != null) {
				dialogtext1.dismiss();
			}
		}
		if (NetUtil.checkNet(MainIndentActivity.this)) {
			ed1.putString("time", "00:00:00");
			ed1.commit();
			btArrive.setEnabled(false);// 设置按钮状态
			if (notext1 == null) {
				notext1= new DialogNoTextActivity(MainIndentActivity.this);
			}
			if (!isFinishing()) {
				if (!notext1.isShowing()) {
					notext1.show();
				}
			}
			// Enabled again right away; the response handlers in LoadArrive also enable it.
			btArrive.setEnabled(true);
			// The detail task may not have finished yet, so arrival is refused until the order
			// bean is loaded.
			if (orderCenterBean == null) {
				Toast.makeText(MainIndentActivity.this, "数据加载中 请重试....",
						Toast.LENGTH_LONG).show();
			} else {
				LoadArrive(driverid, orderCenterBean.getId(),
						orderCenterBean.getMobile());
			}
		} else {
			Toast.makeText(MainIndentActivity.this, R.string.NoSignalException,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void OnReceived(String message) {
		Log.d(TAG, "OnReceived()" + message);
		if (!StringUtil.isBlank(message)) {
			JSONObject jo = null;
			try {
				jo = (JSONObject) JSON.parseObject(message);
			} catch (Exception e) {
			}
			if (jo != null) {
				final String type = jo.getString("type");
				if(type.equals("driverSettleAccountWX")){
				} else if (type.equals("OrderCancel")) {
					final String order_id = jo.getString("order_id");
					final String driver_id = jo.getString("driver_id");
					if (driver_id.equals(driverid) && order_id.equals(sp1.getString("Indent_id", ""))) {
						LoadData(driverid,"OrderCancel");
					}
				}else if (type.equals("OrderRemove")) {
				}
			}
		}
	}

	/**
	 * Fetches the order detail off the main thread; order_id is never changed from "", so the
	 * request identifies the order by driver id alone.
	 */
	class LoadOrderDetailTask extends AsyncTask<Void, Void, org.json.JSONObject> {
		private String order_id = "";

		@Override
		protected org.json.JSONObject doInBackground(Void... params) {
			try {
				return new com.synetro.driver.help.ZenveDexHelper().getOrderDetail(driverid, order_id);
			} catch (SystemException e) {
				// A SystemException returns null, so onPostExecute skips straight to enabling the
				// button and dismissing the loading dialog.
				return null;
			}
		}

		@Override
		protected void onPostExecute(org.json.JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG,"订单详情："+result);
			if (result != null) {
				String result_code = "";
				String msg = "";
				try {
					// The org.json result is turned into a string and parsed again with fastjson
					// to map "data" onto OrderCenterBean.
					JSONObject jo = JSON.parseObject(result.toString());
					orderCenterBean = JSON.parseObject(jo.getString("data"),
							OrderCenterBean.class);
					result_code = result.getString("status");
					msg = result.getString("msg");
				} catch (Exception e) {
					if (!isFinishing()) {
						if (notext1 != null) {
							notext1.dismiss();
						}
					}
					// If parsing fails, result_code stays "" and the else branch below also runs,
					// showing the empty message and calling finish again.
					MainIndentActivity.this.finish();
				}
				if (result_code.equals("1")) {
					// Saves the order fields into the "time" preferences; LoadData's status check
					// is compared against Indent_id when a cancel push arrives.
					ed1.putString("Indent_id", orderCenterBean.getId());
					ed1.putString("member_id", orderCenterBean.getMember_id());
					ed1.putString("member_account", orderCenterBean.getMember_account());
					ed1.putString("perprice", orderCenterBean.getPerprice());
					ed1.putString("mobile", orderCenterBean.getMobile());
					ed1.putString("startprice", orderCenterBean.getStartprice());
					ed1.putString("Order_sn", orderCenterBean.getOrder_sn());
					ed1.putString("servicetype", orderCenterBean.getServicetype());
					ed1.putString("servicecontent", orderCenterBean.getServicecontent());
					ed1.putString("customerphone", orderCenterBean.getCustomerphone());
					ed1.putString("customername", orderCenterBean.getCustomername());
					ed1.commit();

					tvIndentnumber.setText("订单编号：" + orderCenterBean.getOrder_sn());
					tvIndentaddress.setText(orderCenterBean.getDeparture_place());
					// Uses the consignee when the customer name is blank or "0", the same "0" rule
					// the phone lines below follow.
					if (StringUtil.isBlank(orderCenterBean.getCustomername())
							|| orderCenterBean.getCustomername().equals("0")) {
						tvName.setText("客户姓名：" + orderCenterBean.getConsignee());
					} else {
						tvName.setText("客户姓名：" + orderCenterBean.getCustomername());
					}
					if (StringUtil.isBlank(orderCenterBean
							.getCustomerphone())
							|| orderCenterBean.getCustomerphone().equals(
							"0")) {
						tvPhonenumber.setText("客户电话："
								+ orderCenterBean.getMobile());
					} else {
						tvPhonenumber.setText("客户电话："
								+ orderCenterBean.getCustomerphone());
					}
					if (!StringUtil.isBlank(orderCenterBean.getParent_name())) {
						tvLeader.setText("组长姓名："
								+ orderCenterBean.getParent_name());
						tvLeadermobile.setText("组长电话："
								+ orderCenterBean.getParent_mobile());
					}
					if (!StringUtil.isBlank(orderCenterBean.getOrder_from())) {
						tv_Indenttype.setText("订单类型："
								+ orderCenterBean.getOrder_from());
					}
					//多人单
					if(!StringUtil.isBlank(orderCenterBean.getDriver_num()) && Integer.parseInt(orderCenterBean.getDriver_num()) > 1 ){
						if(StringUtil.isBlank(orderCenterBean.getParentorder_id()) || orderCenterBean.getParentorder_id().equals(orderCenterBean.getId())){
							//组长
							if (notext2 == null) {
								// notext2 is built only once, so its text is fixed by whichever
								// role is reached first in this instance.
								notext2 = new DialogNoTextActivity(MainIndentActivity.this, "您是本次多人订单组长\n请主动联系客户并安排组员接单\n");
							}
							if (!isFinishing()) {
								notext2.show();
							}
							ll_nomembers.setVisibility(View.GONE);
							rl_members_title.setVisibility(View.VISIBLE);
							ll_members.setVisibility(View.VISIBLE);
							rl_refresh.setVisibility(View.VISIBLE);
						}else{
							//组员
							if (notext2 == null) {
								notext2 = new DialogNoTextActivity(MainIndentActivity.this, "您是本次多人订单组员\n请主动联系组长\n");
							}
							if (!isFinishing()) {
								notext2.show();
							}
						}
					}
				} else {
					Toast.makeText(MainIndentActivity.this, msg, Toast.LENGTH_LONG).show();
					MainIndentActivity.this.finish();
				}
			}
			// Runs on every outcome, including a null result, so the button and loading dialog
			// never stay blocked by this task.
			btArrive.setEnabled(true);
			if (!isFinishing()) {
				if (notext1 != null) {
					notext1.dismiss();
				}
			}
		}
	}
}
