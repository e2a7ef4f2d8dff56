/*
 * Shows the driver's account balance next to the cost of redeeming a task, and lets the driver
 * redeem the task once the balance covers the cost. onCreate reads the cost and task id from the
 * launching intent, then loadData fetches the balance and compares it with the cost. That
 * comparison, or a failed join request, is the only thing that enables the button. Pressing it
 * disables the button and sends the join request through convertible(); a status of "1" shows the
 * success dialog, whose button returns to the main screen. Both requests share the one loading
 * dialog, notext.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.dialog.DialogSuccessActivtiy;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

/**
 * 兑换界面
 */
public class TaskConvertibleActivity extends Activity implements DialogSuccessActivtiy.OnDialogSuccessButtonClickListener {

	private static final String TAG = "TaskConvertibleActivity";

	private DialogNoTextActivity notext;

	private TextView task_convertible_driver_money, task_convertible_money, task_convertible_msg;// 司机余额。兑换所需金额。
	private Button task_details_convertible;// 兑换

	private Double money, driver_money;

	private int task_id;

	DialogSuccessActivtiy dialogsuccess = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_convertible);

		// The -1 default marks a missing cost, and loadData skips the balance request whenever
		// money is below zero.
		money = getIntent().getDoubleExtra("money", -1);
		task_id = getIntent().getIntExtra("task_id", 0);

		dialogsuccess = new DialogSuccessActivtiy(this, "兑换成功");
		dialogsuccess.setOnDialogSuccessButtonClickListener(this);

		// loadData runs before setViews, but views are only touched inside the asynchronous
		// response, or not at all on the early-return path.
		loadData();
		setViews();
		setListeners();
		if (money < 0 && task_id == 0) {
			task_details_convertible.setEnabled(false);
		}
		// The button starts disabled in every case; only viewOpen, called from a response handler,
		// enables it.
		task_details_convertible.setEnabled(false);
	}

	private void loadData() {

		if (notext == null)
			notext = new DialogNoTextActivity(this);

		notext.show();

		// Either value missing skips the request. The loading dialog has already been
		// shown at this point, so it is dismissed again.
		if (money < 0 || task_id == 0) {// 无任务ID。不访问
			notext.dismiss();
			return;
		}

		RequestParams params = new RequestParams();
		String driver_id = SharedPrefUtil.getLoginBean(TaskConvertibleActivity.this).getDriverId();
		params.put("driver_id", driver_id);

		ZenveDexHelper.get("Servicepersonnel/driverinfo", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String result) {
				if (notext != null && !TaskConvertibleActivity.this.isFinishing())
					notext.dismiss();
			}

			@Override
			public void onSuccess(String result) {

				if (notext != null && !TaskConvertibleActivity.this.isFinishing())
					notext.dismiss();

				if (!StringUtil.isBlank(result)) {

					UserBean model = null;
					UserBean data = null;

					try {
						model = JSON.parseObject(result, UserBean.class);

						// The response is parsed twice: the top level gives status and msg, and
						// the nested "data" object gives the balance.
						data = JSON.parseObject(JSON.parseObject(result).getJSONObject("data").toJSONString(),
								UserBean.class);
					} catch (Exception e) {
						// After a parse error either bean may still be null, so the block below is
						// skipped and the button stays disabled.
						CrashHandler.uncaughtException2Task("error",
								"Servicepersonnel/driverinfo",
								"Servicepersonnel/driverinfo" + " " + e.toString() + "  activity="+TAG
								, "", "", "", "");
						System.out.println(e.toString());
					}

					if (model != null && data != null) {

						model.getMsg();

						if (model.getStatus().equals("1")) {

							String get_money = data.getMoney();

							// Thousands separators are stripped before parsing, e.g. "1,250.50"
							// becomes "1250.50".
							if (get_money.indexOf(",") > -1)
								get_money = get_money.replaceAll("\\,", "");

							driver_money = Double.parseDouble(get_money);
							
							// The comparison is strict: a balance of 20.00 against a cost of 20.00
							// shows the shortage message and leaves the button disabled.
							if (driver_money > money && money >= 0) {// 当前余额大于所需余额可兑换
								task_convertible_msg.setVisibility(View.GONE);
								viewOpen();
							} else {// 当前余额不足以兑换
								task_convertible_msg.setVisibility(View.VISIBLE);
							}
							
							// "0.00" always prints two decimals, so 12.5 shows as 12.50.
							DecimalFormat df = new DecimalFormat("0.00");
							
							task_convertible_driver_money.setText("当前账户余额：" + df.format(driver_money));
							task_convertible_money.setText("兑换所需余额：" + df.format(money));
						}

					}
				}

				super.onSuccess(result);
			}

		});
	}

	private void setListeners() {
		task_details_convertible.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				convertible();
				
				// Disabling right after sending stops a second tap from sending a duplicate join
				// while the request is pending; the response re-enables the button unless the join
				// succeeded.
				task_details_convertible.setEnabled(false);
			}
		});
	}

	protected void convertible() {

		if (notext == null)
			notext = new DialogNoTextActivity(this);

		notext.show();

		RequestParams params = new RequestParams();
		String driver_id = SharedPrefUtil.getLoginBean(TaskConvertibleActivity.this).getDriverId();
		params.put("driver_id", driver_id);
		params.put("task_id", task_id + "");

		ZenveDexHelper.get("Corebusiness/joinTask", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String result) {

				if (notext != null && !TaskConvertibleActivity.this.isFinishing())
					notext.dismiss();
				
				// A failed request re-enables the button so the driver can retry.
				viewOpen();// 可兑换
			}

			@Override
			public void onSuccess(String result) {

				if (notext != null && !TaskConvertibleActivity.this.isFinishing())
					notext.dismiss();

				String status = null;
				try {
					// A body that is not JSON leaves status null, which falls into the retry
					// branch below.
					status = JSON.parseObject(result).getString("status");
				} catch (Exception e) {
					System.out.println(e.toString());
				}

				if ("1".equals(status)) {
					viewClose();
					dialogsuccess.show();
				} else {
					viewOpen();// 可兑换
				}

				super.onSuccess(result);
			}

		});

	}

	protected void viewOpen() {
		task_details_convertible.setEnabled(true);

	}

	protected void viewClose() {
		task_details_convertible.setEnabled(false);

	}

	private void setViews() {
		task_convertible_driver_money = (TextView) findViewById(R.id.task_convertible_driver_money);
		task_convertible_money = (TextView) findViewById(R.id.task_convertible_money);
		task_details_convertible = (Button) findViewById(R.id.task_details_convertible);
		task_convertible_msg = (TextView) findViewById(R.id.task_convertible_msg);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the loading dialog from outliving the activity while a response is
		// still pending.
		if (notext != null)
			notext.dismiss();
		super.onDestroy();
	}

	@Override
	public void OnDialogSuccessButtonClick(View v) {
		// Opens the main screen and finishes this one, so pressing back does not return to a task
		// that was just redeemed.
		Intent intent = new Intent(this, MainInterfaceActivity.class);
		startActivity(intent);
		finish();
	}
}
