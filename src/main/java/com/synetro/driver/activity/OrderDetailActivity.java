/*
 * An Android screen that shows one order to a driver and lets the driver call the customer,
 * confirm arrival or cancel the order. On creation it reads the order id from the intent and loads
 * the order detail on a background thread, and that detail fills the text views and sets
 * orderCenterBean. The call and arrival actions wait for that bean. Arrival and cancellation each
 * open a centred popup whose confirm button sends a request, and on success the screen opens the
 * next activity and finishes. The back key is swallowed, so the success paths are where this code
 * calls finish().
 */
package com.synetro.driver.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.driver.SystemException;
import com.synetro.driver.bean.IncomeBean;
import com.synetro.driver.bean.OrderCenterBean;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.service.LocationService;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单详情页面
 */
public class OrderDetailActivity extends Activity implements IBaseActivity, OnClickListener{

	/**
	 * Log tag used by the detail task, the cancel task and the arrival failure handler.
	 */
	private static final String TAG = "OrderDetailActivity";

	private Button btnLeft;
	private TextView tvTitle;
	private Button btnRight;
	private Button btnOk;
	private Button btnPhone;
	/**
	 * Arrival popup content; it and the popup window are rebuilt on every showArriveDialog call,
	 * so these fields always hold the latest popup.
	 */
	private View DialogV;
	private PopupWindow pwDialog;
	private Button btnCancel;
	private Button btnSubmit;
	private Button btnOrderCancel;
	/**
	 * Cancel-confirmation popup, rebuilt on every showOrderDialog call; LoadReportTask dismisses
	 * it on success.
	 */
	private PopupWindow pOrderDialog;
	private View OrderDialogV;
	private Button btnDorderCancel;
	private Button btnDSubmit;

	/**
	 * Loading overlay made visible in fillData and hidden in LoadOrderDetailTask.onPostExecute.
	 */
	private View progress;
	private TextView tvLoadMsg;
	private TextView tvName;
	private TextView tvAddr;
	private TextView tvAppoTime;
	private TextView tvDriverNum;
	private TextView tvOrderSn;
	private TextView tvDialogText;
	private TextView tvDialogTxt;

	private OrderCenterBean orderBean;
	/**
	 * Created lazily on the first confirm click and shared by the arrival and cancel flows;
	 * whichever request finishes dismisses it.
	 */
	private ProgressDialog pd;
	/**
	 * Stays null until the detail load returns status "1"; the call and arrival-submit handlers
	 * return early while it is null.
	 */
	private OrderCenterBean orderCenterBean;

