package com.synetro.driver.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zenvedex.driver.SystemException;
import com.zenvedex.bean.PhoneBean;
import com.synetro.driver.help.ZenveDexHelper;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class PhoneStatReceiverss extends BroadcastReceiver {

	private static final String TAG = "PhoneStatReceiver";
	
	/**
	 * Set on every broadcast so the async tasks show toasts with the latest context.
	 */
	private Context context;
	/**
	 * Set by a RINGING broadcast and cleared once the call is answered, ends or is an outgoing
	 * one; static because each broadcast reaches a new receiver.
	 */
	public static boolean incomingFlag = false;  
	 /**
	  * Set by a RINGING broadcast and kept for the off-hook and idle broadcasts that follow, each
	  * of which Android hands to a new receiver; outgoing calls store their number in phoneNumber.
	  */
	 private static String incoming_number = null;  
	 
	 String phoneNumber;
	 // 是否暂停  
	 private boolean isPause = false; 
	
	 private  List<PhoneBean> incomeBeans;
	 
	 /**
	  * Cleared when a call rings and written by LoadMobileTask when the number lookup returns
	  * status "1"; while blank, an order is sent. Static, as the lookup's receiver is gone by the
	  * time the call is answered or ends.
	  */
	 static String member_id;
	 	 
	@Override  
    public void onReceive(Context mcontext, Intent intent) {  
        /* 拨打电话 */  
		this.context = mcontext;
        // Any action other than an outgoing call is handled as a phone state change, using the
        // current call state.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {  
            incomingFlag = false;    
             phoneNumber = intent.getStringExtra( 
                    android.content.Intent.EXTRA_PHONE_NUMBER);  
            Log.i(TAG, "call OUT:" + phoneNumber); 
            
        } else {  
            // 来电处理  
        	TelephonyManager tm = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);  
              
        	switch (tm.getCallState()) {  
	            /* 电话处事状态为 空 */  
	        case TelephonyManager.CALL_STATE_IDLE:  
	        	
	                if (incomingFlag) {  
	                    Log.i(TAG, "incoming IDLE");  
	                    if(isPause){  
	                        isPause = false;  
	                    }              
	                }  
	                
	                //下单来咯
	                
	                float lng = SharedPrefUtil.getLng(mcontext);
	    			float lat = SharedPrefUtil.getLat(mcontext);
	         		
	    			Log.i("下单撒", "下单撒");
	    			
	    			// An order is sent for an incoming call that ended without being answered (an
	    			// answered one was sent on going off-hook), only while no member id is known
	    			// and a network is available.
	    			if(incomingFlag && (StringUtil.isBlank(member_id)) && NetUtil.checkNet(mcontext)){
	    				new CallDriverTask(SharedPrefUtil.getLoginBean(mcontext).getDriverId()
	    						,incoming_number,member_id,String.valueOf(lng),String.valueOf(lat)).execute();
	    			}
	    			incomingFlag = false;
	             break;  
	               /* 电话接处于通话状态 */  
	        case TelephonyManager.CALL_STATE_OFFHOOK:  
	        	
	        	//下单来咯
	        	
	        	float lngs = SharedPrefUtil.getLng(mcontext);
    			float lats = SharedPrefUtil.getLat(mcontext);
         		
    			Log.i("下单撒", "下单撒");
    			
    			// Same order request as the idle case, sent when an incoming call is answered;
    			// the flag is then cleared so the idle broadcast that ends the call sends none.
    			if(incomingFlag && (StringUtil.isBlank(member_id)) && NetUtil.checkNet(mcontext)){
    				new CallDriverTask(SharedPrefUtil.getLoginBean(mcontext).getDriverId()
    						,incoming_number,member_id,String.valueOf(lngs),String.valueOf(lats)).execute();
    			}
        	
	            if (incomingFlag) {  
	                Log.i(TAG, "incoming ACCEPT :" + incoming_number);
	            }  
	            incomingFlag = false;
	            break;  
	            /* 电话接处理振铃状态 */  
	        case TelephonyManager.CALL_STATE_RINGING:  
	            // Marks the call as incoming so the idle or off-hook branch logs it and sends its
	            // order.
	            incomingFlag = true;  
	  
	            // "incoming_number" is the key of TelephonyManager.EXTRA_INCOMING_NUMBER.
	            incoming_number = intent.getStringExtra("incoming_number");  
	            member_id = null;
	            Log.i(TAG, "RINGING :" + incoming_number);
	         	
	            //开启监听
	            if(NetUtil.checkNet(mcontext)){
	            	new LoadMobileTask().execute();
	            }           
	            
	            
	            break;  
	        }  
        }
        
    }
	
	/**
	 * 监听到此号码，查询callerID
	 */
	class LoadMobileTask extends AsyncTask<Void, Void, JSONObject> {
		
		

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null when the lookup throws SystemException; onPostExecute then does nothing.
			JSONObject json = null;
			

			try {
				ZenveDexHelper helper = new ZenveDexHelper();

				json = helper.getsearchPhone(incoming_number);
			} catch (SystemException se) {
			}
			return json;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG, "监听手机号码拉哈："+result);
			if (result != null) {
				try {
					String result_code = result.getString("status");
					// Any status other than "1" leaves member_id unchanged.
					if (result_code.equals("1")) {
						
						PhoneBean phoneBean = new PhoneBean(result);
						
						member_id = phoneBean.getCustome_id();
						
						
					}

				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}

	}
	
	class CallDriverTask extends AsyncTask<String, Void, JSONObject> {
		private String driver_Id;
		private String mobile;
		private String member_id;
		private String departure_x;
		private String departure_y;

		/**
		 * Values are copied when the task is built, so a later member_id from the lookup does not
		 * reach this request.
		 */
		public CallDriverTask(String driver_Id, String mobile,String member_id,String departure_x,String departure_y) {
			this.driver_Id = driver_Id;
			this.mobile = mobile;
			this.member_id = member_id;
			this.departure_x = departure_x;
			this.departure_y = departure_y;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;

			try {
				ZenveDexHelper helper = new ZenveDexHelper();
				json = helper.callDriver(driver_Id, mobile, member_id, departure_x, departure_y,"2");
			} catch (Exception se) {
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			Log.i("外部下单啦：", "外部下单啦："+result);
			// Null means the request failed or threw, so a failure toast is shown.
			if (result != null) {
				try {
					String result_code = result.getString("status");
					
					String msg = result.getString("msg");
					
					Log.i("外部下单啦：", "外部下单啦："+result);
					// A status other than "1" or "0" shows no toast; a missing "status" or "msg"
					// key throws and is reported to analytics.
					if (result_code.equals("1")) {

						Toast toastRun = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
						toastRun.show();
						

					}else if(result_code.equals("0")){
						
						Toast toastRuns = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
						toastRuns.show();

						
					}
				} catch (Exception e) {
					MobclickAgent.reportError(context, StringUtil.getExceptionInfo(e));
				}
			} else {

				Toast toast = Toast.makeText(context,
						"呼叫失败", Toast.LENGTH_LONG);
				toast.show();
			}
		}

	}
	
}
