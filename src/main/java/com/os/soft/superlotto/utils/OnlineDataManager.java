/*
 * A front for server calls that first checks AppContext.isNetworkOk. Period info, bought-plan
 * statistics and chart URLs are cached in static fields behind synchronized getters. These getters
 * fetch again only when refresh is true and the network is up; otherwise callers get the last
 * fetched value, which is null before any fetch. Offline, the string getters return an empty
 * string and the reporting and account calls skip the request, so no listener is called. Several
 * account calls go straight to the auth server proxy without the check.
 */
package com.os.soft.superlotto.utils;

import com.android.volley.Response;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.osauth.context.Enums;
import com.os.soft.osauth.pojo.User;
import com.os.soft.superlotto.beans.BoughtPlan;
import com.os.soft.superlotto.beans.LuckyConfig;
import com.os.soft.superlotto.beans.PeriodInfo;
import com.os.soft.superlotto.beans.PlanStatistics;
import com.os.soft.superlotto.context.AppContext;

import java.util.HashMap;
import java.util.List;

public class OnlineDataManager {

	/**
	 * These caches are shared app-wide and written only inside the synchronized getters.
	 */
	private static List<PlanStatistics> boughtStatistics = null;

	private static PeriodInfo periodInfo = null;

	private static String[] lotteryChartsUrl = null;

	/**
	 * A refresh replaces the cached value with whatever ServerProxy returns. synchronized keeps
	 * two callers from refreshing at once.
	 */
	public static synchronized PeriodInfo getCurrentPeriodInfo(boolean refresh) {
		if (refresh && AppContext.isNetworkOk()) {
			periodInfo = ServerProxy.getPeriodInfo("dlt");
		}
		return periodInfo;
	}

	public static synchronized List<PlanStatistics> getCloudBoughtStatistics(
			boolean refresh) {
		if (refresh && AppContext.isNetworkOk()) {
			boughtStatistics = ServerProxy.getCloudBoughtStatistics();
		}
		return boughtStatistics;
	}

	/**
	 * Same refresh rule as getCurrentPeriodInfo.
	 */
	public static synchronized String[] getLotteryChartsUrl(boolean refresh) {
		if (refresh && AppContext.isNetworkOk()) {
			lotteryChartsUrl = ServerProxy.getLotteryChartsUrl();
		}
		return lotteryChartsUrl;
	}

	/**
	 * An empty string here means the network was unavailable, and it is returned without
	 * contacting the server.
	 */
	public static String getLaterHistories(int periodNow) {
		if (!AppContext.isNetworkOk()) {
			return "";
		}
		return ServerProxy.getLaterHistories(periodNow);
	}

	public static String getHistorieByPeriods(String periods) {
		if (!AppContext.isNetworkOk()) {
			return "";
		}
		return ServerProxy.getHistorieByPeriods(periods);
	}

	public static String getUpdateNews(String version) {
		if (!AppContext.isNetworkOk()) {
			return "";
		}
		return ServerProxy.getUpdateNews(version);
	}

	public static String getHistoryChange() {
		if (!AppContext.isNetworkOk()) {
			return "";
		}
		return ServerProxy.getHistoryChange();
	}

	public static void retriveForecastParams(
			final OnCompleteListener listener) {
		// Offline, the listener is never called, so callers must not rely on it for cleanup.
		if (AppContext.isNetworkOk()) {
			ServerProxy.retriveForecastParams(listener);
		}
	}

	public static void reportLuckyConfig(LuckyConfig config) {
		if (AppContext.isNetworkOk()) {
			ServerProxy.reportLuckyConfig(config);
		}
	}

	public static void reportBoughtPlans(List<BoughtPlan> plans) {
		if (AppContext.isNetworkOk()) {
			ServerProxy.reportBoughtPlans(plans);
		}
	}

	/** 用户登录 **/
	public static void login(User user,
			Response.Listener<OSResponse<User>> listener,
			com.android.volley.Response.ErrorListener... errorListeners) {
		// Offline, login does nothing and neither listener fires.
		if (AppContext.isNetworkOk()) {
			com.os.soft.osauth.utils.ServerProxy.login(user, listener,
					errorListeners);
		}
	}

	/** 用户注册 **/
	public static void register(User user,
			Response.Listener<OSResponse<User>> listener,
			com.android.volley.Response.ErrorListener... errorListeners) {
		if (AppContext.isNetworkOk()) {
			// Sets channel, registration source 4 and theme "app" on the caller's User before
			// sending, so the passed object is changed.
			user.setChannel(AppContext.getChannel());
			user.setRegistSource(4);
			user.setTheme("app");
			com.os.soft.osauth.utils.ServerProxy.registerUser(user, listener,
					errorListeners);
		}
	}

