/*
 * A broadcast receiver that tracks phone calls: outgoing-call broadcasts record the dialed number,
 * and any other broadcast reads the current call state from TelephonyManager. A ringing call is
 * flagged as incoming, and its answer and end are logged. Static fields carry this call state
 * across broadcasts, since instance fields last only as long as the receiver object that got the
 * broadcast. LoadMobileTask sleeps with a growing delay, and on a status-1 result it stores a
 * customer id and starts LoadCallTask, which toasts the message of its own status-1 result.
 */
package com.zenvedex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zenvedex.bean.IncomeBean;
import com.zenvedex.bean.PhoneBean;
import com.zenvedex.util.NetUtil;

import java.util.List;

import org.json.JSONObject;

public class PhoneStatReceiver extends BroadcastReceiver {
	private static final String TAG = "PhoneStatReceiver";
	// 是否有电话来
	private static boolean incomingFlag = false;
	/**
	 * The LoadMobileTask delay in milliseconds. It is reset to 0 on off-hook and idle and raised
	 * by 500 after each sleep, so successive tasks wait 0, 500 and 1000 ms.
	 */
	private static int timeSleep = 0;
	/**
	 * The number from the ringing broadcast, kept for the later off-hook log.
	 */
	private static String incoming_number = null;

	String phoneNumber;
	String member_id;
	
	private Context context;
	
    /**
     * An instance field, so it starts false in every new receiver object; the idle branch only
     * ever resets it.
     */
    private boolean isPause = false;
    
    private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	private List<IncomeBean> incomeBeans;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i(TAG, intent.getAction());
		// Stored so that the task callbacks can use it for the toast and the network check.
		this.context = context;
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			incomingFlag = false;
			// 输出去电号码
			phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.i(TAG, "call OUT:" + phoneNumber);

		} else {
			// 来电处理
			TelephonyManager telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Ringing sets incomingFlag, while off-hook and idle log only when it is set, so after
			// an outgoing call, which clears the flag, those states log nothing.
			switch (telephony.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				incomingFlag = true;// 标识当前是来电
				incoming_number = intent.getStringExtra("incoming_number");
				Log.i(TAG, "RINGING :" + incoming_number);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				timeSleep = 0;
				if (incomingFlag) {
					Log.i(TAG, "incoming ACCEPT :" + incoming_number);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				timeSleep = 0;
				if (incomingFlag) {
					Log.i(TAG, "incoming IDLE");
					
					if(isPause){
						isPause = false;
					}
					
				}
				break;
			}

		}
	}
	 
	 class LoadCallTask extends AsyncTask<Void, Void, JSONObject> {

			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject json = null;
				return json;

			}

			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				Log.i(TAG, "chenggone：" + json);

				if (json != null) {
					try {
						// A missing status key makes getString throw a JSONException, which the
						// catch prints.
						String status = json.getString("status");
						boolean bl = status.equals("1");
						if (bl) {
							String msg = json.getString("msg");
							Toast.makeText(context, msg, 3).show();
						}
					} catch (Exception e) {
						System.out.println(e);
					}
				}
			}
		}
	 
	 
	 class LoadMobileTask extends AsyncTask<Void, Void, JSONObject> {

			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject json = null;
				
				try {
					try {
						System.out.println(timeSleep);
						// Sleeps for the current delay before raising it, so the first task after
						// a reset returns at once.
						Thread.sleep(timeSleep);
						timeSleep += 500;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
				}
				return json;

			}

			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				Log.i(TAG, "监听手机号码拉哈：" + json);
				
				if (json != null) {
					try {
						String status = json.getString("status");
						boolean bl = status.equals("1");
						if (bl) {
							
							
							// PhoneBean is built from the whole response, and its customer id is
							// kept in member_id.
							PhoneBean phoneBean = new PhoneBean(json);
							member_id = phoneBean.getCustome_id();
							//调用回话记录
					          
							if(NetUtil.checkNet(context))
								   new LoadCallTask().execute();
						}
					} catch (Exception e) {
						System.out.println(e);
					}
				}
			}
		}
}
