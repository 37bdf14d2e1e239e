// Stand-in for the Qihoo (360) game-ad SDK's AdTracker: events go to android.util.Log, not to a server.
package com.qihoo.gamead;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdTracker {
	public static void trackEvent(Context ctx, String event, Map<String, String> kv) {
		Log.i("AdTracker", "event: " + event + (kv == null ? "" : " " + kv));
	}
}