	/**
	 * Order id from the launching intent, used both to load the detail and as the cancel request's
	 * order id.
	 */
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		// The extras must be read before fillData, because the background task reads order_id.
		orderBean = (OrderCenterBean) getIntent().getSerializableExtra("order_bean");
		order_id = getIntent().getStringExtra("order_id");
		// findView runs first because fillData shows the progress view and the task later writes
		// into the text views.
		findView();
		fillData();
		((ZenveDexApplication) getApplicationContext()).addActivity(this);
	}

	@Override
	public void findView() {
		progress = findViewById(R.id.progress);
		// The message label is looked up inside the progress view, not the whole layout.
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("订单详情");
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		btnPhone = (Button) findViewById(R.id.btnPhone);
		btnPhone.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tvName);
		tvAddr = (TextView) findViewById(R.id.tvAddr);
		tvAppoTime = (TextView) findViewById(R.id.tvAppoTime);
		tvDriverNum = (TextView) findViewById(R.id.tvDriverNum);
		tvOrderSn = (TextView) findViewById(R.id.tvOrderSn);

		btnOrderCancel = (Button) findViewById(R.id.btnOrderCancel);
		btnOrderCancel.setOnClickListener(this);
	}

	@Override
	public void fillData() {
		progress.setVisibility(View.VISIBLE);
		// Without a network only a toast is shown, and no task starts.
		if (NetUtil.checkNet(OrderDetailActivity.this)) {
			new LoadOrderDetailTask().execute();
		} else {
			Toast.makeText(OrderDetailActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}


	}

	@Override
	public void onClick(View v) {
		// One listener serves the screen's buttons and the buttons inside both popups, which are
		// told apart by view id.
		switch (v.getId()) {
			case R.id.btnCancel:
				// This button exists only after showArriveDialog has built pwDialog, so pwDialog
				// is set here.
				pwDialog.dismiss();

				break;

			case R.id.btnSubmit:
				if (orderCenterBean == null) {
					break;
				}

				if (NetUtil.checkNet(OrderDetailActivity.this)) {
					// 加载进度条
					if (pd == null) {
						pd = new ProgressDialog(this);
						pd.setMessage(getString(R.string.loading));
					}
					pd.show();

					// The driver id comes from the saved login; the order id and phone come from
					// the loaded detail.
					LoadArrive(SharedPrefUtil.getLoginBean(OrderDetailActivity.this).getDriverId(),
							orderCenterBean.getId(), orderCenterBean.getMobile());

				} else {
					Toast.makeText(OrderDetailActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				}

				break;

			case R.id.btnPhone:

				if (orderCenterBean == null) {
					break;
				}
				String phone = orderCenterBean.getMobile();
				Intent intent = new Intent();
				// ACTION_CALL places the call directly instead of opening the dialer, which on
				// Android needs the CALL_PHONE permission.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);

				break;
			case R.id.btnOrderCancel:
				showOrderDialog();

				break;

			case R.id.btnOk:
				// Only shows the confirmation popup and restarts the location service; the arrival
				// request is sent later from btnSubmit.
				showArriveDialog();
				LocationService.reStart();

				break;

			case R.id.btnDCancel:
				pOrderDialog.dismiss();

				break;

			case R.id.btnDSubmit:

				if (NetUtil.checkNet(OrderDetailActivity.this)) {
					//加载进度条
					if (pd == null) {
						pd = new ProgressDialog(this);
						pd.setMessage(getString(R.string.loading));
					}
					pd.show();
					// The order id is passed as the first parameter, which is the one
					// doInBackground reads.
					new LoadReportTask().execute(order_id, "2");
				} else {
					Toast.makeText(OrderDetailActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				}
				break;

		}
	}

	/**
	 * Sends a GET to "Driver/driverArrive" with driver_id, order_id and phone; the response is
	 * handled on the callback.
	 */
	private void LoadArrive(String driver_id, String orderid, String mobile) {
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("order_id", orderid);
		params.put("phone", mobile);

		ZenveDexHelper.get("Driver/driverArrive", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// The progress dialog is closed on success and failure alike.
				if (pd != null) {
					pd.dismiss();
				}
				System.out.println("" + content);
				// The body is parsed into IncomeBean, and only its status and msg are read.
				IncomeBean waitOrderBean = JSON.parseObject(content, IncomeBean.class);
				String msg = waitOrderBean.getMsg();

				// Status "1" closes the popup and opens ChargeActivity with charging "1", the
				// order id, the phone under key "0" and a zero wait time, then finishes this
				// screen.
				if (waitOrderBean.getStatus().equals("1")) {
					Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_LONG).show();
					pwDialog.dismiss();
					Intent intent = new Intent(OrderDetailActivity.this, ChargeActivity.class);
					intent.putExtra("charging", "1");
					intent.putExtra("order_id", orderCenterBean.getId());
					intent.putExtra("0", orderCenterBean.getMobile());
					intent.putExtra("driver_wait", "00:00:00");
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (pd != null) {
					pd.dismiss();
				}
				// Failure is only logged; the arrival popup stays open so the driver can submit
				// again.
				Log.d(TAG, "onFailure()" + content);
			}
		});
	}

	/**
	 * 司机点击‘已达’ 按钮后弹出的图标对话框
	 *
	 */
	private void showArriveDialog() {
		// A fresh view and popup are inflated on each call, replacing the previous references.
		DialogV = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.arrive_dialog, null);
		tvDialogText = (TextView) DialogV.findViewById(R.id.tvDialogText);
		btnCancel = (Button) DialogV.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnSubmit = (Button) DialogV.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		pwDialog = new PopupWindow(DialogV, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		pwDialog.setBackgroundDrawable(new BitmapDrawable());
		pwDialog.setFocusable(true);
		pwDialog.setOutsideTouchable(true);
		pwDialog.showAtLocation(btnOk, Gravity.CENTER, 0, 0);

	}

	/**
	 * 司机点击‘取消订单’ 按钮后弹出的图标对话框
	 *
	 */
	private void showOrderDialog() {
		// The cancel layout uses the same tvDialogText id as the arrival layout, so the lookup is
		// by that id.
		OrderDialogV = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.order_dialog, null);
		tvDialogTxt = (TextView) OrderDialogV.findViewById(R.id.tvDialogText);
		btnDorderCancel = (Button) OrderDialogV.findViewById(R.id.btnDCancel);
		btnDorderCancel.setOnClickListener(this);
		btnDSubmit = (Button) OrderDialogV.findViewById(R.id.btnDSubmit);
		btnDSubmit.setOnClickListener(this);
		pOrderDialog = new PopupWindow(OrderDialogV, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pOrderDialog.setBackgroundDrawable(new BitmapDrawable());
		pOrderDialog.setFocusable(true);
		pOrderDialog.setOutsideTouchable(true);
		pOrderDialog.showAtLocation(btnOrderCancel, Gravity.CENTER, 0, 0);

	}


	/**
	 * 加载当前订单状态
	 */
	class LoadOrderDetailTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// On SystemException the error is reported to analytics and null is returned, which
			// onPostExecute skips.
			JSONObject orderDetail = null;
			try {
				orderDetail = new ZenveDexHelper().getOrderDetail(SharedPrefUtil.getLoginBean(OrderDetailActivity.this).getDriverId(), order_id);
			} catch (SystemException se) {
				MobclickAgent.reportError(OrderDetailActivity.this, StringUtil.getExceptionInfo(se));
			}
			return orderDetail;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG, "订单详情：" + result);
			// The overlay is hidden before the result is checked, so it disappears on null or
			// failed results as well.
			progress.setVisibility(View.GONE);
			try {
				if (result != null) {
					// getString throws a JSONException if a key is missing; the catch below
					// reports it.
					String result_code = result.getString("status");
					String msg = result.getString("msg");
					if (result_code.equals("1")) {
						orderCenterBean = new OrderCenterBean(result.getJSONObject("data"));

						// A blank consignee, or the literal text "null", hides the name row. For
						// example, a consignee of "null" sets tvName to GONE.
						if (!(StringUtil.isBlank(orderCenterBean.getConsignee())) &&
							!orderCenterBean.getConsignee().equals("null")) {

							tvName.setText("客户姓名：" + orderCenterBean.getConsignee());
						} else {
							tvName.setVisibility(View.GONE);
						}

						if (!(StringUtil.isBlank(orderCenterBean.getDeparture_place())) &&
							!orderCenterBean.getDeparture_place().equals("null")) {
							tvAddr.setText("预约地址：" + orderCenterBean.getDeparture_place());
						} else {
							// The address row stays visible with an empty value when the place is
							// blank or "null".
							tvAddr.setText("预约地址：");
						}

						tvAppoTime.setText("预约时间：" + orderCenterBean.getSubcribe_time());
						tvDriverNum.setText("预约司机：" + orderCenterBean.getDriver_num() + "名");
						tvOrderSn.setText("订单号：" + orderCenterBean.getOrder_sn());

						// The server message is toasted only on status "1"; any other status
						// leaves the layout defaults and orderCenterBean null.
						Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				}

			} catch (Exception e) {
				MobclickAgent.reportError(OrderDetailActivity.this, StringUtil.getExceptionInfo(e));
			}

		}

	}

	/**
	 * 加载取消订单状态
	 */
	class LoadReportTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject object = null;
			try {
				// params[0] is the order id supplied by the btnDSubmit handler.
				object = new ZenveDexHelper().getorderCancel(SharedPrefUtil.getLoginBean(OrderDetailActivity.this).getDriverId(), params[0]);
			} catch (SystemException se) {
				MobclickAgent.reportError(OrderDetailActivity.this, StringUtil.getExceptionInfo(se));
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG, "报单：" + result);
			// 关闭进度条
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					String result_code = result.getString("status");
					String msg = result.getString("msg");
					// On success the popup is closed if it is still showing, Main1Activity is
					// opened and this screen finishes.
					if (result_code.equals("1")) {
						Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_LONG).show();
						if (pOrderDialog != null && pOrderDialog.isShowing()) {
							pOrderDialog.dismiss();
						}
						Intent intent = new Intent(OrderDetailActivity.this, Main1Activity.class);
						startActivity(intent);
						finish();

					} else {
						Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					MobclickAgent.reportError(OrderDetailActivity.this, StringUtil.getExceptionInfo(e));
				}
			}
		}

	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * 通过任务栈获取当前运行程序
	 */
	void getTask() {
		// Logs up to 30 running tasks and up to 30 running services; any exception is silently
		// ignored.
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> runningTaskInfos = new ArrayList<ActivityManager.RunningTaskInfo>();
			// 获取可以检索到的每个任务的信息
			runningTaskInfos = activityManager.getRunningTasks(30);
			for (RunningTaskInfo amTask : runningTaskInfos) {
				ComponentName componentName = amTask.baseActivity;
				StringBuffer taskStr = new StringBuffer();
				// Each line reads as base activity class name followed by task id in parentheses,
				// e.g. "x.MainActivity(12)".
				taskStr.append(componentName.getClassName()).append("(").append(amTask.id)
				.append(")");
				Log.d("TaskInfo", taskStr.toString());
			}

			// 获取前30个运行的服务列表
			List<RunningServiceInfo> serviceTaskInfos = activityManager.getRunningServices(30);
			for (RunningServiceInfo serinfo : serviceTaskInfos) {
				// Each service line reads as process name followed by pid in parentheses.
				StringBuilder taskStr = new StringBuilder().append(serinfo.process).append("(")
				.append(serinfo.pid).append(")");
				Log.d("TaskServerInfo", taskStr.toString());
			}

		} catch (Exception ex) {
		}
	}

}
