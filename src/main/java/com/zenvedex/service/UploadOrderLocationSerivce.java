/*
 * Keeps uploading stored order locations to the server, one row at a time, from a background
 * thread that polls every second. The order id comes from shared preferences at creation and is
 * replaced by any non-empty order_id passed in a start intent. On each pass, if the network is up,
 * the local database holds rows for that order and no upload is in flight, the thread takes the
 * first row and posts it. The row is deleted only after a successful response. The upload field is
 * the gate shared by the thread and the HTTP callbacks, and flag ends the loop on destroy.
 */
package com.zenvedex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.synetro.driver.R;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.LocDBHelper;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.StringUtil;
import com.zenvedex.util.orderloc;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UploadOrderLocationSerivce extends Service {
	
	private final String TAG="UploadOrderLocationSerivce";
	private LocDBHelper dbHelper;
	private UploadThread mThread;
	private boolean flag=true;
	private String orderId="";
	private orderloc orderloc_bean=null; 
	private boolean upload=true;
	private boolean upload_success=true;

	
	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper=LocDBHelper.getInstance(this);
		SharedPreferences preferences= getSharedPreferences("users", Context.MODE_PRIVATE) ;
		orderId=preferences.getString("currentorder_id", "");
		mThread=new UploadThread();
		mThread.start();
		// Build.VERSION_CODES.O
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel("upload_order_location",
					"Upload order location", NotificationManager.IMPORTANCE_LOW));
			// From API 26 on, the service runs in the foreground with a low-importance
			// notification (id 1) on its own channel.
			startForeground(1, new Notification.Builder(this, "upload_order_location").setSmallIcon(R.drawable.app_logo).build());
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String order_id = "";
		try {
			if (intent != null && intent.getExtras() != null)
				order_id = intent.getExtras().getString("order_id", "");
		} catch (Exception ex) {}

		// Falls back to the plain string extra when the bundle read gave nothing or threw.
		if (StringUtil.isEmpty(order_id) && intent != null) {
			order_id = intent.getStringExtra("order_id");
		}
		
		if (StringUtil.isEmpty(order_id) && intent != null) {
			order_id = intent.getStringExtra("order_id");
		}
		
		// An empty id leaves the current orderId, so a sticky restart with a null intent keeps the
		// id read from preferences in onCreate.
		if(!StringUtil.isEmpty(order_id)){
			orderId=order_id;
		}
		
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mThread.interrupt();
		// UploadThread.interrupt only logs, so the loop stops through flag, at its next check
		// after a sleep of up to one second.
		flag=false;
	}
	
	private	class UploadThread extends Thread {
		@Override
		public void run() {
			while (flag) {
				try {
					if (NetUtil.checkNet(getApplicationContext())&&dbHelper.getOrderNum(orderId)>0&&upload) {
					    // Cleared before the request, so later passes skip uploading until
					    // onFinish sets it back.
					    upload=false;
						orderloc_bean=dbHelper.queryByOrderId(orderId).get(0);							
						UploadLocation(orderloc_bean);
					}
					Thread.sleep(1000);
				} catch (Exception ex) {
					ex.printStackTrace();	
    				CrashHandler.uncaughtException2Task("debug", "UploadThread", TAG+ex.toString(),"","","","");
				}
			}
		}

		public void interrupt() {
			Log.i("view", "test"+"interrupt");
		}
		
	}
	
    private synchronized void UploadLocation(final orderloc ol){
        RequestParams params = new RequestParams();
        params.put("servicetype", ol.getServicetype());
        params.put("driver_id", ol.getDriver_id());
        params.put("order_id", ol.getOrder_id());
        
        params.put("loc_x", ol.getLoc_x()+"");
        params.put("loc_y", ol.getLoc_y()+"");
        params.put("driver_time", ol.getDriver_time()+"");
        params.put("phone_time", ol.getPhone_time()+"");

		ZenveDexHelper.uploadPost("Servicepersonnel/driverLocUpdate", params, new AsyncHttpResponseHandler() {
			private boolean success=false;
			@Override
			public void onStart() {
				super.onStart();
			}			
			@Override
			public void onSuccess(String result) {
				this.success=true;
				Log.i(TAG, "driverLocUpdate onSuccess()");
				super.onSuccess(result);
			}
			@Override
			public void onFailure(Throwable arg0, String errorMsg) {
				this.success=false;
				Log.i(TAG, "driverLocUpdate onFailure()"+errorMsg);
				super.onFailure(arg0, errorMsg);
			}
			@Override
			public void onFinish() {
				// onFinish runs after onSuccess or onFailure. A failed row stays in the database
				// and is sent again on a later pass.
				if (this.success) {
					dbHelper.deleteById(ol.getId());// 上传成功后删除该条信息
				}
				// Reopened whether or not the upload worked, which lets the thread send the next
				// row.
				upload=true;
				super.onFinish();
			}		 
		});
    
    
    }
	

}
