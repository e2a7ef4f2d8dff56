/*
 * Posts status-bar notifications of several kinds through one entry point, showNotification, which
 * routes by NotificationType to a private method for each kind. Each of those methods follows the
 * same path. It puts default subtitle and title text into the JSON when none is given, renders
 * that text into a custom RemoteViews layout with getRemoteViews, and wraps a tap target in a
 * PendingIntent. It then builds with getBuilder and overwrites flags, sound and vibration on the
 * built Notification before posting it. The GPS alert reuses one fixed id, so each new one
 * replaces the last; the other kinds post under a random id, so they stack.
 */
package com.zenvedex.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;
import com.zenvedex.activity.FirstActivity;
import com.zenvedex.activity.MainInterfaceActivity;
import com.zenvedex.activity.MessageInfoActivity;
import com.zenvedex.activity.NotificationActivity;
import com.zenvedex.activity.RechargeActivity;
import com.synetro.driver.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

@SuppressLint("NewApi")
public class NotificationUtil {
	public static final String TAG = "NotificationUtil";
	private final static int LESS250 = 1;
	private final static int LESS200 = 2;
	private static final int NETWORK_NotifyId = 123457;

	/**
	 * The constants are used as they stand; showNotification has no case for 下单成功提醒 or 服务完成提醒.
	 */
	public static enum NotificationType {
		通知提醒, 充值提醒, 网络提醒, GPS提醒, 取消订单提醒, 下单成功提醒, 服务完成提醒, 充值成功提醒;
	}

	/**
	 * 按类型显示通知
	 * 
	 * @param context
	 * @param ntype
	 * @param json
	 */
 
