/*
 * Watches connectivity changes through a broadcast receiver that is registered in onCreate and
 * unregistered in onDestroy, and reports them for the logged-in driver as debug uploads through
 * CrashHandler. Service start, stop, disconnect and error events are also queued in an in-memory
 * list, which accepts a new entry only when every queued entry is at least five seconds old. On
 * the next connect event the list is uploaded and cleared if the driver's log level allows debug.
 * Disconnects and receiver errors raise a network notification unless the driver's work status is
 * 4. From API 26 the service runs in the foreground, and shwoNotify separately builds a
 * custom-layout notification for a title and content.
 */
package com.zenvedex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zenvedex.bean.UserBean;
import com.zenvedex.enums.Enum_LogLevel;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.NetUtil;
import com.zenvedex.util.NotificationUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;
import com.synetro.driver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetMonitorService extends Service {
	/**
	 * 提示信息
	 */
	private static final String TAG = "NetMonitorService";
	/**
	 * Set in onStartCommand rather than onCreate, and cleared in onDestroy.
	 */
	public static NetMonitorService instance = null;
	/**
	 * 网络管理器
	 */
	private ConnectivityManager connectivityManager = null;
	/**
	 * The last active network seen by the receiver; null means there is no connection.
	 */
	private NetworkInfo info;

	/**
	 * A login snapshot read in onCreate and reread on every connectivity broadcast. Its driver id
	 * is stamped into each log line and queued entry.
	 */
	private UserBean uBean = null;

	@Override
	/**
	 * 服务绑定时调用此方法
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	/**
	 * 服务创建时调用此方法
	 */
	public void onCreate() {
		super.onCreate();
		android.util.Log.i(TAG, "开启网络监听服务");

		// 注册网络变化时间
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Registers mReceiver before anything is logged, so connectivity changes from here on
		// reach it; onDestroy must unregister it.
		registerReceiver(mReceiver, mFilter);
		
		uBean = SharedPrefUtil.getLoginBean(getApplicationContext());
		
		// Queues the start event in addition to the immediate upload below, so it is sent again on
		// the next connect if debug logging is enabled.
		saveNetworkInfoState("debug"," 开启网络监听服务 ");
		CrashHandler.uncaughtException2Task("debug", TAG,
				" TAG=NetMonitorService" + " 开启网络监听服务" + " driver_id="
						+ (uBean != null ? uBean.getDriverId() : "")
						+ " System.time="
						+ StringUtil.getTimeString(System.currentTimeMillis()+ ""), "", "", "", "");
		
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			Notification notification = new Notification.Builder(this, TAG).setSmallIcon(R.drawable.app_logo).build();
			startForeground(1, notification);
		}
	}

	@Override
	/**
	 * 服务销毁时调用此方法
	 */
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		android.util.Log.i(TAG, "关闭网络监听服务");
		saveNetworkInfoState("debug"," 关闭网络监听服务 ");
		CrashHandler.uncaughtException2Task("debug", TAG,
				" TAG=NetMonitorService" + " 关闭网络监听服务" + " driver_id="
						+ (uBean != null ? uBean.getDriverId() : "")
						+ " System.time="
						+ StringUtil.getTimeString(System.currentTimeMillis()
								+ ""), "", "", "", "");
		// Unregistering a receiver that is not registered throws IllegalArgumentException. The
		// catch turns that into an error upload instead of letting it propagate out of onDestroy.
		try {
			// 注销广播
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			//将在应用程序中的错误记录日志，然后上传服务器
			CrashHandler.uncaughtException2Task("error", TAG,
					" TAG=NetMonitorService" + " 关闭网络监听服务" + " driver_id="
							+ (uBean != null ? uBean.getDriverId() : "")
							+ " System.time="
							+ StringUtil.getTimeString(System.currentTimeMillis()
									+ "") +e.toString(), "", "", "", "");
		}
	}

	@Override
	/**
	 * 服务开始时调用此方法
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		instance = this;
		return super.onStartCommand(intent, flags, startId);

	}

	/**
	 * 网络状态监听器
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		/**
		 * 如果网络发生变化,这里会触发
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				android.util.Log.i(TAG, "网络状态已经改变");

				try {
					// The login is reread on each change, so a driver who logged in or out after
					// onCreate is reflected.
					uBean = SharedPrefUtil.getLoginBean(context);
					// 获取ConnectivityManager对象
					connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					// 得到一个NetworkInfo
					info = connectivityManager.getActiveNetworkInfo();

					// 如果info==null,则表示没有网络连接
					if (info != null && info.isAvailable()) {
						android.util.Log.i(TAG, "网络连接");

						// Work status 4 suppresses all connect and disconnect handling. A null
						// status throws here and is handled by the catch, which tests the status
						// null-safely.
						if (uBean != null  && !uBean.getWork_status().equals("4")) {
							// Log levels are compared by their enum index, and the report goes out
							// only when the driver's level index is at most that of debug.
							if (Enum_LogLevel.getIndexInt(uBean
									.getLoglevel()) <= Enum_LogLevel
									.getIndexInt("debug")) {

								//上传记录的网络日志
								if ( mNetworkInfoStateList != null && mNetworkInfoStateList.size() > 0 ) {
									// Each queued entry is uploaded with its own type, function
									// and content. The list is cleared only after the loop, so an
									// exception partway through leaves every entry queued,
									// including ones already sent.
									for (Map<String, String> map : mNetworkInfoStateList) {
										CrashHandler.uncaughtException2Task(
												map.get("debug_type"),
												map.get("debug_function"),
												map.get("debug_content"), "", "", "", "");
									}
									mNetworkInfoStateList.clear();
								}
								
								CrashHandler.uncaughtException2Task(
										"debug",
										TAG,
										" TAG=NetMonitorService"
												+ " 网络连接 "
												+ NetUtil.GetNetworkType(context)
												+ " driver_id="
												+ (uBean != null ? uBean
														.getDriverId() : "")
												+ " System.time="
												+ StringUtil.getTimeString(System
														.currentTimeMillis()
														+ ""), "", "", "", "");
							}
						}

					} else {
						android.util.Log.i(TAG, "网络断开");
						if (uBean != null && !uBean.getWork_status().equals("4")) {
							// The notification is shown on every qualifying disconnect, regardless
							// of the five-second limit that applies only to queued entries.
							NotificationUtil.showNotification(context,
									NotificationUtil.NotificationType.网络提醒, null);

							//将在应用程序中的错误记录私有表
							saveNetworkInfoState("debug"," 网络已经断开,请检查网络 ");

							CrashHandler.uncaughtException2Task("debug",TAG," TAG=NetMonitorService" + " 网络断开 "
											+ " driver_id="+ (uBean != null ? uBean.getDriverId() : "")
											+ " System.time="+ StringUtil.getTimeString(System.currentTimeMillis()
											+ ""), "", "", "", "");
						}
					}
				} catch (Exception e) {
					android.util.Log.i(TAG, "网络错误" + "  "+e.toString());
					// Any exception in the block above, including a failed system service lookup,
					// lands here. It then notifies and queues an error entry, subject to the same
					// five-second limit.
					if (uBean != null && !"4".equals(uBean.getWork_status())) {
						NotificationUtil.showNotification(context,
								NotificationUtil.NotificationType.网络提醒, null);
						
						//将在应用程序中的错误记录私有表
						saveNetworkInfoState("error"," 网络错误 , 网络异常,请检查网络 ");
					}
				}
			}
		}
	};
	
	/**
	 * A fixed id, so each call to shwoNotify replaces the previous custom notification instead of
	 * adding another.
	 */
	int notifyId = 101;
	NotificationCompat.Builder mBuilder;
	/** 通知管理器 */
	public NotificationManager mNotificationManager;
	public void shwoNotify(String title, String content) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		RemoteViews view_custom = new RemoteViews(getPackageName(), R.layout.view_custom);
	    view_custom.setImageViewResource(R.id.custom_icon, R.drawable.app_logo);
        view_custom.setTextViewText(R.id.tv_custom_title, title);
        view_custom.setTextViewText(R.id.tv_custom_content, content);
        view_custom.setTextViewText(R.id.tv_custom_time, StringUtil.getStringDate(System.currentTimeMillis()));
        
        
        // The content PendingIntent gets FLAG_IMMUTABLE from API 23, where that flag exists; below
        // that level no flags are passed.
        mBuilder = new NotificationCompat.Builder(this);
        //点击的意图ACTION是跳转到Intent
        mBuilder.setContent(view_custom).setContentIntent(getDefalutIntent(Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)).setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setTicker("有新网络监听信息")
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)

                .setSmallIcon(R.drawable.app_logo);
        
        Notification notify = mBuilder.build();
        notify.contentView = view_custom;
        // Assigning DEFAULT_SOUND replaces the whole defaults field, so only the default sound
        // applies, not default vibration or lights.
        notify.defaults = Notification.DEFAULT_SOUND;
        mNotificationManager.notify(notifyId, notify);

	}

	private void initService() {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	/**
	 * mNotificationManager must first be set by shwoNotify or initService; until then it is null.
	 */
	public void clearNotify(int notifyId) {
		mNotificationManager.cancel(notifyId);
	}

	public void clearAllNotify() {
		mNotificationManager.cancelAll();
	}

    /**
     * 普通Intent
     * @return Intent
     */
    public PendingIntent getDefalutIntent(int flags){
        // Uses request code 1 with an empty Intent, so every call describes the same pending
        // intent and differs only in the flags passed.
        PendingIntent pendingIntent= PendingIntent.getActivity(this, 1, new Intent(), flags);
        return pendingIntent;
    }
    
    /**
     * Scratch copies of the newest entry, overwritten by saveNetworkInfoState just before they are
     * put into the map.
     */
    String debug_type;
    String debug_function;
    String debug_content;
    String debug_time;
    
    /**
	 * 保存网络监控异常，5秒内已有记录时不再重复记录
	 * @param type
	 * @param content
	 */
	List<Map<String, String>> mNetworkInfoStateList = new ArrayList<Map<String, String>>();
    /**
     * A call is dropped if any queued entry is under five seconds old. For example, with an entry
     * at 100 s, a call at 104 s gives 104 - 100 = 4 < 5 and is dropped, while one at 105 s is
     * kept. Because only an upload clears the list, an offline period accumulates at most one
     * entry per five seconds.
     */
    private void saveNetworkInfoState(String type, String content) {

		// 获取当前时间戳
		long timestamp = System.currentTimeMillis() / 1000;

		boolean isafterRefreshTime = false;
		if (mNetworkInfoStateList != null && mNetworkInfoStateList.size() > 0) {
			for (Map<String, String> m : mNetworkInfoStateList) {
				if ((timestamp - Long.parseLong(m.get("add_time"))) < 5.0) {
					isafterRefreshTime = true;
					break;
				}
			}
		}

		if (!isafterRefreshTime) {
			debug_type = type;
			debug_function = TAG;

			debug_content = " TAG=" + TAG
					+ content
					+ " driver_id="
					+ (uBean != null ? uBean.getDriverId() : "")
					+ " System.time="
					+ StringUtil
							.getTimeString(timestamp * 1000 + "");

			debug_time = StringUtil.getStringDate(timestamp * 1000);

			Map<String, String> m = new HashMap<String, String>();
			m.put("debug_type", debug_type);
			m.put("debug_function", debug_function);
			m.put("debug_content", debug_content);
			m.put("debug_time", debug_time);
			// add_time holds epoch seconds as a decimal string, which the loop above parses with
			// Long.parseLong.
			m.put("add_time", timestamp + "");
			mNetworkInfoStateList.add(m);
		}

	}

}
