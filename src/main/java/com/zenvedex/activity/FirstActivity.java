/*
 * Runs the launch splash screen: it records screen size, shows a cached full-screen advertisement
 * image with a skip control and a countdown, then moves to LoginActivity. In onCreate, whether an
 * ad is shown depends only on preferences saved earlier; GetImageInfo asks the server for the
 * latest ad in the background, and the download thread saves the image and its details for the
 * next launch. A static Handler drives the countdown and can reveal the video view. onResume then
 * picks either the countdown or an immediate hand-off through myAlphaAnimation.
 */
package com.zenvedex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvedex.ZenveDexApplication;
import com.zenvedex.helper.ZenveDexHelper;
import com.zenvedex.push.DemoIntentService;
import com.zenvedex.service.BatteryBroadcastReciver;
import com.zenvedex.service.NetMonitorService;
import com.zenvedex.service.OrderLocationUpdateService;
import com.zenvedex.service.PhoneStatReceiver;
import com.zenvedex.service.PushReceiver;
import com.zenvedex.service.ScreenListener;
import com.zenvedex.util.FileUtil;
import com.zenvedex.util.MyActivityManager;
import com.zenvedex.util.PackageUtils;
import com.zenvedex.util.StringUtil;
import com.zenvedex.view.CustomerVideoView;
import com.synetro.driver.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

public class FirstActivity extends Activity {

	public static final String TAG = "FirstActivity";
	/**
	 * Screen size in pixels from onCreate, also copied to the application statics; the download
	 * thread reads it later.
	 */
	private int WindowWidth;
	private int WindowHeight;
	private TextView time;
	private LinearLayout jump;
	
	private ImageView iv_test;
	/**
	 * True when preferences hold a stored ad photo name, even if the image file is missing; it
	 * decides whether the skip control and countdown are used.
	 */
	private boolean flag = false;
	/**
	 * Countdown start; getCount hands it out and then decrements it.
	 */
	private int count = 3;
	/**
	 * Cleared after the first onResume so coming back to the screen does not start a second
	 * countdown.
	 */
	private boolean first = true;	//是否是第一次进入
	/**
	 * Ad data from the latest successful server reply; the download thread reads its photo, title
	 * and link keys, so it must be set before that thread starts.
	 */
	private JSONObject jsonObject;
	private Intent iService;//定位服务
	private Intent iNetService;//网络服务
	private SharedPreferences sp;
	WebView wv_advertisement;

