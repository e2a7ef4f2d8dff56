/*
 * Shows the driver's current order and lets the driver confirm arrival at the pickup point. On
 * creation, LoadOrderDetailTask fetches the order on a background thread. Its result is stored in
 * the "time" preferences, rendered by setValue, and followed by getOrderInfo_Addr, which loads the
 * per-customer entries shown by setKSValue. Each resume calls LoadData, and a push message
 * reporting this order's cancellation calls it too; it finishes the screen when the server reports
 * no active order. The arrive button opens a confirmation dialog whose Confirm callback calls
 * LoadArrive, which on success opens StartDriverActivity and finishes this screen.
 */
package com.zenvedex.activity.fastdelivery;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.activity.NewIndentActivity;
import com.zenvedex.activity.StartDriverActivity;
import com.zenvedex.bean.IncomeBean;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.OrderInfoEx;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.dialog.DialogTextActivity;
import com.zenvedex.driver.SystemException;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.push.DemoIntentService;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MainIndentKSActivity extends Activity implements View.OnClickListener,
		DialogTextActivity.MyDialoginterface, DemoIntentService.PushMessageListener

{
	private static final String TAG = "MainIndentKSActivity";

	private DialogNoTextActivity notext1;

	/**
	 * Request code passed to startActivityForResult when StartDriverActivity is opened after a
	 * successful arrival.
	 */
	private static final int MainIndentKSActivity_ARRIVE = 1001; // 代驾 到达

	RelativeLayout rl_info_title;

	TextView tv_indentnumber, tv_indenttype, tv_xiadanxingming,
			tv_xiadanmobile, tv_yuyueaddress, tv_dingdanlaiyuan;

	TextView tv_name, tv_phonenumber, tv_jiesuanaddress,
			tv_dingdanneirong;

	ImageButton ib_calling;
	Button bt_refresh, bt_arrive;

	RadioGroup main_radio;

	RadioButton rb_dingdanone, rb_dingdantwo, rb_dingdanthree;

	/**
	 * Filled by LoadOrderDetailTask; stays null until that task succeeds, which is why Confirm
	 * checks it before calling LoadArrive.
	 */
	private OrderCenterBean orderCenterBean;

	/**
	 * Replaced on each getOrderInfo_Addr response; setKSValue reads one entry of it by radio
	 * index.
	 */
	private List<OrderInfoEx> OrderInfoExList;

	/**
	 * Editor for the "time" preferences file, created once in onCreate and shared by the click
	 * handler, Confirm, LoadData and the detail task.
	 */
	SharedPreferences.Editor ed1;
	SharedPreferences sp1;

	private DialogTextActivity dialogtext1;

	/**
	 * Static handle to the live screen, so other screens can reach or finish it.
	 */
	public static MainIndentKSActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_indentks);

		// Only one order screen stays open: the new-order screen is finished as soon as this one
		// starts.
		if (NewIndentActivity.instance != null) {
			NewIndentActivity.instance.finish();
		}

		instance = this;
		setViews();
		setListeners();

		sp1 = getSharedPreferences("time", MODE_PRIVATE);
		ed1 = sp1.edit();
		UserBean uB = SharedPrefUtil.getLoginBean(this);
		driverid = uB.getDriverId();

		// The field initializer for text has already run here, so the dialog gets its prompt
		// string.
		if (dialogtext1 == null) {
			dialogtext1 = new DialogTextActivity(this, text);
		}
		DialogTextActivity.setMyDialoginterface(this);

		if (notext1 == null) {
			notext1 = new DialogNoTextActivity(this);
		}

		// Push messages reach OnReceived only while this listener is registered; onPause clears it
		// again.
		DemoIntentService.setOnReceivedMessageListener(this);

		new LoadOrderDetailTask().execute();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// driverid may still be blank if the screen resumes before onCreate's lookup produced a
		// value, so it is read again before the status check.
		if (StringUtil.isBlank(driverid)) {
			UserBean uB = SharedPrefUtil.getLoginBean(this);
			driverid = uB.getDriverId();
		}
		DialogTextActivity.setMyDialoginterface(this);
		DemoIntentService.setOnReceivedMessageListener(this);
		// The empty type makes LoadData skip the cancellation toast and only check whether an
		// order is still active.
		LoadData(driverid, "");

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both callbacks are static registrations; clearing them stops a paused screen from
		// handling dialog clicks or push messages.
		DialogTextActivity.setMyDialoginterface(null);
		DemoIntentService.setOnReceivedMessageListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps a newer instance from being cleared when an older one is destroyed after
		// it.
		if (instance == this) {
			instance = null;
		}
	}

	private void setViews() {
		rl_info_title = (RelativeLayout) findViewById(R.id.rl_info_title);
		tv_indentnumber = (TextView) findViewById(R.id.tv_indentnumber);
		tv_indenttype = (TextView) findViewById(R.id.tv_indenttype);
		tv_xiadanxingming = (TextView) findViewById(R.id.tv_xiadanxingming);
		tv_xiadanmobile = (TextView) findViewById(R.id.tv_xiadanmobile);
		tv_yuyueaddress = (TextView) findViewById(R.id.tv_yuyueaddress);
		tv_dingdanlaiyuan = (TextView) findViewById(R.id.tv_dingdanlaiyuan);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
		tv_jiesuanaddress = (TextView) findViewById(R.id.tv_jiesuanaddress);
		tv_dingdanneirong = (TextView) findViewById(R.id.tv_dingdanneirong);
		ib_calling = (ImageButton) findViewById(R.id.ib_calling);
		bt_refresh = (Button) findViewById(R.id.bt_refresh);
		bt_arrive = (Button) findViewById(R.id.bt_arrive);
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		rb_dingdanone = (RadioButton) findViewById(R.id.rb_dingdanone);
		rb_dingdantwo = (RadioButton) findViewById(R.id.rb_dingdantwo);
		rb_dingdanthree = (RadioButton) findViewById(R.id.rb_dingdanthree);
	}

	private void setListeners() {
		// The listener body is empty, so changing the radio selection does not change which
		// customer entry is shown.
		main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});

		rl_info_title.setOnClickListener(this);
		bt_refresh.setOnClickListener(this);
		ib_calling.setOnClickListener(this);
		bt_arrive.setOnClickListener(this);

	}

	/**
	 * Requires orderCenterBean to be non-null; it is only called after a successful detail
	 * response.
	 */
	private void setValue() {
		tv_indentnumber.setText("订单编号：" + orderCenterBean.getOrder_sn());

		if (!StringUtil.isBlank(orderCenterBean.getConsignee())) {
			tv_xiadanxingming.setText("下单姓名：" + orderCenterBean.getConsignee());
		}
		if (!StringUtil.isBlank(orderCenterBean.getMobile())) {
			tv_xiadanmobile.setText("下单电话：" + orderCenterBean.getMobile());
		}

		tv_yuyueaddress.setText("预约地址：" + orderCenterBean.getDeparture_place());

		if (!StringUtil.isBlank(orderCenterBean.getOrder_from())) {
			tv_dingdanlaiyuan.setText("订单来源：" + orderCenterBean.getOrder_from());
		}

		// A blank service type, or "1", gets the first label. "2" gets the second. Any other value
		// leaves the type text as it was.
		if (!StringUtil.isBlank(orderCenterBean.getServicetype())
				&& !orderCenterBean.getServicetype().equals("1")) {
			if (orderCenterBean.getServicetype().equals("2")) {
				tv_indenttype.setText("服务类型：快送");
			}
		} else {
			tv_indenttype.setText("服务类型：代驾");
		}
	}

	/**
	 * Fields are first reset to their bare labels, so an index past the end of the list shows
	 * empty values instead of the previous customer's. For example, with two entries and index 2,
	 * all four fields show labels only, while the third radio button is still checked.
	 */
	private void setKSValue(int index) {
		tv_name.setText("客户姓名：");
		tv_phonenumber.setText("客户电话：");
		tv_jiesuanaddress.setText("结算地址：");
		tv_dingdanneirong.setText("服务内容：");

		if (OrderInfoExList != null && OrderInfoExList.size() > 0
				&& OrderInfoExList.size() > index) {
			OrderInfoEx mbean = OrderInfoExList.get(index);
			tv_name.setText("客户姓名：" + mbean.getAddressee());
			tv_phonenumber.setText("客户电话：" + mbean.getMobile());
			tv_jiesuanaddress.setText("结算地址：" + mbean.getAddress());
			tv_dingdanneirong.setText("服务内容：" + mbean.getContent());
		}

		// Only indexes 0 to 2 map to radio buttons; any other index leaves the radio selection
		// unchanged.
		switch (index) {
		case 0:
			main_radio.check(rb_dingdanone.getId());
			break;
		case 1:
			main_radio.check(rb_dingdantwo.getId());
			break;
		case 2:
			main_radio.check(rb_dingdanthree.getId());
			break;

		default:
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the title bar and tapping refresh both reload the full order detail.
		case R.id.rl_info_title:
		case R.id.bt_refresh:
			new LoadOrderDetailTask().execute();
			break;

		case R.id.ib_calling:
			// The number is recovered from the displayed text by stripping its label prefix. If no
			// customer entry was loaded, only the prefix was there, so the result is blank and the
			// toast is shown.
			String tmpphone = tv_phonenumber.getText().toString()
					.replace("客户电话：", "");
			if (StringUtil.isBlank(tmpphone)) {
				Toast.makeText(this, "电话为空,请重新选择", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + tmpphone));
			startActivity(intent);
			break;
		case R.id.bt_arrive:
			// The stored timer value is reset before the confirmation dialog opens; Confirm writes
			// it again before sending the request.
			ed1.putString("time", "00:00:00");
			ed1.commit();

			if (dialogtext1 == null) {
				dialogtext1 = new DialogTextActivity(this, text);
			}
			dialogtext1.show();

			break;

		}

	}

	/**
	 * Sends the loaded order's id, so it must run after orderCenterBean is set, as in
	 * LoadOrderDetailTask.onPostExecute.
	 */
	private void getOrderInfo_Addr() {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		params.put("order_id", orderCenterBean.getId());

		ZenveDexHelper.get("Servicepersonnel/getOrderInfo_Addr", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						if (notext1 == null) {
							notext1 = new DialogNoTextActivity(
									MainIndentKSActivity.this);
						}
						if (!isFinishing() && notext1 != null) {
							notext1.show();
						}
					}

					@Override
					public void onSuccess(String result) {
						if (!isFinishing() && notext1 != null) {
							notext1.dismiss();
						}
						if (!StringUtil.isBlank(result)) {
							IncomeBean waitOrderBean = null;
							try {
								// The same response is parsed twice: once as IncomeBean for status
								// and message, and once raw to take the "data" array as the
								// customer entry list.
								waitOrderBean = JSON.parseObject(result,
										IncomeBean.class);
								JSONObject jo = JSON.parseObject(result
										.toString());
								OrderInfoExList = JSON.parseArray(
										jo.getString("data"),
										OrderInfoEx.class);

							} catch (Exception e) {

							}
							if (waitOrderBean != null) {
								waitOrderBean.getMsg();
								if (waitOrderBean.getStatus().equals("1")) {
									// A successful response always shows the first customer entry
									// and checks the first radio button.
									setKSValue(0);
								}
							}
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if (!isFinishing() && notext1 != null) {
							notext1.dismiss();
						}
						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});

	}

	/**
	 * The progress dialog shown by Confirm is dismissed in both callbacks, and bt_arrive is
	 * re-enabled in both. This undoes the disabling done in Confirm.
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
						if (!isFinishing() && notext1 != null) {
							notext1.dismiss();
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
									Toast.makeText(MainIndentKSActivity.this,
											msg, Toast.LENGTH_LONG).show();

									UserBean uB = SharedPrefUtil
											.getLoginBean(MainIndentKSActivity.this);
							        // Clearing the stored arrive time makes the next screen start
							        // from a fresh state; its wait timer is also passed as zero.
							        uB.setArrive_time("");
							        SharedPrefUtil.setLoginBean(MainIndentKSActivity.this, uB);
									
									Intent intent = new Intent(
											MainIndentKSActivity.this,
											StartDriverActivity.class);
									// StartDriverActivity receives the order id plus both phone
									// numbers from the loaded order, along with a charging flag of
									// "1".
									intent.putExtra("charging", "1");
									intent.putExtra("order_id", orderCenterBean.getId());
									intent.putExtra("mobile", orderCenterBean.getMobile());
									intent.putExtra("customerphone",
											orderCenterBean.getCustomerphone());
									intent.putExtra("driver_wait", "00:00:00");
									startActivityForResult(intent,
											MainIndentKSActivity_ARRIVE);
									finish();
								} else {
									Toast.makeText(MainIndentKSActivity.this,
											msg, Toast.LENGTH_LONG).show();
									// A rejected arrival also closes this screen after showing the
									// server's message.
									finish();
								}
							}

						}

						bt_arrive.setEnabled(true);
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if (!isFinishing() && notext1 != null) {
							notext1.dismiss();
						}
						Log.d(TAG, "onFailure()" + errorMsg);
						bt_arrive.setEnabled(true);
					}
				});

	}

	/**
	 * Checks with the server whether the driver still has an active order. When type is
	 * "OrderCancel", a toast reports the cancellation before the screen closes.
	 */
	private void LoadData(String driverid, final String type) {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);

		ZenveDexHelper.get("Servicepersonnel/driverStatus", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "订单：" + result);
						if (!isFinishing() && notext1 != null) {
							notext1.dismiss();
						}

						if (!StringUtil.isBlank(result)) {

							JSONObject j = null;
							JSONObject ja = null;
							try {

								j = JSON.parseObject(result);
								ja = j.getJSONObject("data");

							} catch (Exception e) {

							}

							if (j != null) {
								if (j.getString("status").equals("1")) {
									// On an active order, only the id, mobile and service type are
									// refreshed; these local preference handles shadow the fields.
									String order_id = ja.getString("id");
									SharedPreferences sp1 = getSharedPreferences(
											"time", MODE_PRIVATE);
									SharedPreferences.Editor ed1 = sp1.edit();
									ed1.putString("Indent_id", order_id);
									ed1.putString("mobile",
											ja.getString("mobile"));
									ed1.putString("servicetype",
											ja.getString("servicetype"));
									ed1.commit();
								} else {
									if (type.equals("OrderCancel")) {
										Toast.makeText(MainIndentKSActivity.this, "订单已取消", Toast.LENGTH_LONG).show();
									}
									// This branch uses the field editor and clears the whole
									// "time" file, removing every value the detail task stored.
									ed1.clear();
									ed1.commit();
									finish();
								}
							}
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						if (!isFinishing() && notext1 != null) {
							notext1.dismiss();
						}
						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});

	}

	/**
	 * Prompt text for the arrival confirmation dialog; it is used both in onCreate and in the
	 * click handler.
	 */
	String text = "是否确定到达";

	@Override
	public void Cancel() {
		if (!isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
	}

	/**
	 * Called by the confirmation dialog's confirm button through the MyDialoginterface
	 * registration.
	 */
	@Override
	public void Confirm() {
		if (!isFinishing() && dialogtext1 != null) {
			dialogtext1.dismiss();
		}
		if (NetUtil.checkNet(this)) {
			ed1.putString("time", "00:00:00");
			ed1.commit();
			// Disabling the button blocks repeated arrival requests until LoadArrive's callbacks
			// re-enable it.
			bt_arrive.setEnabled(false);
			if (notext1 == null) {
				notext1 = new DialogNoTextActivity(this);
			}
			if (!isFinishing() && !notext1.isShowing()) {
				notext1.show();
			}

			// If the order detail has not loaded yet, the request is skipped, the dialog and
			// button are restored, and the user is told to retry.
			if (orderCenterBean == null) {
				if (!isFinishing() && notext1 != null) {
					notext1.dismiss();
				}
				bt_arrive.setEnabled(true);
				Toast.makeText(MainIndentKSActivity.this, "数据加载中 请重试....",
						Toast.LENGTH_LONG).show();
			} else {
				LoadArrive(driverid, orderCenterBean.getId(),
						orderCenterBean.getMobile());
			}
		} else {
			Toast.makeText(MainIndentKSActivity.this, R.string.NoSignalException,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts as an empty string and is replaced from the stored login bean in onCreate or
	 * onResume.
	 */
	String driverid = "";

	@Override
	public void OnReceived(String message) {
		if (!StringUtil.isBlank(message)) {

			JSONObject jo = null;
			try {
				jo = JSON.parseObject(message);

			} catch (Exception e) {

			}
			if (jo != null) {
				String type = jo.getString("type");
				// Only "OrderCancel" triggers work; the other recognised types are accepted and
				// ignored.
				if (type.equals("driverSettleAccountWX")) {

				} else if (type.equals("OrderCancel")) {
					String order_id1 = jo.getString("order_id");
					String driver_id1 = jo.getString("driver_id");
					// The cancellation must name both this driver and the order id stored as
					// Indent_id. The server status is then re-queried instead of closing the
					// screen right away.
					if (driver_id1.equals(driverid)
							&& order_id1.equals(sp1.getString("Indent_id", ""))) {

						LoadData(driverid, "OrderCancel");

					}

				} else if (type.equals("OrderRemove")) {

				}
			}
		}

	}

	/**
	 * Runs the detail request off the main thread; the order is then applied in onPostExecute on
	 * the main thread.
	 */
	class LoadOrderDetailTask extends AsyncTask<Void, Void, org.json.JSONObject> {
		private String order_id = "";

		@Override
		protected org.json.JSONObject doInBackground(Void... params) {

			try {
				// A SystemException from the helper becomes a null result, which onPostExecute
				// treats as a network failure.
				return new com.synetro.driver.help.ZenveDexHelper().getOrderDetail(driverid, order_id);
			} catch (SystemException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(org.json.JSONObject result) {
			super.onPostExecute(result);

			Log.i(TAG, "订单详情：" + result);
			String result_code = "";
			String msg = "";
			// With a null result nothing is parsed or stored; a network message is shown and the
			// arrive button is re-enabled.
			if (result != null) {
				try {
					JSONObject jo = JSON.parseObject(result.toString());
					orderCenterBean = JSON.parseObject(jo.getString("data"),
							OrderCenterBean.class);
					result_code = result.getString("status");
					msg = result.getString("msg");
				} catch (Exception e) {
					if (!isFinishing() && notext1 != null) {
						notext1.dismiss();
					}
					// A malformed response closes the screen.
					finish();
				}

				if (result_code.equals("1")) {

					// Order fields are cached in the "time" preferences for later screens before
					// the view is filled.
					ed1.putString("Indent_id", orderCenterBean.getId());
					ed1.putString("member_id", orderCenterBean.getMember_id());
					ed1.putString("member_account",
							orderCenterBean.getMember_account());
					ed1.putString("perprice", orderCenterBean.getPerprice());
					ed1.putString("mobile", orderCenterBean.getMobile());
					ed1.putString("startprice",
							orderCenterBean.getStartprice());
					ed1.putString("Order_sn", orderCenterBean.getOrder_sn());
					ed1.putString("servicetype",
							orderCenterBean.getServicetype());
					ed1.putString("servicecontent",
							orderCenterBean.getServicecontent());
					ed1.putString("customerphone",
							orderCenterBean.getCustomerphone());
					ed1.putString("customername",
							orderCenterBean.getCustomername());
					ed1.commit();

					setValue();

					// Chained after setValue because the address request needs the id of the order
					// just loaded.
					getOrderInfo_Addr();
				} else {
					Toast.makeText(MainIndentKSActivity.this, msg, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(MainIndentKSActivity.this, R.string.NoSignalException,
						Toast.LENGTH_LONG).show();
			}
			// The arrive button is re-enabled whatever the outcome, so the user can retry.
			bt_arrive.setEnabled(true);
		}

	}

}
