/*
 * Works out a trip's running distance and fare and packs them with the current position into a
 * DriverLocation. The constructors fetch the order's price plans asynchronously and create the
 * SQLite helper. setParameters must supply the start time, driving time and coordinates before
 * getDriverLocation parses them. getDriverLocation adds the leg from the order's stored location
 * to its stored distance, picks the first plan whose time window holds the start time, and sums a
 * start price, a per-step price and a waiting fee. count_minite turns a timestamp into minutes
 * after local midnight for that window match.
 */
package com.zenvedex.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenvedex.bean.DriverLocation;
import com.zenvedex.bean.Priceplan;
import com.zenvedex.helper.ZenveDexHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AmountUtil {
	private String TAG = "AmountUtil";
	private Context mContext = null;
	private String order_id = ""; // 当前订单id
	private String driver_id = ""; // 当前司机id
	private String start_time = ""; // 起步时间
	private String driver_time = ""; // 行驶时间
	private String loc_x = "";
	private String loc_y = "";
	private DriverLocation dl = null;
	private List<Priceplan> priceplan_list = new ArrayList<Priceplan>();
	SqliteUtil su = null;

	// 代价核算算法
	public AmountUtil(Context _mContext, String _driver_id, String _order_id) {
		this.mContext = _mContext;
		this.driver_id = _driver_id;
		this.order_id  = _order_id;
		
		// The request is asynchronous; priceplan_list fills only when the response arrives, and
		// until then getDriverLocation prices with no plan.
		this.getPriceplan();
		su = new SqliteUtil(_mContext, 1);
	}
    
	public AmountUtil(Context _mContext, String _driver_id, String _order_id, String _start_time, String _driver_time) {
		this.mContext 	  = _mContext;
		this.driver_id 	  = _driver_id;
		this.order_id  	  = _order_id;
		this.start_time   = _start_time;
		this.driver_time  = _driver_time;
		this.getPriceplan();
		
		su = new SqliteUtil(_mContext, 1);
	}
    
	public void closeSqlite(){
		if (su != null) {
			su.close();
		}
	}
    
    // 设置定位传过来的重要参数
    public void setParameters(String _start_time, String _driver_time, String _loc_x, String _loc_y) {
    	// getDriverLocation parses driver_time, loc_x and loc_y as numbers, so the empty defaults
    	// must be replaced here first.
    	this.start_time = _start_time;
    	this.driver_time = _driver_time;
    	this.loc_x = _loc_x;
    	this.loc_y = _loc_y;
    }
    
	// 获取新的定位数据
	public DriverLocation getDriverLocation()
	{
		/************************* 等候费用 *************************/
		// Until the plans have arrived (or when their request failed), no waiting fee is charged,
		// as the distance fee below stays 0 when no plan matches.
		int waitetime = this.priceplan_list.isEmpty() ? 0 : this.priceplan_list.get(0).getWaitetime();
		int waitprice = this.priceplan_list.isEmpty() ? 0 : this.priceplan_list.get(0).getWaitprice();
		double customer_out_money = 0;
		// Only the first plan's waiting values are used. With waitetime 5, waitprice 10 and
		// driver_time 1000, the integer division 1000 / 300 gives 3, so the fee is 30.
		if (waitetime > 0 && Integer.parseInt(this.driver_time) >= waitetime*60) {
			double count = Math.floor(Integer.parseInt(this.driver_time)/(waitetime*60));
			customer_out_money  = count*Double.parseDouble(waitprice+"");
		}
		
		/************************* 里程费用 *************************/
		long TimeMillis = System.currentTimeMillis()/1000;
		String currentTime = String.valueOf(TimeMillis);
		// The record returned for this order supplies the previous point and the distance so far;
		// the code needs it to be non-null.
		DriverLocation dltemp = su.queryByorderidlimit(Integer.parseInt(order_id));
		
		// 计算本次数据定位与上次定位距离
		LatLng currentll = new LatLng(Double.parseDouble(loc_x), Double.parseDouble(loc_y));
		// LatLng takes latitude first, so loc_x is read as latitude for both points.
		LatLng updatell = new LatLng(dltemp.getLoc_x(), dltemp.getLoc_y());
		double dis = DistanceUtil.getDistance(updatell, currentll);
		// The stored dis is a running total in meters, so each call adds only the newest leg.
		double distance 	  = dltemp.getDis() + dis;

		// 按起步时间匹配第一个符合的价格方案
		String time = this.start_time;
		// Minutes after local midnight of the trip's start time; for example, 08:30 gives 510.
		int between_time = count_minite(time);
		double startprice = 0;
		double startkm 	  = 0;
		double perprice   = 0;
		double perkm      = 0;
		for (Priceplan val:this.priceplan_list) {
			// 对时间进行转化
			int start_time = count_minite(val.getStarttime()+"");
			int end_time   = count_minite(val.getEndtime()+"");
			// 时间段跨越午夜时，结束时间顺延一天
			if (end_time < start_time) {
				// For a 22:00–06:00 plan, start is 1320 and end is 360. A 02:00 start time (120)
				// becomes 1560 and the end becomes 1800, so 1320 ≤ 1560 ≤ 1800 matches.
				if (between_time < end_time) {
					between_time += 1440;
				}
				end_time += 1440;
			}
			
			// 判断是否在该时间段内
			if (between_time >= start_time && between_time <= end_time) {
				Double stp = val.getStartprice();
				Double stkm = val.getStartkm();
				Double per = val.getPerprice();
				Double pkm = val.getPerkm();
				startprice 	= stp;
				startkm  	= stkm;
				perprice 	= per;
				perkm  		= pkm;
				// Plans are tried in the order the server returned them, and the first match wins.
				break;
			}
		}

		double pay = 0;
		double distance_km = distance / 1000; // 计费按公里
		if (distance_km < startkm) { // 小于起步价公里数，只算一次起步价就可以了
			pay = startprice + customer_out_money;
		} else if (distance_km == startkm) { // 等于起步价公里数，起步价再加一个单价
			// A distance of exactly startkm kilometers already costs one per-step price on top of
			// the start price.
			pay = startprice + customer_out_money + perprice;
		} else { // 大于起步公里
			// Each started perkm step costs one perprice. For example, startkm 3, perkm 2 and
			// distance 7.5 km give ceil(4.5 / 2) = 3 steps.
			pay = startprice + Math.ceil((distance_km-startkm)/perkm)*perprice + customer_out_money;
		}
		
		// 距离以米为单位
    	DriverLocation dl = new DriverLocation();
        dl.setDriver_id(Integer.parseInt(driver_id));
        dl.setOrder_id(Integer.parseInt(order_id));
        dl.setLoc_x(Double.parseDouble(loc_x));
        dl.setLoc_y(Double.parseDouble(loc_y));
        dl.setDis(distance);
        dl.setDriver_time(Integer.parseInt(driver_time));
        dl.setPay_fee(pay);
        // time_point holds seconds, and phone_time holds the same instant in milliseconds, rounded
        // down to whole seconds.
        dl.setTime_point((int)TimeMillis);
        dl.setPhone_time(TimeMillis*1000);
		
		return dl;
	}
    
	private void getPriceplan() {
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		
		ZenveDexHelper.get("Servicepersonnel/getPriceplan", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				Log.i(TAG, "getPriceplan：" + result);
				JSONObject j = JSON.parseObject(result);
				// Only a status of "1" fills the list; each element of data is parsed into a
				// Priceplan and appended.
				if (j != null && j.getString("status").equals("1")) {
					JSONArray ja = JSON.parseArray(j.getString("data"));
					if(ja != null && ja.size() > 0) {
						for (int i=0; i<ja.size(); i++){
							JSONObject jo = ja.getJSONObject(i);
							Priceplan pp = JSON.parseObject(jo.toJSONString(),Priceplan.class);
							
							priceplan_list.add(pp);
						}
					}
				}
				super.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable arg0, String errorMsg) {
				Log.d(TAG, "onFailure()" + errorMsg);
			}
			
		});
	}

    public static int count_minite(String time) {
		// 10位秒级时间戳补成毫秒
    	if (time.length() == 10) {
        	time = time + "000";
    	}
		
        SimpleDateFormat formatter   = new SimpleDateFormat("HH:mm");
        // Values of any other length are read as milliseconds, so they must already be in that
        // unit.
        long   timeinmillis = Long.parseLong(time);  
        // SimpleDateFormat uses the device's default time zone, so the minute count is in local
        // time.
        String timeString = formatter.format(new Date(timeinmillis));   
        String[] minute = timeString.split(":");   
        int count_min = Integer.parseInt(minute[0])*60 + Integer.parseInt(minute[1]);
        
        return count_min;
    }
}
