/*
 * Shows the signed-in driver's profile page: the cached login record from SharedPrefUtil gives the
 * driver id and the first values, and four GET requests through ZenveDexHelper fill in profile
 * details, income, order counts, a seven-day chart and the current task names. Views and the
 * driver id are set up in onActivityCreated, so requests start only after it, each time the
 * fragment becomes visible, through setUserVisibleHint in a pager or onHiddenChanged with
 * show/hide. Every request shares one loading dialog, shown in onStart and dismissed on success or
 * failure. Clicks open other screens, or send the user to sign up for a service type not yet held.
 */
package com.zenvedex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.activity.Accident_Insurance;
import com.zenvedex.activity.DriverSignUpActivity;
import com.zenvedex.activity.IncomeActivity;
import com.zenvedex.activity.RechargeActivity;
import com.zenvedex.activity.TaskCenterActivity;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.zenvedex.view.BrokenLineView;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Fragment_my extends Fragment implements View.OnClickListener {
	private static final String TAG = "Fragment_my";
	/**
	 * Held from onAttach to onDetach so getMyActivity still has a context while getActivity
	 * returns null.
	 */
	private Activity mActivity;
	/**
	 * Balance from the last successful driverIncome response; it stays null until then, and the
	 * income row refuses to open while it is blank.
	 */
	private String driver_money;
	private ImageView headImage;
	private TextView fragment_my_name, fragment_my_money, fragment_my_star_right_count, fragment_my_settlement,
			fragment_my_canceled, fragment_my_complaint, fragment_my_cancelpercent, fragment_my_lastmonth,
			fragment_my_allincome, fragment_my_currentmonth, fragment_my_newtask;
	private Button fragment_my_recharge;
	private RatingBar fragment_my_raingbar;
	/**
	 * Starts as the cached login record and is replaced whenever a driverinfo response is parsed;
	 * onClick checks its service types.
	 */
	private UserBean uB;
	private CheckBox cb_dj, cb_ks, cb_xc, cb_nj;
	private String driverid;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions displayImageOptions = ZenveDexApplication.getDisplayImageOptions();
	private BrokenLineView fragment_my_brokenlineview;
	private List<Float> list = null;
	private List<String> lista = null;
	private RelativeLayout fragment_my_layout_taskcenter;
	private RelativeLayout fragment_my_layout_income;
	/**
	 * One loading dialog shared by all requests; it is created in setViews and set to null in
	 * onDestroy.
	 */
	private DialogNoTextActivity notext1;
	private ImageView iv_angel;
	private TextView fragment_my_tv_safe;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	/**
	 * Prefers the live host activity and falls back to the one stored in onAttach; after onDetach
	 * both are null.
	 */
	public Activity getMyActivity() {
		return getActivity() == null ? mActivity : getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.i(TAG, "onCreateView");
		return inflater.inflate(R.layout.fragment_my, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		// The cached record must exist here; its driver id is what the network requests send.
		uB = SharedPrefUtil.getLoginBean(getMyActivity());
		setViews();
		setListener();
		// The icon is hidden when the huangguantime value is blank or exactly "0", and shown
		// otherwise.
		if (StringUtil.isBlank(uB.getHuangguantime()) || uB.getHuangguantime().equals("0")) {
			iv_angel.setVisibility(View.GONE);
		} else {
			iv_angel.setVisibility(View.VISIBLE);
		}
		driverid = uB.getDriverId();
		// A pager may have made the fragment visible before this ran; its requests start now.
		if (!isHidden() && getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
	}

	private void setListener() {
		fragment_my_tv_safe.setOnClickListener(this);
		cb_dj.setOnClickListener(this);
		cb_ks.setOnClickListener(this);
		cb_xc.setOnClickListener(this);
		cb_nj.setOnClickListener(this);
		fragment_my_recharge.setOnClickListener(this);
		fragment_my_layout_taskcenter.setOnClickListener(this);
		fragment_my_layout_income.setOnClickListener(this);
	}

	private void initInfoView() {
		// The photo value is appended to the image base URL, so it must be a relative path.
		imageLoader.displayImage(ZenveDexHelper.IMAGE_URL + uB.getPhoto(), headImage, displayImageOptions);
		fragment_my_name.setText(uB.getAccount() + " " + uB.getName());
		// The rank string must parse as a float, or this throws; the same string is shown as text
		// beside the bar.
		fragment_my_raingbar.setRating(Float.parseFloat(uB.getRank()));
		fragment_my_star_right_count.setText(uB.getRank());
	}

	private void setViews() {
		// Views are looked up through the host activity's view tree rather than the fragment's own
		// root, so these ids must be unique in that activity.
		headImage = (ImageView) getMyActivity().findViewById(R.id.fragment_my_headimage);
		fragment_my_name = (TextView) getMyActivity().findViewById(R.id.fragment_my_name);
		fragment_my_money = (TextView) getMyActivity().findViewById(R.id.fragment_my_money);
		fragment_my_recharge = (Button) getMyActivity().findViewById(R.id.fragment_my_recharge);
		cb_dj = (CheckBox) getMyActivity().findViewById(R.id.fragment_my_cb_dj);
		cb_ks = (CheckBox) getMyActivity().findViewById(R.id.fragment_my_cb_ks);
		cb_xc = (CheckBox) getMyActivity().findViewById(R.id.fragment_my_cb_xc);
		cb_nj = (CheckBox) getMyActivity().findViewById(R.id.fragment_my_cb_nj);
		fragment_my_raingbar = (RatingBar) getMyActivity().findViewById(R.id.fragment_my_raingbar);
		fragment_my_star_right_count = (TextView) getMyActivity().findViewById(R.id.fragment_my_star_right_count);
		fragment_my_settlement = (TextView) getMyActivity().findViewById(R.id.fragment_my_settlement);
		fragment_my_canceled = (TextView) getMyActivity().findViewById(R.id.fragment_my_canceled);
		fragment_my_complaint = (TextView) getMyActivity().findViewById(R.id.fragment_my_complaint);
		fragment_my_cancelpercent = (TextView) getMyActivity().findViewById(R.id.fragment_my_cancelpercent);
		fragment_my_lastmonth = (TextView) getMyActivity().findViewById(R.id.fragment_my_lastmonth);
		fragment_my_allincome = (TextView) getMyActivity().findViewById(R.id.fragment_my_allincome);
		fragment_my_currentmonth = (TextView) getMyActivity().findViewById(R.id.fragment_my_currentmonth);
		fragment_my_layout_taskcenter = (RelativeLayout) getMyActivity()
				.findViewById(R.id.fragment_my_layout_taskcenter);
		fragment_my_brokenlineview = (BrokenLineView) getMyActivity().findViewById(R.id.fragment_my_brokenlineview);
		fragment_my_newtask = (TextView) getMyActivity().findViewById(R.id.fragment_my_newtask);
		fragment_my_layout_income = (RelativeLayout) getMyActivity().findViewById(R.id.fragment_my_layout_income);
		notext1 = new DialogNoTextActivity(getMyActivity());
		iv_angel = (ImageView) getMyActivity().findViewById(R.id.iv_angel);
		fragment_my_tv_safe = (TextView) getMyActivity().findViewById(R.id.tv_safe);
	}

	/**
	 * In a pager, visibility arrives here; with show/hide transactions it arrives in
	 * onHiddenChanged. Both paths start the same four requests, here only once
	 * onActivityCreated has set the views and driver id they use.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// driverid is still null when a pager calls this before onActivityCreated; the call
		// repeated in onActivityCreated then starts the requests.
		if (isVisibleToUser && driverid != null) {
			refreshdriverinfo();// 司机详情
			refreshdriverStatistics();// 本月统计
			refreshdriverincome();// 司机收入 详细
			refreshdrivertaskcenter();// 司机任务中心
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i(TAG, "onHiddenChanged:" + hidden);
		// Unlike setUserVisibleHint, this does not check driverid; it relies on onActivityCreated
		// having run before the fragment is shown.
		if (getMyActivity() != null && !hidden) {
			refreshdriverinfo();// 司机详情
			refreshdriverStatistics();// 本月统计
			refreshdriverincome();// 司机收入详细
			refreshdrivertaskcenter();// 司机任务中心
		}
	}

	/**
	 * Asks for the newest tasks and shows the name from the data object; a non-"1" status or
	 * missing data leaves the label unchanged.
	 */
	private void refreshdrivertaskcenter222() {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		ZenveDexHelper.get("Corebusiness/getNewestTasks", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "司机最新任务" + result);
				if (notext1 != null) {
					notext1.dismiss();
				}
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = JSONObject.parseObject(result);
					if (jo.getString("status").equals("1")) {
						JSONObject jsonObject = JSONObject.parseObject(jo.getString("data"));
						if (jsonObject != null) {
							fragment_my_newtask.setText(jsonObject.getString("name"));
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				Log.i(TAG, "司机最新任务" + errorMsg);
				if (notext1 != null) {
					notext1.dismiss();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!notext1.isShowing()) {
					notext1.show();
				}
			}
		});
	}

	/**
	 * Lists joined tasks and shows the names of at most two that have not yet ended, comparing
	 * end_time in seconds with the current time in seconds.
	 */
	private void refreshdrivertaskcenter() {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		ZenveDexHelper.get("Corebusiness/getJoinTasks", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "司机最新任务" + result);
				if (notext1 != null) {
					notext1.dismiss();
				}
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = JSONObject.parseObject(result);
					// A missing status field fails here, before the try block, so the catch below
					// does not cover it.
					boolean equals = jo.getString("status").equals("1");
					try {
						if (equals) {
							StringBuffer sbff = new StringBuffer();
							JSONArray jsonArray = jo.getJSONArray("data");
							if (jsonArray != null && jsonArray.size() > 0) {
								// Counts the tasks added so far; once it passes 1 the loop appends
								// "..." and stops. For example, A live, B ended, C live gives
								// "A,C...", even when nothing follows C.
								int ii = 0;
								for (int i = 0; i < jsonArray.size(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									// Tasks with a blank end_time are skipped without being
									// counted.
									if (jsonObject != null && !StringUtil.isBlank(jsonObject.getString("end_time"))) {
										if (jsonObject.getLong("end_time") >= System.currentTimeMillis() / 1000) {
											if (sbff.toString().equals("")) {
												sbff.append(jsonObject.getString("name"));
											} else {
												sbff.append("," + jsonObject.getString("name"));
											}
											ii++;
										}
									}
									if (ii > 1) {
										sbff.append("...");
										break;
									}
								}
							}
							// With status "1" but no live tasks, the label is cleared to an empty
							// string.
							fragment_my_newtask.setText(sbff.toString());
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				Log.i(TAG, "司机最新任务" + errorMsg);
				if (notext1 != null) {
					notext1.dismiss();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!notext1.isShowing()) {
					notext1.show();
				}
			}
		});
	}

	/**
	 * Fills the settlement, cancelled, complaint and cancel-rate counts, read from the top level
	 * of the response rather than from a data object.
	 */
	private void refreshdriverincome() {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		ZenveDexHelper.get("Servicepersonnel/driverStatistics", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "司机收入详细" + result);
				if (notext1 != null) {
					notext1.dismiss();
				}
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = JSONObject.parseObject(result);
					if (jo.getString("status").equals("1")) {
						fragment_my_settlement.setText(jo.getString("count4"));
						fragment_my_canceled.setText(jo.getString("count5"));
						fragment_my_complaint.setText(jo.getString("count_complain"));
						fragment_my_cancelpercent.setText(jo.getString("count_rate"));
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				if (notext1 != null) {
					notext1.dismiss();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!notext1.isShowing()) {
					notext1.show();
				}
			}
		});
	}

	/**
	 * Fills the monthly income labels and the balance, and feeds the chart its day labels and
	 * amounts.
	 */
	private void refreshdriverStatistics() {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		ZenveDexHelper.get("Servicepersonnel/driverIncome", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "司机当月统计" + result);
				if (notext1 != null) {
					notext1.dismiss();
				}
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = JSONObject.parseObject(result);
					if (jo.getString("status").equals("1")) {
						fragment_my_lastmonth.setText("上月收入:" + jo.getString("previous_money"));
						fragment_my_allincome.setText("总收入:" + jo.getString("total_money"));
						fragment_my_currentmonth.setText("当月收入:" + jo.getString("current_money"));
						driver_money = jo.getString("driver_money");
						fragment_my_money.setText("余额:" + driver_money);

						// Both lists are rebuilt on each response, so the chart never mixes data
						// from two refreshes.
						list = new ArrayList<Float>();// 存储七天的金额
						lista = new ArrayList<>();// 存储日期
						JSONArray ja = JSONArray.parseArray(jo.getString("7day_money"));// 数组形式的
						JSONArray joa = JSONArray.parseArray(jo.getString("7day"));// 数组形式的
						if (joa != null) {
							// Both arrays are read from last to first, so the chart shows them in
							// the reverse of the server's order; days and amounts stay paired by
							// index only when the two arrays have the same length.
							for (int i = (joa.size() - 1); i >= 0; i--) {
								String getday = "";
								// A value shorter than 10 characters gives an empty day, so its
								// label is only the suffix.
								if (joa.getString(i).length() >= 10) {
									// yyyy-MM-dd, day without leading zero
									if (joa.getString(i).substring(8, 9).equals("0")) {
										getday = joa.getString(i).substring(9, 10);
									} else {
										// Keeps everything from index 8 on, so a value ending
										// "-15" gives "15", and any text after the day stays.
										getday = joa.getString(i).substring(8);
									}
								}
								lista.add(getday + "号");
							}
							fragment_my_brokenlineview.setSevenDay(lista);
						}
						if (ja != null) {
							for (int i = (ja.size() - 1); i >= 0; i--) {
								list.add(ja.getFloatValue(i));
							}
							fragment_my_brokenlineview.setSevenDayMoney(list);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				Log.i(TAG, "司机当月统计" + errorMsg);
				if (notext1 != null) {
					notext1.dismiss();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!notext1.isShowing()) {
					notext1.show();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		if (notext1 != null) {
			notext1.dismiss();
			notext1 = null;
		}
	}

	/**
	 * Reloads the driver profile and sets the four service-type checkboxes from it.
	 */
	private void refreshdriverinfo() {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		ZenveDexHelper.get("Servicepersonnel/driverinfo", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "司机详情：" + result);
				if (notext1 != null) {
					notext1.dismiss();
				}
				if (!StringUtil.isBlank(result)) {
					UserBean userBean = null;
					UserBean userBean1 = null;
					try {
						// The whole response is parsed once for status and message, then its data
						// object is parsed again as the driver record.
						userBean = JSON.parseObject(result, UserBean.class);
						userBean1 = JSON.parseObject(JSON.parseObject(result).getJSONObject("data").toJSONString(),
								UserBean.class);
						// The new record is stored and becomes uB before the status check, so a
						// response with a non-"1" status still replaces the cached record.
						SharedPrefUtil.setLoginBean(getMyActivity(), userBean1);
						uB = userBean1;
					} catch (Exception e) {
						// Parse errors are reported through CrashHandler; if either parse fails,
						// the block below is skipped and nothing on screen changes.
						CrashHandler.uncaughtException2Task("error", "Servicepersonnel/driverinfo",
								"Servicepersonnel/driverinfo " + e.toString() + "  activity=Fragment_my", "", "", "",
								"");
					}
					if (userBean != null && userBean1 != null) {
						String msg = userBean.getMsg();
						if (userBean.getStatus().equals("1")) {
							initInfoView();
							// The match is a substring test on the service-type string, so a value
							// such as "1,3" checks the first and third boxes and clears the other
							// two.
							if (StringUtil.isBlank(userBean1.getServicetype())
									|| !userBean1.getServicetype().contains("1")) {
								cb_dj.setChecked(false);
							} else {
								cb_dj.setChecked(true);
							}
							if (StringUtil.isBlank(userBean1.getServicetype())
									|| !userBean1.getServicetype().contains("2")) {
								cb_ks.setChecked(false);
							} else {
								cb_ks.setChecked(true);
							}
							if (StringUtil.isBlank(userBean1.getServicetype())
									|| !userBean1.getServicetype().contains("3")) {
								cb_xc.setChecked(false);
							} else {
								cb_xc.setChecked(true);
							}
							if (StringUtil.isBlank(userBean1.getServicetype())
									|| !userBean1.getServicetype().contains("4")) {
								cb_nj.setChecked(false);
							} else {
								cb_nj.setChecked(true);
							}
						} else {
							Toast.makeText(getMyActivity(), msg, Toast.LENGTH_LONG).show();
						}
					}
				}
				// The base handler's onSuccess runs only after the views are updated.
				super.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				if (notext1 != null) {
					notext1.dismiss();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!notext1.isShowing()) {
					notext1.show();
				}
			}
		});
	}

	/**
	 * Sends one service-type change for the driver; isChecked is passed as a string, and the
	 * matching checkbox is toggled back when the change fails or is refused.
	 */
	private void driverSelelctServicetypeService(final String servicetype, final String isChecked) {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		params.put("servicetype", servicetype);
		params.put("isChecked", isChecked);
		ZenveDexHelper.get("Servicepersonnel/driverSelelctServicetype", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "司机选择服务类型：" + result);
				boolean b = false;
				if (notext1 != null) {
					notext1.dismiss();
				}
				if (!StringUtil.isBlank(result)) {
					JSONObject jo = null;
					try {
						jo = JSON.parseObject(result);
					} catch (Exception e) {
						CrashHandler.uncaughtException2Task("error", "Servicepersonnel/driverSelelctServicetype",
								"Servicepersonnel/driverSelelctServicetype " + e.toString() + "  activity=Fragment_my",
								"", "", "", "");
					}
					if (jo != null) {
						jo.getString("msg");
						if (jo.getString("status").equals("1")) {
							b = true;
							// Reloads the stored record before changing one field, so the saved
							// copy gets only this change; codes "1" to "3" each set their own
							// field and "4" sets none.
							uB = SharedPrefUtil.getLoginBean(getMyActivity());
							if (servicetype.equals("1")) {
								uB.setServicetype_dj(isChecked);
							} else if (servicetype.equals("2")) {
								uB.setServicetype_ks(isChecked);
							} else if (servicetype.equals("3")) {
								uB.setServicetype_xc(isChecked);
							}
							SharedPrefUtil.setLoginBean(getMyActivity(), uB);
						}
					}
				}
				// revert the checkbox when the change was not accepted
				if (!b) {
					if (servicetype.equals("1")) {
						cb_dj.toggle();
					} else if (servicetype.equals("2")) {
						cb_ks.toggle();
					} else if (servicetype.equals("3")) {
						cb_xc.toggle();
					} else if (servicetype.equals("4")) {
						cb_nj.toggle();
					}
				}
			}

			// On a network failure the matching checkbox is always toggled back, with no status to
			// check.
			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				Log.i(TAG, "onFailure()" + errorMsg);
				if (notext1 != null) {
					notext1.dismiss();
				}
				if (servicetype.equals("1")) {
					cb_dj.toggle();
				} else if (servicetype.equals("2")) {
					cb_ks.toggle();
				} else if (servicetype.equals("3")) {
					cb_xc.toggle();
				} else if (servicetype.equals("4")) {
					cb_nj.toggle();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!notext1.isShowing()) {
					notext1.show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 0 is passed, but this class does not override onActivityResult.
		case R.id.fragment_my_recharge:
			Intent intent = new Intent(getMyActivity(), RechargeActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.fragment_my_cb_dj:
			// A CheckBox flips its own state before this listener runs. When the type is not held,
			// the box is forced unchecked and the sign-up screen opens; when it is held, toggle
			// flips it back to its state before the click.
			if (StringUtil.isBlank(uB.getServicetype()) || !uB.getServicetype().contains("1")) {
				cb_dj.setChecked(false);
				Intent intent1 = new Intent(getMyActivity(), DriverSignUpActivity.class);
				startActivity(intent1);
			} else {
				cb_dj.toggle();
			}
			break;
		case R.id.fragment_my_cb_ks:
			if (StringUtil.isBlank(uB.getServicetype()) || !uB.getServicetype().contains("2")) {
				cb_ks.setChecked(false);
				Intent intent2 = new Intent(getMyActivity(), DriverSignUpActivity.class);
				startActivity(intent2);
			} else {
				cb_ks.toggle();
			}
			break;
		case R.id.fragment_my_cb_xc:
			if (StringUtil.isBlank(uB.getServicetype()) || !uB.getServicetype().contains("3")) {
				cb_xc.setChecked(false);
				Intent intent3 = new Intent(getMyActivity(), DriverSignUpActivity.class);
				startActivity(intent3);
			} else {
				cb_xc.toggle();
			}
			break;
		case R.id.fragment_my_cb_nj:
			if (StringUtil.isBlank(uB.getServicetype()) || !uB.getServicetype().contains("4")) {
				cb_nj.setChecked(false);
				Intent intent4 = new Intent(getMyActivity(), DriverSignUpActivity.class);
				startActivity(intent4);
			} else {
				cb_nj.toggle();
			}
			break;
		// Opens the accident insurance screen.
		case R.id.tv_safe:
			Intent it = new Intent(getMyActivity(), Accident_Insurance.class);
			startActivity(it);
			break;
		case R.id.fragment_my_layout_taskcenter:
			Intent intentTaskCenter = new Intent(getMyActivity(), TaskCenterActivity.class);
			startActivity(intentTaskCenter);
			break;
		case R.id.fragment_my_layout_income:
			// driver_money is set only after refreshdriverStatistics succeeds, so a tap before
			// that, or after a failed load, shows a toast instead.
			if (!StringUtil.isBlank(driver_money)) {
				Intent intentIncome = new Intent(getMyActivity(), IncomeActivity.class);
				intentIncome.putExtra("money", driver_money);
				startActivity(intentIncome);
			} else {
				Toast.makeText(getMyActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
