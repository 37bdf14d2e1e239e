// Stand-in for the Qihoo (360) game-ad SDK's AdLog: errors go to android.util.Log.
package com.qihoo.gamead;

import android.util.Log;

public class AdLog {
	public static void logError(String tag, Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}
}
