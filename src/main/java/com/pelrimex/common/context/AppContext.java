package com.pelrimex.common.context;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Static hub of the running app: AbstractBaseActivity keeps the active window, page and context
 * here on create and resume.
 */
public class AppContext {

	/**
	 * The window-owning activity in front (the tab host for an embedded tab page).
	 */
	public static Activity activeActivity;

	/**
	 * The application context.
	 */
	public static Context activeContext;

	/**
	 * The embedded tab page in front.
	 */
	public static Activity activeTab;

	public static int getAppVersionCode() {
		PackageInfo info = getPackageInfo();
		// With no package info, the code is 0 and the name is null.
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? null : info.versionName;
	}

	private static PackageInfo getPackageInfo() {
		try {
			// activeContext must already be set; the package is the running app's own.
			return activeContext.getPackageManager().getPackageInfo(activeContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("PelrimexAndroidCommon", "获取应用版本信息时出错！", e);
			return null;
		}
	}
}
