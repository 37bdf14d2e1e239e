/*
 * Shows toasts on the main thread from any thread, vibrates briefly and looks up resource ids by
 * name, all through the context kept in AppContext.
 */
package com.pelrimex.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.pelrimex.common.context.AppContext;

/**
 * 提示、振动与按名称查找资源。
 */
public class AndroidUtils {

	/**
	 * Shows a short toast; from another thread it is posted to the main thread.
	 */
	public static void Toast(final String message) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// AppContext.activeContext is read when the toast runs, not when Toast() is
				// called.
				android.widget.Toast.makeText(AppContext.activeContext, message, android.widget.Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void Toast(final int resId) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				android.widget.Toast.makeText(AppContext.activeContext, resId, android.widget.Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void runOnMainThread(Runnable runnable) {
		// Already on the main thread: the toast runs at once instead of being posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Vibrates for 200 milliseconds.
			vibrator.vibrate(200);
		}
	}

	/**
	 * @param strId 资源名，如"drawable.money_3"或"R.layout.lt_dialog_drawn_notify"
	 * @return 资源编号，找不到时为0
	 */
	public static int findResourceId(String strId, String packageName) {
		// Example: "R.layout.lt_dialog_drawn_notify" becomes "layout.lt_dialog_drawn_notify",
		// giving type "layout" and name "lt_dialog_drawn_notify". strId must contain a dot, or
		// substring(0, -1) throws.
		String name = strId.startsWith("R.") ? strId.substring(2) : strId;
		int dot = name.lastIndexOf('.');
		// getIdentifier returns 0 when no such resource exists in packageName.
		return AppContext.activeContext.getResources().getIdentifier(name.substring(dot + 1), name.substring(0, dot), packageName);
	}
}
