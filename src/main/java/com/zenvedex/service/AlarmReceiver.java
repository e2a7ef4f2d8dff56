package com.zenvedex.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvedex.activity.NewIndentActivity;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The incoming intent, extras included, names the alarm, which is cancelled so that it
		// fires only once.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		am.cancel(sender);
		Intent i = new Intent(context, NewIndentActivity.class);
		// Copies every extra from the alarm intent over to the activity intent.
		Bundle bundle = intent.getExtras();
		i.putExtras(bundle);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 注意，必须添加这个标记，否则启动会失败
		context.startActivity(i);
	}
}
