/*
 * App-wide static state and helpers built on the base library's AppContext. It holds the current
 * content page and the tab host through weak references and answers connectivity and device
 * queries through the inherited appContext. Its size getters pass fixed design values through
 * ScreenAdapter.ComputeWidth so that every screen keeps the same proportions. The nested
 * OnlineParams keeps values pushed in by its setters and falls back to MobclickAgent config params
 * for any that are still unset. getCloseAppRecommend checks the pushed lists against the channel
 * and the app version name.
 */
package com.os.soft.superlotto.context;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.activities.OSTitledLeftMenuBaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 大乐透应用的上下文：当前页面、在线参数、网络与设备信息、按屏幕换算的统一尺寸。
 * activeActivity、activeContext、activeTab及版本号继承自基础库，此处不再声明。
 */
public class AppContext extends com.os.soft.osauth.context.AppContext {

	/**
	 * 当前显示的内容页面
	 */
	public static WeakReference<Activity> activeContent;

	/**
	 * 当前的Tab主页面
	 */
	public static WeakReference<OSTitledLeftMenuBaseActivity> activeTabWraper;

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkOk() {
		ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}

	/**
	 * 设备号（IMEI），系统不允许读取时用ANDROID_ID
	 */
	public static String getDeviceIMEI() {
		try {
			// A null id from getDeviceId is returned as it is; only a SecurityException leads to
			// the ANDROID_ID fallback.
			return ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	/**
	 * 渠道名（manifest中的UMENG_CHANNEL）
	 */
	public static String getChannel() {
		return DataUtils.getApplicationMeta(appContext, "UMENG_CHANNEL");
	}

	public static int getDefaultMargin() {
		// Each size getter computes its value on every call and caches nothing; the design values
		// range from 2 for borders to 32 for the big margin.
		return ScreenAdapter.getInstance().ComputeWidth(16);
	}

	public static int getBigMargin() {
		return ScreenAdapter.getInstance().ComputeWidth(32);
	}

	public static int getDefaultPadding() {
		return ScreenAdapter.getInstance().ComputeWidth(10);
	}

	public static int getAppGaps() {
		return ScreenAdapter.getInstance().ComputeWidth(6);
	}

	public static int getDefaultBorderWidth() {
		return ScreenAdapter.getInstance().ComputeWidth(2);
	}

	public static int getContentFontSize() {
		return ScreenAdapter.getInstance().ComputeWidth(24);
	}

	public static int getItemFontSize() {
		return ScreenAdapter.getInstance().ComputeWidth(22);
	}

	public static int getGridFontSize() {
		return ScreenAdapter.getInstance().ComputeWidth(20);
	}

	public static int getMagnetFontSize() {
		return ScreenAdapter.getInstance().ComputeWidth(28);
	}

	public static int getEdtFontSize() {
		return ScreenAdapter.getInstance().ComputeWidth(24);
	}

	public static int getDialogContentFontSize() {
		return ScreenAdapter.getInstance().ComputeWidth(24);
	}

	public static int getHighlightButtonFontSize() {
		return ScreenAdapter.getInstance().ComputeWidth(28);
	}

	public static int getGroupFontSize() {
		return ScreenAdapter.getInstance().ComputeWidth(24);
	}

	/**
	 * 友盟在线参数。服务器地址等由OSFlashActivity的在线参数监听写入；
	 * 监听还未返回时，读取友盟缓存的在线参数。
	 */
	public static class OnlineParams {
		/**
		 * These fields stay null until their setter runs, and the getters fall back to the config
		 * params only while the field is null.
		 */
		private static String appServerUrl;
		private static String ssoServerUrl;
		/**
		 * These two have no config-param fallback, so until their setters run getCloseAppRecommend
		 * sees null lists and returns false.
		 */
		private static String closeAppRecommendChannels;
		private static String closeAppRecommendVersions;

		private static String getConfigParams(String key) {
			return MobclickAgent.getConfigParams(appContext, key);
		}

		public static String getAppServerUrl() {
			return appServerUrl != null ? appServerUrl : getConfigParams("AppServerUrl");
		}

		public static void setAppServerUrl(String appServerUrl) {
			OnlineParams.appServerUrl = appServerUrl;
		}

		public static String getSsoServerUrl() {
			return ssoServerUrl != null ? ssoServerUrl : getConfigParams("Ssq_SsoServerUrl");
		}

		public static void setSsoServerUrl(String ssoServerUrl) {
			OnlineParams.ssoServerUrl = ssoServerUrl;
		}

		public static void setCloseAppRecommendChannels(String closeAppRecommendChannels) {
			OnlineParams.closeAppRecommendChannels = closeAppRecommendChannels;
		}

		public static void setCloseAppRecommendVersions(String closeAppRecommendVersions) {
			OnlineParams.closeAppRecommendVersions = closeAppRecommendVersions;
		}

		/**
		 * 当前渠道在关闭渠道列表中，或当前版本在关闭版本列表中（逗号分隔）时，关闭应用推荐
		 */
		public static boolean getCloseAppRecommend() {
			// A match in either list is enough; for example, channels "a, b" with channel "b"
			// gives true whatever the version list holds.
			return inList(closeAppRecommendChannels, getChannel()) || inList(closeAppRecommendVersions, getAppVersionName());
		}

		private static boolean inList(String list, String value) {
			if (list == null || value == null) {
				return false;
			}
			// Items are trimmed but value is not, and the comparison is case-sensitive, so "a, b"
			// matches "b" but not " b" or "B". An empty list string splits into one empty item,
			// which matches only an empty value.
			for (String item : list.split(",")) {
				if (item.trim().equals(value)) {
					return true;
				}
			}
			return false;
		}

		public static String getPromotionUrl() {
			// These getters read the config params on every call and have no stored override.
			return getConfigParams("PromotionUrl");
		}

		public static String getOffcialWeb() {
			return getConfigParams("OffcialWeb");
		}

		public static String getQqappid() {
			return getConfigParams("QQAppId");
		}

		public static String getQqappsecret() {
			return getConfigParams("QQAppSecret");
		}

		public static String getWeixinappid() {
			return getConfigParams("WeixinAppId");
		}

		public static String getWeixinappsecret() {
			return getConfigParams("WeixinAppSecret");
		}
	}
}