	private static final int REQUEST_PERMISSION = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		setContentView(R.layout.activity_main);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//透明导航栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// When an existing task is only brought forward, the splash screen closes at once and does
		// no setup.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			initRecord();
			DisplayMetrics outMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			// Chained assignment stores the width both here and in ZenveDexApplication for use
			// elsewhere.
			WindowWidth =ZenveDexApplication.displayWidth = outMetrics.widthPixels;
			WindowHeight =ZenveDexApplication.displayHeight = outMetrics.heightPixels;
			iv_test = (ImageView) FirstActivity.this.findViewById(R.id.iv_test);
			time = (TextView) FirstActivity.this.findViewById(R.id.time);
			jump = (LinearLayout) findViewById(R.id.jump);
			sp = getSharedPreferences("advertisement",0);
			long currenttime = System.currentTimeMillis()/1000;
			long timestamp = sp.getLong("currenttime",0);
			// The request is asynchronous, so its result cannot affect the ad shown below; it only
			// refreshes what is cached for the next launch.
			GetImageInfo();
			if(!sp.getString("photo","").equals("")){
				flag = true;
				//判断SD卡到状态
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					String sdpath = Environment.getExternalStorageDirectory().getPath();
					// The same fixed path is written by SaveImage, so the image shown here is
					// whatever an earlier download saved.
					String fullpath = sdpath+"/ZenveDex/advertisement.png";
					File file = new File(fullpath);
					if(file.exists()){
						//设置全屏显示广告
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						params.setMargins(0, 0, 0, 0);
						iv_test.setLayoutParams(params);
						iv_test.setScaleType(ImageView.ScaleType.CENTER_CROP);
						iv_test.setImageBitmap(BitmapFactory.decodeFile(fullpath));
						iv_test.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Cancels the pending countdown message so the timer does not also
								// open LoginActivity after the ad page opens.
								handle.removeMessages(0);
								Intent intent = new Intent(FirstActivity.this,NotificationActivity.class);
								intent.putExtra("title",sp.getString("title","广告"));
								intent.putExtra("wapaddress",sp.getString("link",""));
								startActivity(intent);
								FirstActivity.this.finish();
							}
						});
					}
				}
			}
			// Without a cached ad the skip control is hidden, and onResume goes straight to
			// myAlphaAnimation.
			if(!flag){
				jump.setVisibility(View.GONE);
			}
			jump.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Skipping stops the countdown first, then runs the same hand-off the
					// countdown uses when it reaches zero.
					handle.removeMessages(0);
					myAlphaAnimation();

				}
			});
			// Creates the shared PackageUtils lazily if no earlier screen has set it, then runs
			// its package check.
			if (ZenveDexApplication.packageUtils == null) {
				ZenveDexApplication.packageUtils = new PackageUtils(getApplicationContext());
			}
			ZenveDexApplication.packageUtils.checkDriverPackage();
		}
	}

	private void requestPermission() {
		// Uses request code 0, the same value as REQUEST_PERMISSION.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE}, 0);
	}

	CustomerVideoView vv_advertisement;
	/**
	 * Keeps the video view hidden while playback starts, then a background thread waits one second
	 * and sends message 101 so the Handler makes it visible on the main thread.
	 */
	void initView(){
		vv_advertisement = (CustomerVideoView) findViewById(R.id.vv_advertisement);
		vv_advertisement.setVisibility(View.GONE);
		vv_advertisement.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so the player shows no default error
				// dialog.
				vv_advertisement.stopPlayback();
				return true;
			}
		});

		playVideoOne();

		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = handle.obtainMessage();
				message.what = 101;
				message.obj = null;
				handle.sendMessage(message);

			}
		}.start();
	}

	/**
	 * Plays only on API 23 and above with storage permission granted; otherwise it asks for the
	 * permission and returns with nothing playing.
	 */
	void playVideoOne(){		//播放一个网络视频
		final String proxyUrl = "http://203.0.113.10:8082/upimage/1.mp4";
		int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
			} else {
				Log.i("aaa", "权限已申请");
				final String fp = FileUtil.getDownFilePath("1","mp4");
				// An empty result from FileUtil.getDownFilePath means no local copy, so the file
				// is downloaded in the background while the same URL is streamed directly.
				if(StringUtil.isEmpty(fp)) {
					Log.e("FirstActivity", "StringUtil.isEmpty(fp)");
					new Thread(new Runnable() {
						@Override
						public void run() {
							FileUtil.downFile(proxyUrl,"1","mp4");
						}
					}).start();
					vv_advertisement.setVideoPath(proxyUrl);
					vv_advertisement.start();
					vv_advertisement.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mPlayer) {
							// Restarting on completion and turning on looping keeps the clip
							// repeating.
							mPlayer.start();
							mPlayer.setLooping(true);    //控制视频结束后无限次的循环播放
						}
					});
				} else {
					Log.e("FirstActivity", "!StringUtil.isEmpty(fp)              " + fp);
					Toast.makeText(getApplicationContext(),"11111111111111",Toast.LENGTH_LONG).show();
					vv_advertisement.setVideoPath(fp);
					vv_advertisement.start();
					vv_advertisement.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mPlayer) {
							mPlayer.start();
							mPlayer.setLooping(true);    //控制视频结束后无限次的循环播放
						}
					});

				}
			}
		}
	}


	/**
	 * 获取广告接口
	 */
	private void GetImageInfo(){
		// Asks the advertisement endpoint for the newest notice, with notice_type and push_way set
		// to 2 and an empty driver_id.
		RequestParams params = new RequestParams();
		params.put("notice_type", "2");
		params.put("push_way", "2");
		params.put("driver_id", "");
		ZenveDexHelper.get("Servicepersonnel/getAdvertisementLatest",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Log.i(TAG, "onFailure()" + arg1);

					}

					@Override
					public void onFinish() {
						super.onFinish();

					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						Log.i(TAG, "onSuccess()" + arg0);
						// Blank or non-JSON replies are dropped quietly and leave the cached ad as
						// it was.
						if (StringUtil.isBlank(arg0)) {
							return;
						}
						JSONObject object = null;
						try {
							object = JSON.parseObject(arg0);
						} catch (Exception e) {
							return;
						}
						if(object.getString("status").equals("1")){//成功获取到数据
							JSONObject jsonObject = JSONObject.parseObject(object.getString("data"));
							if(jsonObject != null){	//有数据需要存储
								FirstActivity.this.jsonObject = jsonObject;
								String sdpath = Environment.getExternalStorageDirectory().getPath();
								String fullpath = sdpath+"/ZenveDex/advertisement.png";
								//判断图片是否存在
								if(!sp.getString("photo", "").equals(FirstActivity.this.jsonObject.getString("photo")))
									//sp未存储或者链接错误重新存储
								{
									FirstActivity.this.thread.start();
								}
								else{
									File file = new File(fullpath);
									if(!file.exists()){
										FirstActivity.this.thread.start();
									}
								}
							}
						}


					}
				});
	}

	/**
	 * Single background thread that fetches the image at ZenveDexHelper.IMAGE_URL plus the photo
	 * name, then saves the file and the ad details; it depends on jsonObject being set by
	 * GetImageInfo first.
	 */
	private Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			// 1.获取图片URL
			// 2.加载图片
			try {
				URL images = new URL(ZenveDexHelper.IMAGE_URL + jsonObject.getString("photo"));
				// 3.联网
				HttpURLConnection connection = (HttpURLConnection) images
						.openConnection();
				connection.setDoInput(true);
				connection.connect();

				// 4.获取流信息
				InputStream is = connection.getInputStream();

				// 5.解析流
				if (connection.getResponseCode() == 200) {
					// The image is decoded only on HTTP 200; other responses save nothing and
					// leave preferences unchanged.
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					Bitmap.createScaledBitmap(bitmap, WindowWidth,
							WindowHeight, true);
					SaveImage(bitmap);
					// Details are saved after the image write, so a photo name in preferences
					// means a save was attempted for that image.
					SaveInfo(jsonObject.getString("title"),jsonObject.getString("photo"),jsonObject.getString("link"));
				}

				is.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	});

	/**
	 * 将广告图片保存到sdcard中
	 * @param bitmap
	 */
	protected void SaveImage(Bitmap bitmap){
		// Writes only when there is a bitmap and external storage is mounted; mkdirs creates the
		// ZenveDex folder on first use.
		if(bitmap != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String sdpath = Environment.getExternalStorageDirectory().getPath();
			String fullpath = sdpath+"/ZenveDex/advertisement.png";
			File file = new File(fullpath);
			file.getParentFile().mkdirs();
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG,100,fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The bitmap is recycled once written, so callers must not use it after this call.
			bitmap.recycle();

		}
	}

	/**保存广告图片信息*/
	protected void SaveInfo(String title , String photo , String link){
		SharedPreferences sp = getSharedPreferences("advertisement", 0);
		Editor editor = sp.edit();
		editor.putString("title", title);
		editor.putString("photo", photo);
		editor.putString("link", link);
		// Saves the time in seconds since the epoch, the same unit onCreate reads back as
		// currenttime.
		editor.putLong("currenttime", System.currentTimeMillis()/1000);
		editor.commit();
	}


	/**
	 * Static so queued messages do not keep a strong reference to the activity; it reaches the
	 * activity through a WeakReference.
	 */
	private static class Handle extends Handler{
		WeakReference mActivity;
		public Handle(FirstActivity t){
			mActivity = new WeakReference<FirstActivity>(t);
		}

		@Override
		public void handleMessage(Message msg) {
			FirstActivity activity = (FirstActivity) mActivity.get();
			// Message 0 is one countdown tick. With count at 3, ticks one second apart show 3, 2
			// and 1; the fourth tick gets 0 and calls myAlphaAnimation instead of scheduling
			// another tick.
			if ((msg.what == 0)) {
				int count = activity.getCount();
				if(count == 0){
					activity.myAlphaAnimation();
				}else{
					activity.time.setText(""+count+"");
					activity.handle.sendEmptyMessageDelayed(0, 1000);
				}
				return;
			}
			if ((msg.what == 1)) {

			}else if(msg.what == 101){
				activity.vv_advertisement.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Created when the activity is constructed, so it exists before onCreate sets the click
	 * listeners that cancel its messages.
	 */
	private Handle handle = new Handle(this);

	private int getCount(){
		// Post-decrement returns the value before decreasing it, so the first call returns 3 and
		// the fourth returns 0.
		return count--;
	}


	@Override
	protected void onResume() {
		super.onResume();
		//判断是否是第一次进入界面
		if(flag && first){
			handle.sendEmptyMessageDelayed(0, 1000);
		}else if(!flag){
			myAlphaAnimation();
		}
		first = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Starts the location update service and the network monitor only when coarse location, fine
	 * location and phone state are all granted, and only if OrderLocationUpdateService.instance is
	 * null; otherwise it shows a toast asking the user to enable location.
	 */
	private void initServices() {
		if (ActivityCompat.checkSelfPermission(MyActivityManager.getInstance().getCurrentActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(MyActivityManager.getInstance().getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(MyActivityManager.getInstance().getCurrentActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			if (OrderLocationUpdateService.instance == null) {
				// 开启数据收集服务
				iService = new Intent(MyActivityManager.getInstance().getCurrentActivity(),
						OrderLocationUpdateService.class);
				startService(iService);
				//开启网络监测
				iNetService = new Intent(MyActivityManager.getInstance().getCurrentActivity(), NetMonitorService.class);
				startService(iNetService);
			}
		} else {
			Toast.makeText(MyActivityManager.getInstance().getCurrentActivity(),
					"没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
		}

	}

	/*
	 * 初始化广播接收者
	 */
	PhoneStatReceiver cmdReceiver;
	ScreenListener mScreenListener;
	PushReceiver pushReceviver;
	/**
	 * Only the battery receiver is registered here, for level changes, low and okay battery, and
	 * power connect and disconnect; the other receivers and the screen listener are only created.
	 */
	private void initRecevier() {
		// 1.初始化电话监听器
		cmdReceiver = new PhoneStatReceiver();
		pushReceviver = new PushReceiver();
		// 2.创建电量广播接收者
		BatteryBroadcastReciver mBatteryBroadcastReciver = new BatteryBroadcastReciver();
		// 3.初始化意图过滤器
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		filter.addAction(Intent.ACTION_BATTERY_OKAY);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		registerReceiver(mBatteryBroadcastReciver, filter);
		// 4.息屏广播
		mScreenListener = new ScreenListener(this.getApplicationContext());
	}

	private void initRecord() {
		initRecevier();
	}

	/*
	 * 启动页停留动画，结束后进入登录页
	 */
	private void myAlphaAnimation() {
		RelativeLayout rlLogo = (RelativeLayout) findViewById(R.id.rl_logo);
		// Opacity stays at 1.0 from start to end, so this works only as a timer: 2000 ms with no
		// ad, and with an ad it keeps the default zero duration and ends almost at once.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		if(!flag)
			aa.setDuration(2000);
		rlLogo.startAnimation(aa);
		aa.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// LoginActivity opens with a slide-left transition and the splash finishes so Back
				// does not return to it.
				startActivity(new Intent(FirstActivity.this, LoginActivity.class));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				FirstActivity.this.finish();
			}
		});
	}



	/**
	 * Wraps each entry as a tag named after its key, for example {a=1} becomes
	 * <xml><a>1</a></xml>; order follows the map's key iteration, values are not escaped, and a
	 * null value is written as the text null.
	 */
	public static String map2XmlString(Map<String, String> params) {
		StringBuffer sb = new StringBuffer();
		sb.append("<xml>");
		for (String s : params.keySet()) {
			System.out.println(s + "========" + params.get(s));
			String str = "" + params.get(s);
			sb.append("<" + s + ">" + str + "</" + s + ">");
			System.out.println();
		}
		sb.append("</xml>");
		return sb.toString();
	}




	/**
	 * Returns the first address that is not loopback and is IPv4, in interface enumeration order,
	 * or an empty string when there is none or listing the interfaces throws a SocketException.
	 */
	public String getLocalHostIp() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			Log.e("ipcheck", "获取本地ip地址失败");
			e.printStackTrace();
		}

		return ipaddress;
	}

	private Class userPushService = DemoIntentService.class;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent()");
	}
}
