/*
 * Asks the server for the logged-in driver's current order and closes the caller's Activity when
 * the order's status differs from the one passed in. LoadDriverStatus keeps the Activity and the
 * expected status in static fields, which gotoWorkActivity reads when the asynchronous response
 * arrives. On status "1", the order id is saved under Indent_id in the "time" preferences. The
 * arrival time and work status are then written back into the stored login bean.
 */
package com.zenvedex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.bean.OrderCenterBean;
import com.zenvedex.bean.UserBean;
import com.zenvedex.dialog.DialogNoTextActivity;
import com.zenvedex.helper.ZenveDexHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class DriverStatusUtil {
	private static final String TAG = "DriverStatusUtil";
	private static DialogNoTextActivity notext1 = null;
	private static UserBean uB = null;
	private static String driverid = "";
	private static Activity mContext = null;
	private static String mWorkStatus = "";

	public static void LoadDriverStatus(Activity mContext1, String status) {
		mContext = mContext1;
		mWorkStatus = status;
		// The login bean and driver id are read only on the first call and reused afterwards; a
		// blank id sends no request.
		if (uB == null) {
			uB = SharedPrefUtil.getLoginBean(mContext);
			driverid = uB.getDriverId();
		}

		if (!StringUtil.isBlank(driverid)) {
			RequestParams rp = new RequestParams();
			rp.put("driver_id", driverid);
			ZenveDexHelper.get("Servicepersonnel/driverStatus", rp,
					new AsyncHttpResponseHandler() {
						public void onSuccess(String result) {
							Log.i(TAG, "订单："+result);
							if (notext1 != null) {
								notext1.dismiss();
							}
							// Any parse error or missing field is swallowed, leaving the saved
							// data unchanged and the Activity open.
							try {
								JSONObject j = JSON
										.parseObject(result);
								j.getString("msg");
								if (j.getString("status").equals("1")) {
									OrderCenterBean ocb = JSON.parseObject(
											j.getJSONObject("data").toJSONString(),
											OrderCenterBean.class);
									String order_id = ocb.getId();
									SharedPreferences sp1 = mContext
											.getSharedPreferences(
													"time",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor ed1 = sp1.edit();
									ed1.putString("Indent_id", order_id);
									ed1.commit();
									uB.setArrive_time(ocb.getArrive_time());
									uB.setWork_status(ocb.getStatus());
									SharedPrefUtil
											.setLoginBean(mContext, uB);
									uB = SharedPrefUtil
											.getLoginBean(mContext);
									gotoWorkActivity(ocb.getStatus());
								}

							} catch (Exception e) {
							}
							super.onSuccess(result);
						}

						public void onFailure(Throwable arg0, String errorMsg) {
							if (notext1 != null) {
								notext1.dismiss();
							}
							Log.d(TAG, "onFailure()" + errorMsg);
						}
					});
		}

	}

	// 司机状态发生变化时关闭当前页面
	private static void gotoWorkActivity(String ws2) {
		// E.g. when called with "2": a server status of "2" returns here, while "3" finishes the
		// Activity.
		if (mWorkStatus.equals(ws2))
			return;
		mContext.finish();
	}
}
