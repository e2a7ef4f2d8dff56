package com.zenvedex.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvedex.activity.NewIndentActivity;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Reuses the incoming intent, extras included, as the broadcast for the re-armed alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		Calendar time = Calendar.getInstance();
		// Re-arms the alarm at the current wall-clock time; RTC_WAKEUP lets it wake the device.
		am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), sender);
		Intent i = new Intent(context, NewIndentActivity.class);
		// Copies every extra from the alarm intent over to the activity intent.
		Bundle bundle = intent.getExtras();
		i.putExtras(bundle);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 注意，必须添加这个标记，否则启动会失败
		context.startActivity(i);
	}
}
