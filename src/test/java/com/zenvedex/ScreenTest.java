package com.zenvedex;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test base: the screen a test has open, closed before the next one opens and at the test's end. */
public abstract class ScreenTest {
	protected ActivityController<? extends Activity> screen;

	@After
	public void tearDown() throws Exception {
		Server.close(screen);
	}

	/** Opens a screen, closing the one before. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		Server.close(screen);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screen = controller;
		return controller.get();
	}
}
