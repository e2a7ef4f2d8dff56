/*
 * A started service that reads a JSON payload from the data extra of each start intent, copies its
 * payment fields into instance fields and sends them with a GET to the online-payment check
 * endpoint through ZenveDexHelper. The response is logged and parsed with fastjson, and failures
 * are only logged. From API 26 the service runs in the foreground under a low-importance channel.
 */
package com.zenvedex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.synetro.driver.R;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class OnlinePayCheckService extends Service {
	public static final String ACTION = "com.zenvedex.service.OnlinePayCheckService";
	
    //日志TAG
    private final String TAG = "PushService";    

   /**
    * Shared by onStartCommand and checkOnlinePay. Each start overwrites them before the request
    * parameters are built from them, so every request carries the values of its own start.
    */
   private String driver_id = "", type = "",subject = "", body = "", price = "", out_trade_no = "";
	
    public void onCreate() {
        Log.i(TAG, "onCreate");    
        super.onCreate();
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
			Notification notification = new Notification.Builder(this, TAG).setSmallIcon(R.drawable.app_logo).build();
			startForeground(1, notification);
		}
    }    
    
    @Override
    public void onStart(Intent intent, int startid) {
        Log.i(TAG, "onStart");
        
        super.onStart(intent, startid);
    }    
    
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        
        JSONObject jo = null;
        // A null intent, a missing data extra or an unparseable payload leaves jo null, and then
        // no check is sent.
        if(intent != null){
        	try{
        	 String data = intent.getStringExtra("data");
        	jo = JSON.parseObject(data);        	
        	}catch(Exception e){}
        }
        if(jo != null){
        	String order_id = jo.getString("order_id");//付款订单id
        	driver_id = jo.getString("driver_id");
        	type = jo.getString("type");
        	subject = jo.getString("subject");
        	body = jo.getString("body");
        	price = jo.getString("price");
        	out_trade_no = jo.getString("out_trade_no");
        	Log.i(TAG, "order_id"+order_id );
          checkOnlinePay();
        }
        
        return super.onStartCommand(intent, flags, startId);   
    }
    
    //服务绑定时调用此方法  
  @Override  
    public IBinder onBind(Intent arg0) {  
        return null;  
    } 
  
  //服务结束时调用此方法   
  @Override  
	public void onDestroy() {
      Log.i(TAG, "onDestroy");
      super.onDestroy();
  } 
  
  
	private void checkOnlinePay(){
				RequestParams params = new RequestParams();
				params.put("driver_id", driver_id);
				// The type is always sent as 2, whatever the payload's type field held.
				params.put("type", "2");
				params.put("subject", subject);
				// The price is appended to body as well as sent on its own; for example, body trip
				// with price 12.5 is sent as trip price:12.5.
				params.put("body", body + " price:" + price);
				params.put("price", price);
				params.put("out_trade_no", out_trade_no);
				ZenveDexHelper.get("Servicepersonnel/OnlinePayCheck", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String result) {		
								Log.i(TAG, "支付：" + result);
								
								// Blank responses are not parsed, and a malformed body throws
								// inside the try and is ignored.
								if (!StringUtil.isBlank(result)) {
									JSONObject jo;
									try {
										jo = JSON.parseObject(result);
										if (jo != null) {
											String msg = jo.getString("msg");
											boolean status = jo.getString(
													"status").equals("1");
										}
									} catch (Exception e) {}
								}
								super.onSuccess(result);
							}

							@Override
							public void onFailure(Throwable error,
									String errorMsg) {
								// A failure is only logged; no retry is made and the service keeps
								// running.
								Log.d(TAG, "onFailure()" + errorMsg);
							}
						});
	}
	

	
	}
