/*
 * Tests FirstActivity, the splash. On a first start it fetches the ad and keeps its path in the
 * "advertisement" preferences and its image on external storage. After a three-second delay it
 * starts LoginActivity and finishes. A second start finds the stored ad, shows the skip button
 * with a countdown, and skip opens log-in at once. A separate test sends a battery broadcast to
 * the splash's receiver and checks the toast and the started location service.
 */
package com.zenvedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.synetro.driver.R;
import com.zenvedex.Server;
import com.zenvedex.service.OrderLocationUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	@Before
	public void setUp() throws Exception {
		Server.fresh();
		// The ad image is checked as a file on external storage, so the storage state is set to
		// mounted before any splash opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void splashFetchesTheAdThenOpensLogin() throws Exception {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// Nothing is stored yet on a first start, so the skip button stays hidden.
		assertEquals(View.GONE, first.findViewById(R.id.jump).getVisibility());
		SharedPreferences ad = first.getSharedPreferences("advertisement", 0);
		File image = new File(Environment.getExternalStorageDirectory(), "ZenveDex/advertisement.png");
		// Both the stored path and a non-empty image file are needed; the second start below
		// relies on them.
		Server.waitUntil(() -> "upload/ad.png".equals(ad.getString("photo", null)) && image.length() > 0);
		// Moving the clock three seconds ends the splash's wait; it then starts log-in and
		// finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// The next start shows the stored ad with its countdown, and skip opens log-in at once.
		FirstActivity second = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertEquals(View.VISIBLE, second.findViewById(R.id.jump).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second into the second start, the countdown reads "3".
		assertEquals("3", ((TextView) second.findViewById(R.id.time)).getText().toString());
		second.findViewById(R.id.jump).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBatteryReceiverKeepsTheLocationServicesRunning() {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// Level 80 of scale 100 is echoed in the toast, and the same broadcast starts
		// OrderLocationUpdateService.
		first.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前电量=80 系统总电量=100", ShadowToast.getTextOfLatestToast());
		assertEquals(OrderLocationUpdateService.class.getName(), shadowOf(first.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
