// Stand-in for the Qihoo (360) game-ad SDK's entry QihooAdAgent: there is no ad server, so the insert ad is a
// plain placeholder image (a solid rectangle drawn in code) that the first commit's adinsert package shows;
// the app wall of loadAd is a log line.
package com.qihoo.gamead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.qihoo.gamead.adinsert.InsertAdManager;
import com.qihoo.gamead.adinsert.SessionMonitor;
import com.qihoo.gamead.entity.AdInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QihooAdAgent {
	private static final String TAG = "QihooAdAgent";

	/**
	 * Call on the main thread: the session monitor's handler belongs to it. Adds the hidden insert-ad
	 * window, fills it with the placeholder ad (a tap opens the app wall) and starts the monitor, which
	 * shows the window while the app is in front.
	 */
	public static void init(Context ctx) {
		SessionMonitor.start2(ctx);
		InsertAdManager.start(ctx);
		InsertAdManager.showAd(ctx, new AdInfo(0, "wall", null, 300, 250, null), placeholder(ctx));
	}

	/**
	 * The app wall of the app-recommend row: there are no apps to recommend here.
	 */
	public static void loadAd(Context ctx) {
		Log.i(TAG, "loadAd: no app wall in the stand-in");
	}

	/**
	 * @return the path of the placeholder image, written to the files dir on first use
	 */
	private static String placeholder(Context ctx) {
		File file = new File(ctx.getFilesDir(), "360ad_insert.png");
		if (!file.exists()) {
			Bitmap bitmap = Bitmap.createBitmap(300, 250, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.LTGRAY);
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "placeholder", e);
			}
		}
		return file.getPath();
	}
}
