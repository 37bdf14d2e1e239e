// Stand-in for the Qihoo (360) game-ad SDK's AdUtils: reads a file of the app's files dir and asks the
// PackageManager.
package com.qihoo.gamead;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AdUtils {
	/**
	 * @return the text of the file name in the files dir, or null when it cannot be read
	 */
	public static String readFile(Context ctx, String name) {
		try {
			InputStream in = ctx.openFileInput(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("AdUtils", "read " + name, e);
			return null;
		}
	}

	/**
	 * @return true when pkg is installed at versionCode or later
	 */
	public static boolean isAppInstalled(Context ctx, String pkg, int versionCode) {
		try {
			return ctx.getPackageManager().getPackageInfo(pkg, 0).versionCode >= versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
