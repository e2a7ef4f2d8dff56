/*
 * Lists reward tasks for the logged-in driver, keeping only tasks in the current city that have
 * not expired. Each onResume reads the stored city into address and calls loadData, which fetches
 * the driver's tasks into taskCenterBeans. When the response status is "1", SortTasks copies the
 * matching tasks into deletedCenterBeans in reverse order. That list, not taskCenterBeans, is what
 * TaskCenterAdapter draws and what item clicks index. Pulling down repeats the fetch.
 * OrderLocationUpdateService callbacks may replace address while no tasks are loaded.
 */
package com.zenvedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvedex.bean.TaskCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.service.OrderLocationUpdateService;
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
import java.util.Collections;
import java.util.List;

public class TaskCenterActivity extends Activity implements OrderLocationUpdateService.MyBDLocationListener {

	private static final String TAG = "TaskCenterActivity";
	private PullToRefreshListView pullToRefresh = null;
	private TaskCenterAdapter adapter;
	/**
	 * Raw task list from the last response. It is replaced whenever the data field parses.
	 */
	private List<TaskCenterBean> taskCenterBeans = new ArrayList<TaskCenterBean>();
	/**
	 * The filtered list that is actually displayed. SortTasks rebuilds it.
	 */
	private List<TaskCenterBean> deletedCenterBeans = new ArrayList<TaskCenterBean>();
	private DialogNoTextActivity notext;

