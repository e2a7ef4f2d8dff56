/*
 * Shows two order lists for the logged-in driver, one per tab, and lets the driver report or
 * cancel a listed order after confirming. Opening the screen and tapping btnIsOrder load filter
 * "1" into lvOrder; tapping btnNoOrder loads filter "3" into lvNoOrder, each through
 * LoadReportOrderTask, which fills the list matching the filter it was started with. A row button
 * in lvNoOrder stores the order id in id and opens a confirm dialog; confirming runs
 * LoadReportTask with flag "1" (report) or "2" (cancel), and on success that task reloads
 * lvNoOrder. One ProgressDialog, pd, covers the requests started by taps and by fillData.
 */
package com.synetro.driver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvedex.ZenveDexApplication;
import com.synetro.driver.R;
import com.zenvedex.driver.SystemException;
import com.synetro.driver.bean.ReportOrderBean;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报单/取消报单
 */
public class ReportOrderActivity extends Activity implements IBaseActivity,
		View.OnClickListener {
	private static final String TAG = "ReportOrderActivity";

	private ImageView btnLeft;
	private TextView tvTitle;
	private Button btnRight;
	private String report_flag = "1"; // 判断 报单为 1 或者取消订单 2

	private Button btnNoOrder; // 未报单
	private Button btnIsOrder; // 已报单
	/**
	 * Holds the filter "3" rows, bound by ReportNotOrderAdapter; only this list offers report and
	 * cancel buttons.
	 */
	private MyListView lvNoOrder;
	/**
	 * Holds the filter "1" rows, bound by ReportOrderAdapter, which only displays them.
	 */
	private MyListView lvOrder;

	private ReportNotOrderAdapter reportNotOrderAdapter;
	/**
	 * Both adapters are replaced by new instances on each successful load rather than updated in
	 * place.
	 */
	private ReportOrderAdapter reportOrderAdapter;
	/**
	 * Built on the first request that needs it and reused after that; the task's onPostExecute
	 * dismisses it.
	 */
	private ProgressDialog pd;

	/**
	 * Records the list type of the last request: "1" for lvOrder, any other value for lvNoOrder.
	 * It is set before each task starts. A finished task fills the list matching the filter it
	 * sent.
	 */
	private String type; // 判断订单类型

	/**
	 * Order id of the row whose button was tapped last; set just before a confirm dialog opens and
	 * read when its positive button starts LoadReportTask.
	 */
	public String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_order);
		// findView must run before fillData, since the task started there later sets an adapter on
		// lvOrder.
		findView();
		fillData();
		((ZenveDexApplication) getApplicationContext()).addActivity(this);

	}

	@Override
	public void findView() {
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);

		btnNoOrder = (Button) findViewById(R.id.btnNoOrder);
		btnNoOrder.setOnClickListener(this);
		btnIsOrder = (Button) findViewById(R.id.btnIsOrder);
		btnIsOrder.setOnClickListener(this);
		lvNoOrder = (MyListView) findViewById(R.id.lvNoOrder);
		lvOrder = (MyListView) findViewById(R.id.lvOrder);
		
		// The screen opens on lvOrder, matching the filter "1" load that fillData starts from
		// onCreate.
		lvOrder.setVisibility(android.view.View.VISIBLE);
		lvNoOrder.setVisibility(android.view.View.GONE);

	}

	@Override
	public void fillData() {
		// This records the list being loaded before the task starts.
		type = "1";
			// Without a connection no task starts and pd stays hidden; a toast reports the missing
			// signal instead.
			if (NetUtil.checkNet(this)) {
				if (pd == null) {
					pd = new ProgressDialog(this);
					pd.setMessage(getString(R.string.loading));
				}
				pd.show();
				// LoadReportOrderTask keeps this argument as listType, so filter "1" ends up in
				// lvOrder.
				new LoadReportOrderTask().execute("1");
			} else {
				Toast.makeText(ReportOrderActivity.this,
						R.string.NoSignalException, Toast.LENGTH_LONG).show();
			}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		case R.id.btnNoOrder: // 未报单
			type = "3";
			// The "_sel" backgrounds mark the btnNoOrder tab as active; the btnIsOrder case
			// restores the plain ones.
			btnNoOrder.setBackgroundResource(R.drawable.ic_left_sel);
			btnIsOrder.setBackgroundResource(R.drawable.ic_right_sel);

			lvNoOrder.setVisibility(android.view.View.VISIBLE);
			lvOrder.setVisibility(android.view.View.GONE);
					
				if (NetUtil.checkNet(this)) {
					if (pd == null) {
						pd = new ProgressDialog(this);
						pd.setMessage(getString(R.string.loading));
					}
					pd.show();
					// Filter "3" makes the finished task fill lvNoOrder.
					new LoadReportOrderTask().execute("3");
				} else {
					Toast.makeText(ReportOrderActivity.this,
							R.string.NoSignalException, Toast.LENGTH_LONG)
							.show();
				}
			
			break;
		case R.id.btnIsOrder: // 已报单
			btnNoOrder.setBackgroundResource(R.drawable.ic_left);
			btnIsOrder.setBackgroundResource(R.drawable.ic_right);
			lvNoOrder.setVisibility(android.view.View.GONE);
			lvOrder.setVisibility(android.view.View.VISIBLE);
			// fillData resets type to "1" and, when online, fetches lvOrder again instead of
			// reusing the old adapter.
			fillData();
			break;

		}
	}

	/**
	 * 报单
	 */
	public Dialog createReportDialog() {
		// Returns a new dialog on each call for the caller to show. The positive button reads id
		// when tapped, so id must be set before the dialog is shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要报单吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (NetUtil.checkNet(ReportOrderActivity.this)) {
					if (pd == null) {
						pd = new ProgressDialog(ReportOrderActivity.this);
						pd.setMessage(getString(R.string.loading));
					}
					pd.show();
					// Flag "1" is sent for a report; createCancelDialog sends "2" through the same
					// task and helper call.
					new LoadReportTask().execute(id, "1");
				} else {
					Toast.makeText(ReportOrderActivity.this,
							R.string.NoSignalException, Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * 取消报单
	 */

	public Dialog createCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要销单吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (NetUtil.checkNet(ReportOrderActivity.this)) {
					if (pd == null) {
						pd = new ProgressDialog(ReportOrderActivity.this);
						pd.setMessage(getString(R.string.loading));
					}
					pd.show();
					// Same flow as createReportDialog with flag "2"; id again comes from the row
					// tapped last.
					new LoadReportTask().execute(id, "2");
				} else {
					Toast.makeText(ReportOrderActivity.this,
							R.string.NoSignalException, Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();

	}

	// 获取报单、未报单列表
	class LoadReportOrderTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Keeps the filter this task was started with, so the reply fills that list even if the
		 * user switches tabs while the task runs.
		 */
		private String listType;

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			listType = params[0];
			try {
				// The helper receives the logged-in driver's id, the fixed arguments 0 and 10, and
				// the filter.
				result = new ZenveDexHelper().getOrderStatus(SharedPrefUtil
						.getLoginBean(ReportOrderActivity.this).getDriverId(),
						0, 10, params[0]);

			} catch (SystemException se) {
				// The result stays null here, so onPostExecute dismisses the dialog, shows an
				// error and leaves the list as it was.
				MobclickAgent.reportError(ReportOrderActivity.this,
						StringUtil.getExceptionInfo(se));
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG, "报单：" + result);
			// pd is dismissed before the reply is checked, so it closes whatever the reply is.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// getString throws JSONException when a key is missing; the catch below
					// reports it and leaves the list unchanged.
					String result_code = result.getString("status");
					result.getString("msg");
					// A status other than "1" is dropped silently: no toast, and the list keeps
					// its old adapter.
					if (result_code.equals("1")) {
						JSONArray array = result.getJSONArray("data");

						// Each load builds a new adapter from this list, so the list shows only
						// the latest reply and nothing is appended.
						List<ReportOrderBean> reportOrderBeans = ReportOrderBean.constractList(array);
						// The target list comes from the filter that this task sent.
						if ("1".equals(listType)) {
							// type is set again from listType so it matches the list just filled
							// by whichever task finished last.
							type = "1";
							reportOrderAdapter = new ReportOrderAdapter(
									ReportOrderActivity.this, reportOrderBeans);
							lvOrder.setAdapter(reportOrderAdapter);
						} else {
							type = "3";
							reportNotOrderAdapter = new ReportNotOrderAdapter(
									ReportOrderActivity.this, reportOrderBeans);
							lvNoOrder.setAdapter(reportNotOrderAdapter);
						}
					}

				} catch (Exception e) {
					MobclickAgent.reportError(ReportOrderActivity.this,
							StringUtil.getExceptionInfo(e));
				}

			} else {
				// A null result, from a SystemException or a null reply from the helper, is
				// reported with the no-signal message.
				Toast.makeText(ReportOrderActivity.this,
						R.string.NoSignalException, Toast.LENGTH_LONG).show();
			}

		}

	}

	// 报单
	class LoadReportTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// params[0] is the order id and params[1] the flag, "1" from createReportDialog or
				// "2" from createCancelDialog.
				result = new ZenveDexHelper().getdealOrder(SharedPrefUtil
						.getLoginBean(ReportOrderActivity.this).getDriverId(),
						params[0], params[1]);
			} catch (SystemException se) {
				MobclickAgent.reportError(ReportOrderActivity.this,
						StringUtil.getExceptionInfo(se));
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG, "报单：" + result);
			if (pd != null) {
				pd.dismiss();
			}
			try {
				// Unlike LoadReportOrderTask, a null result here shows no message; only pd closes.
				if (result != null) {
					String result_code = result.getString("status");
					String msg = result.getString("msg");
					if (result_code.equals("1")) {
						type = "3";
						// On success lvNoOrder is fetched again with filter "3"; pd is not shown
						// for this reload.
						if (NetUtil.checkNet(ReportOrderActivity.this)) {
							new LoadReportOrderTask().execute("3");
						} else {
							Toast.makeText(ReportOrderActivity.this,
									R.string.NoSignalException,
									Toast.LENGTH_LONG).show();
						}
						// The server's msg is shown in both branches, here after the reload has
						// been started.
						Toast.makeText(ReportOrderActivity.this, msg,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ReportOrderActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}

				}
			} catch (Exception e) {
				MobclickAgent.reportError(ReportOrderActivity.this,
						StringUtil.getExceptionInfo(e));
			}

		}

	}

	/**
	 * 已报单列表适配器
	 * 
	 * 
	 */
	class ReportOrderAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * The activity never changes this list; it swaps in a new adapter with a new list instead.
		 */
		private List<ReportOrderBean> reportOrderBeans;

		public ReportOrderAdapter(Context mContext,
				List<ReportOrderBean> reportOrderBeans) {
			super();
			this.mContext = mContext;
			this.reportOrderBeans = reportOrderBeans;
		}

		@Override
		public int getCount() {

			return reportOrderBeans.size();
		}

		@Override
		public Object getItem(int position) {

			return reportOrderBeans.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
			final ReportOrderBean reportOrderBean = reportOrderBeans
					.get(position);

			ViewHolder viewHolder;
			// Rows are recycled: a view is inflated and its TextViews are cached in a ViewHolder
			// tag only when convertView is null; otherwise the cached holder is reused, so each
			// field must be set again on every bind.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.report_order_item, null);

				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				viewHolder.tvOrderSn = (TextView) convertView
						.findViewById(R.id.tvOrderSn);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				viewHolder.tvTel = (TextView) convertView
						.findViewById(R.id.tvTel);
				viewHolder.tvAddr = (TextView) convertView
						.findViewById(R.id.tvAddr);
				viewHolder.tvStatus = (TextView) convertView
						.findViewById(R.id.tvStatus);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvOrderSn.setText("订单号：" + reportOrderBean.getOrder_sn());

			// The name is hidden when blank or when the literal text "null" arrives; visibility is
			// set in both branches because a recycled row may have been hidden for an earlier
			// order.
			if (StringUtil.isBlank(reportOrderBean.getCus_name())
					|| reportOrderBean.getCus_name().equals("null")) {
				viewHolder.tvName.setVisibility(View.GONE);
			} else {
				viewHolder.tvName.setVisibility(View.VISIBLE);
				viewHolder.tvName.setText("客户姓名：" + reportOrderBean.getCus_name());
			}

			// Same rule as the name: blank or literal "null" hides the phone row.
			if (StringUtil.isBlank(reportOrderBean.getCus_tel())
					|| reportOrderBean.getCus_tel().equals("null")) {
				viewHolder.tvTel.setVisibility(View.GONE);
			} else {
				viewHolder.tvTel.setVisibility(View.VISIBLE);
				viewHolder.tvTel.setText("客户电话："
						+ reportOrderBean.getCus_tel());
			}

			viewHolder.tvTime.setText("预约时间："
					+ reportOrderBean.getSubcribe_time());

			final String status = reportOrderBean.getStatus();

			// Status codes "0" to "5" each map to a fixed label.
			if (status.equals("0")) {
				viewHolder.tvStatus.setText("订单状态：待指派");

			} else if (status.equals("1")) {
				viewHolder.tvStatus.setText("订单状态：已指派");
			
			}else if (status.equals("2")) {
				viewHolder.tvStatus.setText("订单状态：已接单");
			
			}else if (status.equals("3")) {
				viewHolder.tvStatus.setText("订单状态：执行中");

			}else if (status.equals("4")) {
				viewHolder.tvStatus.setText("订单状态：已结算");
			}else if (status.equals("5")) {
				viewHolder.tvStatus.setText("订单状态：已取消");
			
			}

			return convertView;
		}

		/**
		 * Caches a row's views on its tag so getView skips findViewById for recycled rows.
		 */
		class ViewHolder {
			private TextView tvTime; // 时间
			private TextView tvOrderSn; // 订单号
			private TextView tvName; // 姓名
			private TextView tvTel; // 电话
			private TextView tvAddr; // 地址
			private TextView tvStatus; // 订单状态
		}

	}

	/**
	 * 未报单列表适配器
	 * 
	 * 
	 */
	class ReportNotOrderAdapter extends BaseAdapter {
		private Context mContext;
		private List<ReportOrderBean> reportOrderBeans;

		public ReportNotOrderAdapter(Context mContext,
				List<ReportOrderBean> reportOrderBeans) {
			super();
			this.mContext = mContext;
			this.reportOrderBeans = reportOrderBeans;
		}

		@Override
		public int getCount() {

			return reportOrderBeans.size();
		}

		@Override
		public Object getItem(int position) {

			return reportOrderBeans.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
			final ReportOrderBean reportOrderBean = reportOrderBeans
					.get(position);
	
			
			ViewHolder viewHolder;
			// Same recycling scheme as ReportOrderAdapter, with the two action buttons cached as
			// well.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.report_noorder_item, null);

				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				viewHolder.tvOrderSn = (TextView) convertView
						.findViewById(R.id.tvOrderSn);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				viewHolder.tvTel = (TextView) convertView
						.findViewById(R.id.tvTel);
				viewHolder.tvAddr = (TextView) convertView
						.findViewById(R.id.tvAddr);
				viewHolder.btnReportOrder = (Button) convertView
						.findViewById(R.id.btnReportOrder);
				viewHolder.btnNoOrder = (Button) convertView
						.findViewById(R.id.btnNoOrder);
				viewHolder.tvStatus = (TextView) convertView
						.findViewById(R.id.tvStatus);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvOrderSn.setText("订单号：" + reportOrderBean.getOrder_sn());

			if (StringUtil.isBlank(reportOrderBean.getCus_name())
					|| reportOrderBean.getCus_name().equals("null")) {
				viewHolder.tvName.setVisibility(View.GONE);
			} else {
				viewHolder.tvName.setVisibility(View.VISIBLE);
				viewHolder.tvName.setText("客户姓名：" + reportOrderBean.getCus_name());
			}

			if (StringUtil.isBlank(reportOrderBean.getCus_tel())
					|| reportOrderBean.getCus_tel().equals("null")) {
				viewHolder.tvTel.setVisibility(View.GONE);
			} else {
				viewHolder.tvTel.setVisibility(View.VISIBLE);
				viewHolder.tvTel.setText("客户电话："
						+ reportOrderBean.getCus_tel());
			}

			viewHolder.tvTime.setText("预约时间："
					+ reportOrderBean.getSubcribe_time());

			// Buttons are re-enabled on every bind because a click handler may have disabled them
			// while the row showed another order.
			viewHolder.btnReportOrder.setEnabled(true);
			viewHolder.btnNoOrder.setEnabled(true);

			// status is final so the click listeners below capture this row's value; each bind
			// installs new listeners, replacing those from the row's earlier order.
			final String status = reportOrderBean.getStatus();

			if (status.equals("0")) {
				viewHolder.tvStatus.setText("订单状态：待指派");

			} else if (status.equals("1")) {
				viewHolder.tvStatus.setText("订单状态：已指派");
			
			}else if (status.equals("2")) {
				viewHolder.tvStatus.setText("订单状态：已接单");
			
			}else if (status.equals("3")) {
				viewHolder.tvStatus.setText("订单状态：执行中");

			}else if (status.equals("4")) {
				viewHolder.tvStatus.setText("订单状态：已结算");
			}else if (status.equals("5")) {
				viewHolder.tvStatus.setText("订单状态：已取消");
				}
			

			// 报单
			viewHolder.btnReportOrder
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// A cancelled order ("5") cannot be reported. This also disables the
							// row's report button until the row is bound again.
							if (status.equals("5")) {
								Toast.makeText(ReportOrderActivity.this, "亲！您的订单已取消不能报单哦！",
										Toast.LENGTH_SHORT).show();
								v.setEnabled(false);
								
							}else{
								
								// btnIsOrder here is the activity's tab button, not a row view; id
								// and the flags are set before the dialog so its confirm button
								// acts on this row's order.
								report_flag = "1";
								type = "3";
								btnIsOrder.setEnabled(true);
								id = reportOrderBean.getId();
								createReportDialog().show();
								
							}
						}
					});
			// 销单
			viewHolder.btnNoOrder
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A settled order ("4") cannot be cancelled; the row's cancel button
							// stays disabled until the row is bound again.
							if (status.equals("4")) {
								Toast.makeText(ReportOrderActivity.this, "亲！您的订单已结算，不能销单了哦！",
										Toast.LENGTH_SHORT).show();
								v.setEnabled(false);
								
							}else{
								
								type = "3";
								report_flag = "2";
								// This btnNoOrder is the activity's tab button, since the holder's
								// field of the same name is reachable only through a ViewHolder
								// reference.
								btnNoOrder.setEnabled(true);
								id = reportOrderBean.getId();
								createCancelDialog().show();
							}
							
						}
					});
			
			
			return convertView;
		}

		class ViewHolder {
			private TextView tvTime; // 时间
			private TextView tvOrderSn; // 订单号
			private TextView tvName; // 姓名
			private TextView tvTel; // 电话
			private TextView tvAddr; // 地址
			private Button btnReportOrder; // 报单
			private Button btnNoOrder; // 销单
			private TextView tvStatus; // 订单状态
		}

	}

}
