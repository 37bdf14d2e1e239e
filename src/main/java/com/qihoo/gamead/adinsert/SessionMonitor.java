/*
 * Tracks whether the host app's own package is on top. A background thread polls once a second and
 * posts overlay commands to a handler. start2 keeps the first context and starts one watcher
 * thread, and later calls do nothing.
 */
package com.qihoo.gamead.adinsert;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import com.qihoo.gamead.AdLog;

import java.util.HashSet;
import java.util.Set;

public class SessionMonitor {
	static Context context = null;
	public static Set sessionSet = new HashSet();
	static boolean launched = false; // app is currently in the foreground
	static boolean adShown = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, so
	 * that thread needs one.
	 */
	public static Handler handler = new SessionHandler();
	
	private static ActivityManager activityManager = null;
	private static ComponentName topComponent = null;
	static String topPackage = "";
	private static String topClass = "";
	
	public static void start2(Context ctx) {
		if (context == null) {
			context = ctx;
			String target = context.getPackageName();
			new SessionWatchThread(target).start();
		}
	}

	static void refreshTopActivity() {
		try {
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Reads the top activity of the front task. A failure is logged and keeps the previous
			// values, so the next tick compares the old package.
			topComponent = activityManager.getRunningTasks(1).get(0).topActivity;
			topPackage = topComponent.getPackageName();
			topClass = topComponent.getClassName();
		} catch (Exception ex) {
			AdLog.logError("QSuspendSession", ex);
		}
	}
}