	/** 获取验证码 **/
	public static void getVerifyCode(String cellphone, Enums.CellphoneVerifyType type,
			com.android.volley.Response.Listener<OSResponse<String>> listener,
			com.android.volley.Response.ErrorListener... errorListeners) {
		if (AppContext.isNetworkOk()) {
			com.os.soft.osauth.utils.ServerProxy.getVerifyCode(cellphone, type,
					listener, errorListeners);
		}
	}

	/** 设置新密码 **/
	public static void setPassword(String newPassword,
			com.android.volley.Response.Listener<OSResponse<String>> listener,
			com.android.volley.Response.ErrorListener... errorListeners) {
		// No network check here: the request is always handed to the auth server proxy.
		com.os.soft.osauth.utils.ServerProxy.setPassword(newPassword, listener,
				errorListeners);
	}

	/** 修改密码 **/
	public static void modifyPassword(String oldPassword, String newPassword,
			String confirmedPassword,
			com.android.volley.Response.Listener<OSResponse<String>> listener,
			com.android.volley.Response.ErrorListener... errorListeners) {
		com.os.soft.osauth.utils.ServerProxy.modifyPassword(oldPassword,
				newPassword, listener, errorListeners);
	}

	/** 获取验证码（带token） **/
	public static void getVerifyCodeAuthorized(
			String cellphoneOrToken,
			com.android.volley.Response.Listener<OSResponse<String>> listener,
			com.android.volley.Response.ErrorListener... errorListeners) {
		if (AppContext.isNetworkOk()) {
			com.os.soft.osauth.utils.ServerProxy.getVerifyCodeAuthorized(
					cellphoneOrToken, listener, errorListeners);
		}
	}
	
	/**设置昵称**/
	public static void setNickName(String newNickName,
			com.android.volley.Response.Listener<OSResponse<String>> listener,
			com.android.volley.Response.ErrorListener  ... errorListener) {
		com.os.soft.osauth.utils.ServerProxy.setNickName(newNickName, listener, errorListener);
	}
	
	/**绑定手机 **/
	public static void bindCellphone(String cellphone,String verifyCode,
			com.android.volley.Response.Listener<OSResponse<String>> listener,
			com.android.volley.Response.ErrorListener  ... errorListener) {
		com.os.soft.osauth.utils.ServerProxy.bindCellphone(cellphone, verifyCode, listener, errorListener);
	}
	
	/** 获取用户信息 **/
	public static void getUserBaseInfo(
			com.android.volley.Response.Listener<OSResponse<User>> listener,
			com.android.volley.Response.ErrorListener... errorListeners) {
		// User info comes from this app's own ServerProxy rather than the auth library's.
		com.os.soft.superlotto.utils.ServerProxy.getUserInfo(listener, errorListeners);
	}
	
	/**第三方登陆**/
	public static void thirdPartyLogin(
			String thirdPartyUserId, int type,  String clientId, String accessToken,
			String tokenExpiresIn, String thirdPartyName,
			com.android.volley.Response.Listener<OSResponse<User>> listener,
			com.android.volley.Response.ErrorListener... errorListeners) {
		// The channel, "app" and 4 match the values register sets on a new user; the other fixed
		// arguments are passed as they stand.
		com.os.soft.osauth.utils.ServerProxy.thirdPartyLogin(thirdPartyUserId, type,
				AppContext.getChannel(), "app", 4, clientId, "2",accessToken,
				tokenExpiresIn, thirdPartyName,listener,errorListeners);
	}
	
	/**绑定第三方**/
	public static void bindThirdParty(String thirdPartyUserId,
			int thirdPartyType, String accessToken, String tokenExpiresIn,
			com.android.volley.Response.Listener<OSResponse<String>> listener,
			com.android.volley.Response.ErrorListener... errorListeners) {
		// Passes the same fixed "2" argument as thirdPartyLogin, placed after the type.
		com.os.soft.osauth.utils.ServerProxy.bindThirdParty(thirdPartyUserId, thirdPartyType, "2", 
				accessToken, tokenExpiresIn, listener, errorListeners);
	}
	
	public static void GetPromotionInfoByAuth(
			com.android.volley.Response.Listener<OSResponse<HashMap>> listener,
			com.android.volley.Response.ErrorListener  ... errorListeners) {
		// Both promotion calls go to this app's ServerProxy and differ only in the proxy method
		// called.
		com.os.soft.superlotto.utils.ServerProxy.GetPromotionInfoByAuth( listener,
				errorListeners);
	}
	
	public static void GetPromotionInfo(
			com.android.volley.Response.Listener<OSResponse<HashMap>> listener,
			com.android.volley.Response.ErrorListener  ... errorListeners) {
		com.os.soft.superlotto.utils.ServerProxy.GetPromotionInfo( listener,
				errorListeners);
	}
	

}
