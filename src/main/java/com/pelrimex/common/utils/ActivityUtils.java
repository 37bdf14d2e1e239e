/*
 * Starts another activity from a given one, optionally with extras, and for a result when a
 * request code is passed.
 */
package com.pelrimex.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转。
 */
public class ActivityUtils {

	/**
	 * @param requestCode 给出时以startActivityForResult启动
	 */
	public static void changeActivity(Activity from, Class<?> to, int... requestCode) {
		changeActivity(from, to, null, requestCode);
	}

	public static void changeActivity(Activity from, Class<?> to, Bundle extras, int... requestCode) {
		Intent intent = new Intent(from, to);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Only the first request code is used; a call without one starts the activity normally.
		if (requestCode != null && requestCode.length > 0) {
			from.startActivityForResult(intent, requestCode[0]);
		} else {
			from.startActivity(intent);
		}
	}
}
