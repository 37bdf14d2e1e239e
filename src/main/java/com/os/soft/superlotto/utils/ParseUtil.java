/*
 * Maps a flag value to display text by looking up the string resource named filterStr + '_' + flag
 * in the active activity's package; for example, filterStr "state" with flag 2 looks up state_2.
 */
package com.os.soft.superlotto.utils;

import android.util.Log;

import com.pelrimex.common.context.AppContext;

public final class ParseUtil {
	private ParseUtil() {
	}

	public static String parseFlagColumn(String flagStr, String filterStr) {
		String returnStr = "";

		if (AppContext.activeActivity == null) {
			Log.w("PelrimexAndroidCommon",
					"parseFlagColumn失败。当前活动Activity为空，无法取得资源。");
		} else {
			int resourceId = AppContext.activeActivity.getResources()
					.getIdentifier(filterStr + '_' + flagStr,
							"string",
							AppContext.activeActivity.getPackageName());
			// getIdentifier returns 0 when no resource matches, so an unknown flag gives an empty
			// string.
			if (resourceId != 0) {
				returnStr = AppContext.activeActivity.getString(resourceId);
			}
		}

		return returnStr;
	}

	public static String parseFlagColumn(int flagInt, String filterStr) {
		return parseFlagColumn(String.valueOf(flagInt), filterStr);
	}
}
