/*
 * Static helpers that reach the system or the app's current screens through AppContext. They hide
 * the soft keyboard for the active activity, check whether this package owns the top task, switch
 * or message the active tabbed activity, and start an external intent for a group link. The tab
 * helpers log a warning and do nothing when the target class, the active tab activity or a
 * matching start class is missing.
 */
package com.os.soft.superlotto.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.pelrimex.common.utils.ActivityUtils;
import com.os.soft.superlotto.activities.OSTitledLeftMenuBaseActivity;
import com.os.soft.superlotto.context.AppContext;

import java.util.List;

/**
 * 与系统调用相关的一些杂项工具方法。
 * 
 */
public class OSAppUtils {

	/**
	 * 关闭虚拟键盘
	 * 
	 */

	public static void closeSoftKeyboard(View ev) {
		Activity activity = AppContext.activeActivity;
		if (activity != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Nothing happens unless the input method is active and a view is given. The view
			// supplies the window token to hide from, and the soft input mode keeps the keyboard
			// hidden for this window.
			if (inputMethodManager.isActive()) {
				if (ev != null) {
					ev.clearFocus();
					activity.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

					inputMethodManager.hideSoftInputFromWindow(ev.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/**
	 * <p>
	 * 判断当前应用是否位于前台
	 * <p>
	 *
	 * @param activity
	 * @return boolean
	 */
	public static boolean isTopActivity(Context activity) {
		String packageName = activity.getPackageName();

		ActivityManager am = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the most recent task is requested; the result is true when that task's top activity
		// belongs to this app's package.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list.size() > 0) {
			String myPackageName = list.get(0).topActivity.getPackageName();
			if (packageName.equals(myPackageName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 改变显示内容视图，如果已经在对应视图中，则改变显示内容视图，由于没有新页面弹出，不会生成新任务。
	 * 
	 * @param tabTo
	 *            要跳转到的页面对象。
	 * 
	 */
	public static void chageTabContent(Class<?> activityWrapper, Class<?> tabTo,
			Bundle... bundles) {
		if (tabTo == null) {
			Log.w("PelrimexAndroidCommon", "没有提供跳转目的页面，跳转失败。");
		} else {
			OSTitledLeftMenuBaseActivity activity = AppContext.activeTabWraper
					.get();
			if (activity == null) {
				Log.w("PelrimexAndroidCommon", "无法找到当前活动的标签页面，跳转失败。");
			} else {
				// The start class must equal the active tab activity's exact runtime class; a
				// subclass or superclass fails the check.
				if (activityWrapper == null
						|| !activity.getClass().equals(activityWrapper)) {
					Log.w("PelrimexAndroidCommon", "未提供跳转起始页，或者跳转起始页并非当前活动的标签页，跳转失败。");
				} else {
					activity.initialTabView(tabTo, bundles);
				}
			}
		}
	}

	public static void chageTab(Class<?> activityWrapper, Class<?> tabTo,
			Bundle bundles) {
		if (tabTo == null) {
			Log.w("PelrimexAndroidCommon", "没有提供跳转目的页面，跳转失败。");
		} else {
			OSTitledLeftMenuBaseActivity activity = AppContext.activeTabWraper
					.get();
			if (activity == null) {
				Log.w("PelrimexAndroidCommon", "无法找到当前活动的标签页面，跳转失败。");
			} else {
				if (activityWrapper == null
						|| !activity.getClass().equals(activityWrapper)) {
					Log.w("PelrimexAndroidCommon", "未提供跳转起始页，或者跳转起始页并非当前活动的标签页，跳转失败。");
				} else {
					// A null bundle selects the changeActivity overload without extras.
					if (bundles == null) {
						ActivityUtils.changeActivity(activity, tabTo);
					} else {
						ActivityUtils.changeActivity(activity, tabTo, bundles);
					}
				}
			}
		}
	}

	/**
	 * 给当前活动标签页面发送消息。
	 * 
	 * @param msg
	 */
	public static void sendTabMessage(Message msg) {
		OSTitledLeftMenuBaseActivity tabActivity = AppContext.activeTabWraper
				.get();
		if (tabActivity == null) {
			Log.w("PelrimexAndroidCommon", "无法找到标签页面，消息发送失败！");
		} else {
			tabActivity.sendActivityMessage(msg);
		}
	}

	/**
	 * 加入QQ群
	 * 
	 * @param key
	 *            群验证码，加入群时必要
	 */
	public static boolean joinQQGroup(Activity context, String key) {
		Intent intent = new Intent();
		// The key is appended to the end of a fixed URI. If startActivity throws, for example when
		// no app handles the URI, false is returned.
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
