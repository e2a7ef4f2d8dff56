/*
 * Checks that NetMonitorService turns a lost connection into a notification with the network-lost
 * ticker text, after Servicepersonnel/onandoffwork is sent with iswork 0 and the driver logs in.
 * The steps run in order: duty call, login, service start, connectivity change, broadcast, then
 * idling the main looper so the broadcast reaches the service before notifications are read.
 */
package com.zenvedex.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zenvedex.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetMonitorServiceTest {

	@Test
	public void aLostNetworkIsNotifiedWhileOnDuty() throws Exception {
		Server.fresh();
		Application app = RuntimeEnvironment.getApplication();
		Server.call("Servicepersonnel/onandoffwork", "driver_id", "1", "iswork", "0");
		Server.login(app, "13800138000", "123456");
		Robolectric.buildService(NetMonitorService.class).create().startCommand(0, 1);
		// A null active network is how the shadow ConnectivityManager reports no connection; the
		// CONNECTIVITY_ACTION broadcast that follows prompts receivers to look again.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
				.stream().anyMatch(n -> "网络已经断开,请检查网络".equals(String.valueOf(n.tickerText))));
	}
}
