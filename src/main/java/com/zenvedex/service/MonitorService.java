/*
 * A started service that, on each start, spawns a thread which waits five seconds and then starts
 * the order-location and network-monitor services if the first has not registered itself. The
 * thread then uploads a debug line through CrashHandler with a run counter and the logged-in
 * driver id. On API 26 and above, onCreate puts the service in the foreground under its own
 * notification channel. The static instance is set in onStart and cleared in onDestroy, and every
 * polling thread the service starts shares the counter count.
 */
package com.zenvedex.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.synetro.driver.R;
import com.zenvedex.bean.UserBean;
import com.zenvedex.util.CrashHandler;
import com.zenvedex.util.FileUtil;
import com.zenvedex.util.MyDateUtil;
import com.zenvedex.util.SharedPrefUtil;
import com.zenvedex.util.StringUtil;

public class MonitorService extends Service {
	/**
	 * Set in onStart rather than onCreate and reset to null in onDestroy, so null means there is
	 * no started instance.
	 */
	public static MonitorService instance = null;
	private static final String TAG = "MonitorService";
	public static final String ACTION = "com.zenvedex.service.MonitorService";

    /**
     * Counts completed polling runs. Each run writes the value from before its increment, so the
     * first run reports count=0.
     */
    long count = 0;
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("Service:onCreate");
		// From API 26 the service runs in the foreground with a low-importance channel whose id
		// and name are TAG. Creating a channel whose id already exists on a later create does not
		// add a second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
			this.startForeground(1, new Notification.Builder(this, TAG).setSmallIcon(R.drawable.app_logo).build());
		}
	}

	private void initNotifiManager() {
	}  

	@SuppressLint("NewApi")
	private void showNotification() {
	}     
	
	@SuppressLint("NewApi")
	public void cancelNotification(){
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Service:onDestroy");
		// Cleared so the static reference does not outlive the destroyed service object.
		instance = null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("Service:onStart");

		// Each start call spawns a new polling thread, so repeated starts run several independent
		// checks that all update the same count.
		instance = this;

		// 启动一次检查，延时后初始化各类服务
		new PollingThread().start();

	}

	/**
	 * 检查线程：延时5秒后初始化各类服务，并上传一条调试日志
	 */
	class PollingThread extends Thread {

		@Override
		public void run() {
			System.out.println("Polling...");
			// The five-second wait runs on this background thread, so onStart returns immediately.
			SystemClock.sleep(1000 * 5);// 延时5秒后检查并启动服务
			
			initServices();

			StringBuilder ctime = new StringBuilder();
			ctime.append(MyDateUtil.getStringDate() + "   count=" + count
					+ "       \n");
			
			// Falls back to an empty driver id when there is no saved login or its driver id is
			// blank.
			String driver_id = "";
			UserBean uBean = SharedPrefUtil.getLoginBean(getApplicationContext());
			if (uBean != null && !StringUtil.isBlank(uBean.getDriverId())) {
				driver_id = uBean.getDriverId();
			}
			CrashHandler.uncaughtException2Task("debug", "MonitorService", ctime.toString(), "", driver_id, "", "");

			count = count + 1;

			// 消息只被构造，并未发送
			if (count % 1 == 0) {
				// obtainMessage takes a pooled Message already targeted at PollingHandler, and 808
				// is the only code that handleMessage reacts to.
				Message msg = PollingHandler.obtainMessage();
				msg.what = 808;
				msg.obj = count;
			}

		}

	};

	/**
	 * 每一次检查 都生成一个 logifle
	 */
	private void savefiletest() {

		// 将计数信息存入SD卡
		StringBuilder ctime = new StringBuilder();
		ctime.append(MyDateUtil.getStringDate()
				+ "   count=" + count + "       \n"
		);

		try {
			// 获取当前时间戳
			long timestamp = System.currentTimeMillis();
			// 获取当前时间String(用作文件名)
			String time = MyDateUtil.getCurrentDate();
			// 拼接文件路径（保存在SD_Card中）
			String fileName = "crash-" + time + "-" + "PollingService"
					+ ".log";
			// 设置文件保存路径
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Writes only when external storage is mounted, and the file name embeds the
				// current date string from MyDateUtil.
				String path = "/sdcard/crash/";
				fileName = path + fileName;
				FileUtil.contentToTxt(fileName, ctime.toString());
			}
		} catch (Exception e) {
			// A failure while writing is logged and swallowed, so the driver lookup below still
			// runs.
			Log.e("PollingService", "an error occured while writing file...", e);
		}

		UserBean uBean = SharedPrefUtil.getLoginBean(getApplicationContext());
		String driver_id = "";
		if (uBean != null && !StringUtil.isBlank(uBean.getDriverId())) {
			driver_id = uBean.getDriverId();

		}

	}

	/**
	 * A Handler allows you to send messages associated with a thread. A Handler
	 * is bound to the thread / message queue of the thread that creates it --
	 * from that point on, it will deliver messages and runnables to that
	 * message queue and execute them as they come out of the message queue.
	 * 
	 */
	Handler PollingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only code 808 shows a long toast with the count carried in obj; other codes get only
			// the base handling.
			if (msg.what == 808) {
				// 这里是UI thread
				Toast.makeText(
						getApplicationContext(),
						"PollingHandler" + " count=" + msg.obj,
						Toast.LENGTH_LONG).show();
			}
		}

	};

	/**
	 * 各种条件满足后，初始化各类服务
	 */
	private void initServices() {

		// 后台数据更新service
		if (OrderLocationUpdateService.instance == null) {
			
			// The only gate is OrderLocationUpdateService.instance being null. While it is set,
			// neither that service nor the network monitor is started again, and with no
			// application context nothing is started at all.
			if(getApplicationContext() == null){
				return;
			}
						
			Intent iService;
			iService = new Intent(getApplicationContext(),
					OrderLocationUpdateService.class);
			// Started through the application context, as no activity may be in the foreground.
			getApplicationContext()
					.startService(iService);					

			// 网络监听
			iService = new Intent(getApplicationContext(),
					NetMonitorService.class);
			// The network monitor is started in the same branch, so it is only started while the
			// location service has no instance.
			getApplicationContext()
					.startService(iService);		
		}
		
}

}