	public static void showNotification(Context context, NotificationType ntype, JSONObject json) {
		Log.i(TAG, "showNotification() " + ntype);
		// Types without a case fall to default and post nothing; a null ntype makes the switch
		// itself throw a NullPointerException.
		switch (ntype) {
		case 通知提醒:
			showdrivernotice(context, json);
			break;
		case 充值提醒:
			showcz(context, json);
			break;
		case 网络提醒:
			showwl(context, json);
			break;
		case GPS提醒:
			showgps(context, json);
			break;
		case 取消订单提醒:
			showqx(context, json);
			break;
		 
		case 充值成功提醒:
			showDriverRecharge(context, json);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private static void showDriverRecharge(Context context, JSONObject json) {
		// A null json gets default text so getRemoteViews and getBuilder always find subtitle and
		// title; a caller's own JSON is used as given, so it should carry both keys.
		if (json == null) {
			json = new JSONObject();
			json.put("subtitle", "充值成功");
			json.put("title", "充值成功");
		}

		NotificationManager mNotificationManager = getNotificationManager(context);
		RemoteViews remoteviews = getRemoteViews(context, json);
		// A tap fires an empty Intent with request code 1, so the notification only dismisses
		// itself and opens nothing.
		PendingIntent intent = getDefalutIntent(context, Notification.FLAG_AUTO_CANCEL);
		Notification.Builder builder = getBuilder(context, remoteviews, intent, json);
		Notification notify = builder.build();
		// The built Notification gets the same RemoteViews again, along with flags, sound and
		// vibration set directly on its fields.
		notify.contentView = remoteviews;
		// Plain assignment replaces whatever flags build() set, leaving only FLAG_AUTO_CANCEL.
		notify.flags = getFlag();// FLAG_AUTO_CANCEL
		notify.defaults = getDefaults();
		notify.vibrate = getVibrates();
		// A fresh random id each time keeps earlier alerts of this kind on screen instead of
		// replacing them.
		mNotificationManager.notify(getNotifyId(), notify);
	}

	@SuppressLint("NewApi")
	private static void showcz(Context context, JSONObject json) {
		if (json == null) {
			json = new JSONObject();
			json.put("subtitle", "余额提醒");
			json.put("title", "账户余额低于250请尽快充值");
		}
		NotificationManager mNotificationManager = getNotificationManager(context);
		RemoteViews remoteviews = getRemoteViews(context, json);
		// getIntent adds CLEAR_TOP, the launcher category and a timestamp action, so this tap
		// brings RechargeActivity up.
		Intent intent = getIntent(context, RechargeActivity.class);
		// Because getIntent's action is unique per call, this PendingIntent does not match an
		// earlier one, and FLAG_UPDATE_CURRENT never rewrites another alert's tap target.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = getBuilder(context, remoteviews, pi, json);
		Notification notify = builder.build();
		notify.contentView = remoteviews;
		notify.flags = getFlag();
		notify.defaults = getDefaults();
		notify.vibrate = getVibrates();
		mNotificationManager.notify(getNotifyId(), notify);
	}

	@SuppressLint("NewApi")
	private static void showwl(Context context, JSONObject json) {
		if (json == null) {
			json = new JSONObject();
			json.put("subtitle", "网络断开");
			json.put("title", "网络已经断开,请检查网络");
		}
		NotificationManager mNotificationManager = getNotificationManager(context);
		RemoteViews remoteviews = getRemoteViews(context, json);
		PendingIntent intent = getDefalutIntent(context, Notification.FLAG_AUTO_CANCEL);
		Notification.Builder builder = getBuilder(context, remoteviews, intent, json);
		Notification notify = builder.build();
		notify.contentView = remoteviews;
		notify.flags = getFlag();
		notify.defaults = getDefaults();
		notify.vibrate = getVibrates();
		mNotificationManager.notify(getNotifyId(), notify);
	}

	/**
	 * GPS不可用
	 * 
	 * @param context
	 * @param json
	 */
	private static void showgps(Context context, JSONObject json) {
		// With a null json the alert uses the built-in GPS text.
		if (json == null) {
			json = new JSONObject();
			json.put("subtitle", "GPS不可用");
			json.put("title", "请打开GPS,否则定位不准");
		}
		NotificationManager mNotificationManager = getNotificationManager(context);
		RemoteViews remoteviews = getRemoteViews(context, json);
		// When the app is in the background, a tap opens FirstActivity. Otherwise it opens
		// the main screen (MainInterfaceActivity), and setFlags replaces the CLEAR_TOP flag that getIntent added.
		Intent intent = AndroidUtil.isBackground(context) ?
				getIntent(context, FirstActivity.class) :
					getIntent(context, MainInterfaceActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = getBuilder(context, remoteviews, pi, json);
		Notification notify = builder.build();
		notify.contentView = remoteviews;
		// Only auto-cancel is set here; unlike the other kinds, no defaults or vibration pattern
		// are assigned.
		notify.flags = getFlag();
		// The fixed id means a repeated GPS alert replaces the previous one rather than stacking.
		mNotificationManager.notify(GPS_NotifyId, notify);
	}

	private static final int GPS_NotifyId = 123456;

	private static void showqx(Context context, JSONObject json) {
		if (json == null) {
			json = new JSONObject();
			json.put("subtitle", "订单取消");
			json.put("title", "客户已取消订单");
		}
		NotificationManager mNotificationManager = getNotificationManager(context);
		RemoteViews remoteviews = getRemoteViews(context, json);
		Intent intent;
		if (AndroidUtil.isBackground(context)) {
			intent = getIntent(context, FirstActivity.class);
		} else {			
			intent = getIntent(context, MainInterfaceActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		// The setFlags on the next line replaces all flags, this CLEAR_TOP included, so both
		// branches end with only NEW_TASK and RESET_TASK_IF_NEEDED.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// getIntent already added this category; categories form a set, so the repeat leaves one
		// entry.
		intent.addCategory("android.intent.category.LAUNCHER");
		// A new millisecond timestamp as action keeps this intent distinct from earlier ones when
		// PendingIntent matches by action.
		intent.setAction(String.valueOf(System.currentTimeMillis()));
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = getBuilder(context, remoteviews, pi, json);
		Notification notify = builder.build();
		notify.contentView = remoteviews;
		notify.flags = getFlag();
		notify.defaults = getDefaults();
		notify.vibrate = getVibrates();
		mNotificationManager.notify(getNotifyId(), notify);
	}

	private static void showdrivernotice(Context context, JSONObject json){
		// Unlike the other kinds, a null json posts nothing at all.
		if (json != null) {
			NotificationManager mNotificationManager = getNotificationManager(context);
			RemoteViews remoteviews = getRemoteViews(context, json);
			Intent intent = getIntent(context, MessageInfoActivity.class);
			// A non-blank link wins; otherwise wapaddress is passed, and may itself be null.
			intent.putExtra("wapaddress",
					StringUtil.isBlank(json.getString("link")) ? json.getString("wapaddress") : json.getString("link"));
			intent.putExtra("title", json.getString("title"));
			intent.putExtra("notice_id", json.getString("notice_id"));
			intent.putExtra("content", json.getString("content"));
			// Each notice's intent carries its own timestamp action, so a later notice's
			// FLAG_UPDATE_CURRENT does not overwrite the extras of one already shown.
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = getBuilder(context, remoteviews, pi, json);
			Notification notify = builder.build();
			notify.contentView = remoteviews;
			notify.flags = getFlag();
			notify.defaults = getDefaults();
			notify.vibrate = getVibrates();
			mNotificationManager.notify(getNotifyId(), notify);
		}
	}
	
	/**
	 * Follows the same steps as showqx, with service-finished default text.
	 */
	private static void showwc(Context context, JSONObject json) {
		if (json == null) {
			json = new JSONObject();
			json.put("subtitle", "服务完成");
			json.put("title", "服务完成");
		}
		NotificationManager mNotificationManager = getNotificationManager(context);
		RemoteViews remoteviews = getRemoteViews(context, json);
		Intent intent;
		if (AndroidUtil.isBackground(context)) {
			intent = getIntent(context, FirstActivity.class);
		} else {			
			intent = getIntent(context, MainInterfaceActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setAction(String.valueOf(System.currentTimeMillis()));
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = getBuilder(context, remoteviews, pi, json);
		Notification notify = builder.build();
		notify.contentView = remoteviews;
		notify.flags = getFlag();
		notify.defaults = getDefaults();
		notify.vibrate = getVibrates();
		mNotificationManager.notify(getNotifyId(), notify);
	}
	private static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 设置通知布局
	 * 
	 * @param context
	 * @param json
	 * @return
	 */
	private static RemoteViews getRemoteViews(Context context, JSONObject json) {
		// view_custom supplies the icon, title, content and time slots filled below.
		RemoteViews remoteviews = new RemoteViews(context.getPackageName(), R.layout.view_custom);
		remoteviews.setImageViewResource(R.id.custom_icon, R.drawable.app_logo);
		remoteviews.setTextViewText(R.id.tv_custom_title,
				StringUtil.isBlank(json.getString("subtitle")) ? "好叔叔代驾" : json.getString("subtitle"));
		// The JSON title goes into the content line; the layout's title slot shows the subtitle
		// instead.
		remoteviews.setTextViewText(R.id.tv_custom_content, json.getString("title"));
		// The time slot shows the posting time as hour and minute, for example 14:05.
		remoteviews.setTextViewText(R.id.tv_custom_time, StringUtil.getStringDate(System.currentTimeMillis(), "HH:mm"));
		return remoteviews;
	}

	private static Notification.Builder getBuilder(Context context, RemoteViews remoteviews, PendingIntent pi, JSONObject json) {
		Notification.Builder mBuilder = new Notification.Builder(context.getApplicationContext());
		// The JSON title doubles as the ticker text, and the timestamp is the moment of building.
		mBuilder.setContent(remoteviews).setContentIntent(pi).setWhen(System.currentTimeMillis())
				.setTicker(json.getString("title")).setPriority(Notification.PRIORITY_DEFAULT)
				.setSmallIcon(R.drawable.app_logo);
		return mBuilder;
	}

	/**
	 * 点击后自动清除
	 * 
	 * @return
	 */
	private static int getFlag() {
		return Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * 通知到来时的默认效果，这里只使用声音。
	 * 
	 * @return
	 */
	private static int getDefaults() {
		return Notification.DEFAULT_SOUND;
	}

	/**
	 * 默认通知铃声uri
	 * 
	 * @return
	 */
	private static Uri getUri() {
		// Returns the system default notification sound URI.
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

	/**
	 * 振动频次
	 * 
	 * @return
	 */
	private static long[] getVibrates() {
		long vibrates[] = new long[4];
		// The pattern {0, 1000, 0, 0} means no initial delay, a one-second buzz, then a
		// zero-length pause and buzz.
		vibrates[1] = 1000;
		return vibrates;
	}

	/**
	 * 通知的id
	 * 
	 * @return
	 */
	private static int getNotifyId() {
		Random random = new Random();
		// The id falls in 0 to 99998; two equal draws would make the newer alert replace the older
		// one.
		return random.nextInt(99999);
	}

	/**
	 * 点击时使用的空意图
	 * 
	 * @param context
	 * @param flags
	 * @return
	 */
	private static PendingIntent getDefalutIntent(Context context, int flags) {
		// Request code 1 keeps this PendingIntent apart from the code-0 ones built elsewhere.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(), flags);
		return pendingIntent;
	}

	/**
	 * 创建启动指定Activity的Intent
	 * 
	 * @param context
	 * @param cls
	 * @return
	 */
	private static Intent getIntent(Context context, Class<?> cls) {

		Intent intent = new Intent(context, cls);
		// CLEAR_TOP removes activities above an existing instance of the target when it is
		// relaunched.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory("android.intent.category.LAUNCHER");
		// A timestamp action makes every intent distinct, so PendingIntents built from them are
		// not reused across notifications.
		intent.setAction(String.valueOf(System.currentTimeMillis()));
		return intent;
	}

	@SuppressWarnings("deprecation")
	private void xxx(Context context, JSONObject json) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder mBuilder = new Notification.Builder(context.getApplicationContext());

		final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		rv.setTextViewText(R.id.notification_tv_title,
				StringUtil.isBlank(json.getString("subtitle")) ? "好叔叔代驾" : json.getString("subtitle"));// title
		rv.setTextViewText(R.id.notification_tv_content, json.getString("title")); // content
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String time = sdf.format(new Date(System.currentTimeMillis()));
		rv.setTextViewText(R.id.notification_tv_time, time); // time val
		mBuilder.setSmallIcon(R.drawable.app_logo);// logo
		mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		// 首先设置通知消息状态栏提醒
		mBuilder.setTicker(json.getString("title"));
		mBuilder.setWhen(System.currentTimeMillis());

		Intent intent = new Intent(context.getApplicationContext(), NotificationActivity.class);
		Log.i("view", "PushConsts" + json.getString("title"));
		intent.putExtra("wapaddress",
				StringUtil.isBlank(json.getString("link")) ? json.getString("wapaddress") : json.getString("link"));
		intent.putExtra("title", json.getString("title"));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(String.valueOf(System.currentTimeMillis()));
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pi);
		mBuilder.setContent(rv);

		Notification notify = mBuilder.build();
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		Random random = new Random();
		int m = random.nextInt(99999999);
		// 设置默认通知音乐
		notify.defaults = Notification.DEFAULT_SOUND;
		// 震动
		long times[] = new long[4];
		times[1] = 500;
		notify.vibrate = times;
		mNotificationManager.notify(m, notify);
	}

}
