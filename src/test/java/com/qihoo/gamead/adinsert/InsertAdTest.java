package com.qihoo.gamead.adinsert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.qihoo.gamead.QihooAdAgent;
import com.qihoo.gamead.entity.AdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

/**
 * The insert-ad window that QihooAdAgent.init joins: shown while the app is in front, removed by its close
 * button; a tap on a "web" ad opens the ad's URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InsertAdTest {
	private Activity activity;

	@Before
	public void setUp() {
		// The window and the session live in static fields: each test starts without those of an earlier one.
		InsertAdManager.container = null;
		InsertAdManager.windowManager = null;
		SessionMonitor.context = null;
		SessionMonitor.launched = false;
		SessionMonitor.adShown = false;
		// A plain Activity under a plain Application, so none of the app's own start-up runs.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void windowShowsWhileAppIsInFrontAndCloseButtonRemovesIt() throws Exception {
		QihooAdAgent.init(activity);
		RelativeLayout window = InsertAdManager.container;
		// init creates the window but does not show it until the monitor sees the app in front.
		assertFalse(window.isShown());

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		// With this activity as the top task, the monitor takes the app to be in front.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// The monitor looks at the top task once a second.
		for (int i = 0; i < 50 && !window.isShown(); i++) {
			// Real sleep, since the monitor runs on its own timer. 50 × 100 ms allows about 5 s,
			// some five checks.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(window.isShown());

		// Child 1 is the close button. Child 0 is the ad, as the next test taps it.
		window.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(window.isShown());
	}

	@Test
	public void tapOnWebAdOpensItsUrl() {
		InsertAdManager.showAd(activity, new AdInfo(7, "web", "http://127.0.0.1/ad", 300, 250, null),
				new File(activity.getFilesDir(), "ad.png").getPath());

		// showAd alone, without init or the monitor, is enough for the tap to open the ad.
		InsertAdManager.container.getChildAt(0).performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/ad", intent.getDataString());
	}
}
