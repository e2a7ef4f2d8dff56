/*
 * Application object that holds shared app state. onCreate stores the static instance, sets up
 * ImageLoader with the app's default display options, and registers lifecycle callbacks. Those
 * callbacks report every resumed activity to MyActivityManager, so it tracks the foreground
 * screen. The database adapter is created on first request, and older screens are only held
 * through weak references.
 */
package com.zenvedex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.synetro.driver.R;
import com.synetro.driver.db.DataBaseAdapter;
import com.zenvedex.util.MyActivityManager;
import com.zenvedex.util.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ZenveDexApplication extends Application {
	public static int displayWidth;
	public static int displayHeight;
	public static PackageUtils packageUtils;
	/**
	 * Null until onCreate runs, so getInstance called before then returns null.
	 */
	private static ZenveDexApplication instance;
	private static DisplayImageOptions displayImageOptions;

	// 显示当前地址的控件（工作台）
	public TextView mLocationResult;
	public LocationClient mLocationClient;

	/**
	 * Weak references let a registered screen be garbage-collected even though it stays in this
	 * list.
	 */
	private final List<WeakReference<Activity>> oldScreens = new ArrayList<WeakReference<Activity>>();
	private DataBaseAdapter dbAdapter;

	/** The older version's screens register as they open. */
	public void addActivity(Activity activity) {
		oldScreens.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Created on first call and then reused, so every caller shares one helper.
	 */
	public DataBaseAdapter getDbAdapter() {
		if (dbAdapter == null) {
			dbAdapter = new DataBaseAdapter(this);
		}
		return dbAdapter;
	}

	public static ZenveDexApplication getInstance() {
		return instance;
	}

	// 头像等网络图片的显示设置
	public static DisplayImageOptions getDisplayImageOptions() {
		// Built once and shared. The same drawable shows while loading, for an empty URI and on
		// failure, and images are cached both in memory and on disk.
		if (displayImageOptions == null) {
			displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
					.showImageForEmptyUri(R.drawable.ic_default).showImageOnFail(R.drawable.ic_default)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return displayImageOptions;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// ImageLoader must be initialized before any image is shown, so this happens first in
		// onCreate. Displays that pass no options get these defaults.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(getDisplayImageOptions()).build());
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				// Runs on every resume, so the current activity is always the one most recently
				// resumed. The other callbacks do nothing.
				MyActivityManager.getInstance().setCurrentActivity(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
