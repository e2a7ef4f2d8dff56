/*
 * Shows a task's details and the drivers who have joined it, and sends the driver to the
 * redemption screen when that is allowed. onCreate reads the task id and a joined flag from the
 * intent, and loadData fetches the task. The response fills task_data, which onClick later uses to
 * choose between opening TaskConvertibleActivity and showing a toast. Joined drivers are appended
 * to list, which the inner adapter reads directly. Tapping a row opens the dialer with that
 * driver's mobile number.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.AndroidUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务详情界面
 */
public class TaskDetailsActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "TaskDetailsActivity";

	private TextView task_details_time, // 时间
			task_details_details, // 详情
			task_details_money, // 兑换金额
			task_details_people, // 已报名人数
			task_details_name;// 任务名

	private Button task_details_convertible;

	private DialogNoTextActivity notext;

	private ListView listview;

	/**
	 * Shared with TaskDetailsAdapter and the item click listener, which both read rows by list
	 * position.
	 */
	private List<JSONObject> list;

	private int task_id;// 任务ID

	/**
	 * Stays null until a response parses; onClick does nothing while it is null.
	 */
	private JSONObject task_data = null;

	/**
	 * Comes from the launching screen, not from the task response.
	 */
	private boolean joined = false;// 是否已经报名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_details);

		task_id = getIntent().getIntExtra("task_id", 0);
		joined = getIntent().getBooleanExtra("joined", false);

		list = new ArrayList<JSONObject>();

		loadData();
		setViews();
		setListeners();
	}

	private void initViews() {

		// The adapter is created only after list is filled, so setting it here shows the rows
		// already loaded.
		TaskDetailsAdapter adapter = new TaskDetailsAdapter(this);

		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes list directly because the list view has no header rows.
				String tel = list.get(position).getString("mobile");

				if (tel == null || StringUtil.isBlank(tel))
					Toast.makeText(TaskDetailsActivity.this, "号码为空", Toast.LENGTH_SHORT).show();
				else {
					Uri uri = Uri.parse("tel:" + tel);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}

			}

		});

	}

	private void loadData() {

		if (notext == null)
			notext = new DialogNoTextActivity(this);

		notext.show();

		// A missing id (default 0) skips the request, leaving the fields empty and the button with
		// no effect.
		if (task_id == 0) {// 无任务ID。不访问
			notext.dismiss();
			return;
		}

		RequestParams params = new RequestParams();
		params.put("task_id", task_id + "");

		ZenveDexHelper.get("Corebusiness/getTaskInfo", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String result) {
				if (notext != null && !TaskDetailsActivity.this.isFinishing())
					notext.dismiss();
			}

			@Override
			public void onSuccess(String result) {

				if (notext != null && !TaskDetailsActivity.this.isFinishing())
					notext.dismiss();

				if (!StringUtil.isBlank(result)) {

					JSONArray ja_item = null;
					
					try {
						
						JSONObject jo = JSON.parseObject(result);
						
						// "data" and "data_driverjoin" are read as strings and parsed again; a
						// failure at any step leaves the later values null, and the exception is
						// swallowed.
						task_data = JSON.parseObject(jo.getString("data"));
						
						ja_item = JSON.parseArray(jo.getString("data_driverjoin"));
					} catch (Exception e) {
						
					}

					if (task_data == null)
						Toast.makeText(TaskDetailsActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();

					if (task_data != null) {

						task_details_name.setText(task_data.getString("name"));// 任务名

						SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");

						// 接口返回秒级时间戳，补零转为毫秒
						String startTime = sdf
								.format(Long.parseLong((task_data.getString("start_time")) + "000"));
						// Timestamps are formatted in the device's default time zone with the year
						// left out, e.g. start_time "1700000000" becomes 1700000000000 ms before
						// formatting.
						String endTime = sdf.format(Long.parseLong((task_data.getString("end_time")) + "000"));

						task_details_time.setText("时间:" + startTime + "至" + endTime);// 时间

						task_details_details.setText("详情:" + task_data.getString("describe"));// 详情

						task_details_money.setText("兑换金额:¥" + task_data.getDouble("money") + "(从账户余额扣除)");// 兑换金额

						task_details_people.setText("已报名人数:(" + task_data.getInteger("join_numbers") + "/"
								+ task_data.getInteger("numbers") + ")");
					}
					
					// An empty or missing driver list leaves the list view without an adapter.
					if (ja_item != null && ja_item.size() > 0) {
						
						for(int i = 0;i < ja_item.size();i++)
						{
							list.add(ja_item.getJSONObject(i));
						}
						
						initViews();
					}
						

				}
				super.onSuccess(result);
			}

		});
	}

	private void setViews() {
		AndroidUtil.initHead(this, "任务中心");
		listview = (ListView) findViewById(R.id.task_details_listview);

		task_details_convertible = (Button) findViewById(R.id.task_details_convertible);

		task_details_time = (TextView) findViewById(R.id.task_details_time);
		task_details_details = (TextView) findViewById(R.id.task_details_details);
		task_details_money = (TextView) findViewById(R.id.task_details_money);
		task_details_people = (TextView) findViewById(R.id.task_details_people);
		task_details_name = (TextView) findViewById(R.id.task_details_name);
	}

	private void setListeners() {

		task_details_convertible.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_details_convertible:
			if (task_data != null) {

				boolean full = false;
				Integer join_numbers = task_data.getInteger("join_numbers");
				Integer numbers = task_data.getInteger("numbers");
				// The task counts as full when the join count equals the capacity, e.g. 5/5, and
				// also when both values are missing.
				if (join_numbers == null ? numbers == null : join_numbers.equals(numbers)) {// 是满
					full = true;
				}
				// Checking joined first means a task that is both joined and full shows the
				// already-redeemed message.
				if (!joined && !full) {// 没加入且未满的，跳转至兑换界面

					Intent intent_convertible = new Intent(this, TaskConvertibleActivity.class);

					// Passes the id taken from the response rather than the intent's task_id,
					// along with the cost that the redemption screen compares with the balance.
					intent_convertible.putExtra("task_id", task_data.getInteger("id"));
					intent_convertible.putExtra("money", task_data.getDouble("money"));

					startActivity(intent_convertible);

				} else if (joined) {
					Toast.makeText(this, "该任务已经兑换过,不可再兑换!", Toast.LENGTH_SHORT).show();
				} else if (full){
					Toast.makeText(this, "人数已满,不可再兑换!", Toast.LENGTH_SHORT).show();
				}

			}
			break;

		default:
			break;
		}

	}

	/**
	 * ListView 适配器
	 */
	private class TaskDetailsAdapter extends BaseAdapter {

		private Context mContext = null;

		public TaskDetailsAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Each row view is inflated once and then reused; the ViewHolder tag avoids repeating
			// findViewById on every bind.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(this.mContext,
						R.layout.task_details_listview_item, null);
				viewHolder.driver_no = (TextView) convertView
						.findViewById(R.id.task_details_driver_no);
				viewHolder.driver_tel = (TextView) convertView
						.findViewById(R.id.task_details_driver_tel);
				viewHolder.driver_status = (TextView) convertView
						.findViewById(R.id.task_details_driver_status);
				viewHolder.driver_name = (TextView) convertView
						.findViewById(R.id.task_details_driver_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.driver_no.setText(list.get(position).getString("account"));

			viewHolder.driver_tel.setText(list.get(position).getString("mobile"));

			// Every row comes from the joined-driver list, so the status is fixed text.
			viewHolder.driver_status.setText("已兑换");
			
			// Any exception while setting the name is ignored, so the row still renders.
			try
			{
				viewHolder.driver_name.setText(list.get(position).getString("name"));
			}
			catch (Exception e)
			{
				
			}

			return convertView;
		}

	}

	/**
	 * Being static, the holder keeps no reference to the activity.
	 */
	static class ViewHolder {
		TextView driver_no, driver_tel, driver_status, driver_name;
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the loading dialog from outliving the activity if the task request
		// has not returned yet.
		if (notext != null)
			notext.dismiss();
		super.onDestroy();
	}
}