	/**
	 * City text that a task address must contain to be kept. An empty value keeps every address,
	 * because indexOf("") returns 0.
	 */
	private String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_center);
		setViews();
		initViews();
		// Registers this activity so onMyReceiveLocation gets the service's location updates.
		OrderLocationUpdateService.setMyBDLocationListener(this);

	}

	/**
	 * Shows the progress dialog, reads the driver id from the stored login and requests the task
	 * list. Results are delivered to the handler callbacks below.
	 */
	private void loadData(final int fgx) {
		if (notext == null) {
			notext = new DialogNoTextActivity(TaskCenterActivity.this);
		}
		notext.show();
		RequestParams pm = new RequestParams();
		UserBean user = SharedPrefUtil.getLoginBean(TaskCenterActivity.this);
		String driver_id = user.getDriverId();
		pm.put("driver_id", driver_id);
		ZenveDexHelper.get("Corebusiness/getTasks", pm,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if (!StringUtil.isBlank(content)) {
							JSONObject jo = null;
							try {
								jo = JSON.parseObject(content);
								taskCenterBeans = JSON.parseArray(
										jo.getString("data"),
										TaskCenterBean.class);
							} catch (Exception e) {
							}
							// An empty or unparsable task list closes the screen. The code below
							// still runs before the activity goes away.
							if (taskCenterBeans == null
									|| taskCenterBeans.size() <= 0) {
								finish();
							}

							if (jo != null) {
								// Filtering runs only for status "1". Any other status leaves
								// deletedCenterBeans as it was, so the previous list stays on
								// screen.
								if (jo.getString("status").equals("1")) {
									SortTasks();
								}
							}
						}
						if (pullToRefresh != null) {
							pullToRefresh.onRefreshComplete();
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						// The dialog is left open while the activity is finishing; onDestroy
						// dismisses it in that case.
						if (notext != null && !isFinishing()) {
							notext.dismiss();
						}
						super.onSuccess(content);
					}

					@Override
					public void onFinish() {
						if (pullToRefresh != null) {
							pullToRefresh.onRefreshComplete();
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable arg0, String content) {
						if (pullToRefresh != null) {
							pullToRefresh.onRefreshComplete();
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						if (notext != null && !isFinishing()) {
							notext.dismiss();
						}
					}
				});
	}

	/**
	 * 筛选task，只显示当前城市的，并且是未过期的
	 */
	protected void SortTasks() {
		// Example: tasks A (address contains the city, is_expired 0), B (contains the city,
		// is_expired 1), C (other city, 0) and D (contains the city, 0) leave A and D. After the
		// reverse the list reads D, A.
		if (taskCenterBeans != null && taskCenterBeans.size() > 0) {
			if (deletedCenterBeans != null)
				deletedCenterBeans.clear();
			// The adapter reads this field on every call, so it sees the new list once
			// notifyDataSetChanged runs.
			deletedCenterBeans = new ArrayList<TaskCenterBean>();
			for (int i = 0; i < taskCenterBeans.size(); i++) {

				if (taskCenterBeans.get(i).getAddress().indexOf(address) > -1) {
					if (taskCenterBeans.get(i).getIs_expired() != 1) {
						deletedCenterBeans.add(taskCenterBeans.get(i));
					}
				}

			}
			Collections.reverse(deletedCenterBeans);
		}
	}

	private void initViews() {
	}

	private void setViews() {

		AndroidUtil.initHead(this, "任务中心");
		initPullToRefresh();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored city is refreshed before every fetch, so the filter uses the latest saved
		// location.
		address = SharedPrefUtil.getLocInfo(TaskCenterActivity.this).city;
		loadData(1);
		
	}

	@Override
	protected void onDestroy() {
		if (notext != null) {
			notext.dismiss();
		}
		if(null != mLocationClient){
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {

				// The first non-empty city stops location updates and reloads the tasks filtered
				// by that city.
				address = location.getCity();

				if (!address.equals("")) {
					mLocationClient.stop();
					loadData(1);
				}
			}
		}

	}

	private void initPullToRefresh() {
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.task_center_pullToRefresh);
		adapter = new TaskCenterAdapter(this);
		pullToRefresh.setAdapter(adapter);
		// Only the pull-down gesture is enabled.
		pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		pullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						loadData(1);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});

		pullToRefresh.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The pull-to-refresh list puts a header row at position 0, so row
						// positions are one past the indexes in deletedCenterBeans. Non-expired
						// tasks open details, and expired ones show a toast.
						if (deletedCenterBeans.get(position - 1)
								.getIs_expired() == 0) {
							Intent intent = new Intent(TaskCenterActivity.this,
									TaskDetailsActivity.class);
							intent.putExtra("task_id", deletedCenterBeans.get(
									position - 1).getId());
							// TaskDetailsActivity receives joined as true for any is_join other
							// than 0.
							if (deletedCenterBeans.get(position - 1)
									.getIs_join() == 0) {
								intent.putExtra("joined", false);
							} else {
								intent.putExtra("joined", true);
							}
							startActivity(intent);
						} else if (deletedCenterBeans.get(position - 1)
								.getIs_expired() == 1) {
							Toast.makeText(TaskCenterActivity.this, "已过期不可兑换",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		init();
	}

	/**
	 * 初始化更新界面
	 */
	private void init() {
		// Sets texts for the top (pull-down) and bottom (pull-up) loading layouts. The later calls
		// overwrite the refreshing labels, so the last value set is the one shown.
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");

		pullToRefresh.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");

		pullToRefresh.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"放开刷新...");
		pullToRefresh.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在加载...");

	}

	private class TaskCenterAdapter extends BaseAdapter {
		private Context mContext;

		public TaskCenterAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Counts only the filtered list, so tasks removed by SortTasks never appear.
			return deletedCenterBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return deletedCenterBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Each inflated row looks up its views once and stores them as the tag. Recycled rows
			// reuse them from getTag.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = View.inflate(mContext,
						R.layout.taskcenter_listview_item, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.taskcenter_listview_item_name);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.taskcenter_listview_item_content);
				viewHolder.task_exist = (Button) convertView
						.findViewById(R.id.taskcenter_listview_item_exist);
				viewHolder.task_already_convertible = (Button) convertView
						.findViewById(R.id.taskcenter_listview_item_allready_convertible);
				viewHolder.task_expird = (Button) convertView
						.findViewById(R.id.taskcenter_listview_item_expird);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// For example, name "T" with join_numbers 3 and numbers 10 shows "T(3/10)".
			viewHolder.name
					.setText(deletedCenterBeans.get(position).getName()
							+ "("
							+ deletedCenterBeans.get(position)
									.getJoin_numbers()
							+ "/"
							+ deletedCenterBeans.get(position).getNumbers()
							+ ")"
					);

			viewHolder.content.setText(deletedCenterBeans.get(position)
					.getDescribe());
			// Exactly one of the three buttons is visible, and expired wins over joined. Every
			// branch sets all three visibilities because recycled rows keep the state of their
			// last use.
			if (deletedCenterBeans.get(position).getIs_expired() == 1) {// 已过期
				viewHolder.task_expird.setVisibility(View.VISIBLE);
				viewHolder.task_exist.setVisibility(View.GONE);
				viewHolder.task_already_convertible.setVisibility(View.GONE);
				viewHolder.task_expird.setTextColor(Color.parseColor("#dddddd"));
			} else if (deletedCenterBeans.get(position).getIs_join() == 1) {// 已兑换
				viewHolder.task_expird.setVisibility(View.GONE);
				viewHolder.task_exist.setVisibility(View.GONE);
				viewHolder.task_already_convertible.setVisibility(View.VISIBLE);
				viewHolder.task_already_convertible.setTextColor(Color
						.parseColor("#f6bb66"));
			} else { // 未兑换
				viewHolder.task_expird.setVisibility(View.GONE);
				viewHolder.task_exist.setVisibility(View.VISIBLE);
				viewHolder.task_already_convertible.setVisibility(View.GONE);
				// An unjoined, non-expired task shows its money amount after a yuan sign.
				viewHolder.task_exist.setText("¥"
						+ deletedCenterBeans.get(position).getMoney());
				viewHolder.task_exist.setTextColor(Color.parseColor("#ffd711"));
			}
			return convertView;
		}

	}

	static class ViewHolder {
		TextView name;
		TextView content;
		Button task_exist;// 存在
		Button task_already_convertible;// 已兑换
		Button task_expird;// 已过期
	}

	/**
	 * Set only by initLocation. onDestroy stops the client when it exists.
	 */
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;

	/**
	 * Shows the progress dialog and starts high-accuracy location with GPS on, bd09ll coordinates,
	 * address lookup, a 1000 ms repeat and the cache disabled. MyLocationListener stops the client
	 * once it receives a city.
	 */
	private void initLocation() {
		if (notext == null) {
			notext = new DialogNoTextActivity(TaskCenterActivity.this);
		}
		notext.show();
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
		String tempcoor = "bd09ll";
		int span = 1000;

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		option.disableCache(true);
		mLocationClient.setLocOption(option);

		mLocationClient.start();
		mLocationClient.requestLocation();
	}
	@Override
	public void onMyReceiveLocation(BDLocation location) {
		// The city is replaced only while no tasks are loaded, and blank cities are ignored. The
		// new value takes effect at the next loadData.
		if (taskCenterBeans == null || taskCenterBeans.size() <= 0) {
			if (!StringUtil.isBlank(location.getCity())) {
				address = location.getCity();
			}
		}
	}
}
