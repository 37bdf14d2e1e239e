/*
 * Keeps the signed-in user in a static field backed by a serialized copy in preferences. It also
 * holds a cached avatar bitmap and a user id stored under its own preference key. Setting or
 * updating the user writes both memory and preferences, and clearing empties both and drops the
 * bitmap. The listener-based getUserBaseInfo fetches the user online when the network is up and
 * stores a successful result. On a relogin code it clears authorization. On a network error or
 * when offline, it falls back to the stored copy, wrapped as a success response.
 */
package com.os.soft.superlotto.bo;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.DataUtils;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.http.context.Enums;
import com.os.soft.osauth.pojo.User;
import com.os.soft.osauth.utils.OSAuthManager;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.OnlineDataManager;

/**
 * 用户登录信息管理
 * 
 */
public class UserBaseInfoBean {

	private static final String User_Preference = "user_preference";
	private static final String Umeng_Logined_UserId = "umeng_logined_userId"; // 友盟登录所用的UserId

	/**
	 * This static state is shared by all callers. While it is null, getUserBaseInfo() reads the
	 * stored copy on each call without caching it here.
	 */
	private static User userBaseInfo = null;
	private static Bitmap userImage = null;

	public static boolean displayPoint() {
		// Returns false when no user is held in memory, even if one is stored. Otherwise it
		// returns true when the user is unverified or has an empty password.
		return userBaseInfo == null ? false : !userBaseInfo.getVerified() || AlgorithmicUtils.isEmpty(userBaseInfo.getPassword());
	}
	
	public static void setUserImageBitmap(Bitmap bitmap) {
		userImage = bitmap;
	}
	
	public static Bitmap getUserImageBitmap() {
		return userImage;
	}
	
	private static void setUserBaseInfo(User user) {
		userBaseInfo = user;
		savePreferenceUser(user);
	}
	
	public static void updateUserBaseInfo(User user) {
		userBaseInfo = user;
		savePreferenceUser(user);
	}
	
	private static void savePreferenceUser(User user) {
		DataUtils.saveSerializable(User_Preference, user);
	}
	
	private static User getPreferenceUser() {
		return (User) DataUtils.getSerializable(User_Preference);
	}
	
	public static User getUserBaseInfo() {
		return userBaseInfo == null ? getPreferenceUser() : userBaseInfo;
	}
	
	public static void CleanUserBaseInfo() {
		userBaseInfo = null;
		userImage = null;
		// Saves null under the user key so that the stored copy is replaced as well.
		DataUtils.saveSerializable(User_Preference, null);
	}
	
	//保存登录用友盟以后获得的UserId
	public static void saveUmengLoginedUserId(String userId) {
		DataUtils.savePreference(Umeng_Logined_UserId, userId);
	}
	
	public static String getUmengLoginedUserId() {
		// Returns an empty string when no id has been saved, or after cleanUmengLoginedUserId.
		return DataUtils.getPreference(Umeng_Logined_UserId, "");
	}

	public static void cleanUmengLoginedUserId() {
		DataUtils.savePreference(Umeng_Logined_UserId, "");
	}
	
	/**
	 * 网络情况下，则获取用户信息；否则从本地获取
	 * 
	 * @param listener
	 * @param context
	 */
	public static void getUserBaseInfo(Response.Listener<OSResponse<User>> listener, Context context) {
		if (AppContext.isNetworkOk()) {
			OnlineDataManager.getUserBaseInfo(new Response.Listener<OSResponse<User>>() {

				@Override
				public void onResponse(OSResponse<User> result) {
					// Only the Success and Relogin codes reach the listener; any other code ends
					// without a callback.
					if (result.getCode() == Enums.ResultCodes.Success) {
						if (result.getCode() != null) {
							UserBaseInfoBean.setUserBaseInfo(result.getObj());
						}
						if (listener != null) {
							listener.onResponse(result);
						}
					} else if (result.getCode() == Enums.ResultCodes.Relogin) {
						// Relogin clears the stored authorization but keeps the cached user, then
						// passes the response on.
						OSAuthManager.clearAuthorization();
						if (listener != null) {
							listener.onResponse(result);
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error reaches the listener as a Success response carrying the
					// stored user, the same shape as a successful fetch.
					if (listener != null) {
						OSResponse<User> result = new OSResponse<User>();
						result.setCode(Enums.ResultCodes.Success);
						result.setObj(getPreferenceUser());
						listener.onResponse(result);
					}
				}
			});
		} else {
			// 本地获取
			if (listener != null) {
				// When offline, the stored user comes back as a Success response with no network
				// call.
				OSResponse<User> result = new OSResponse<User>();
				result.setCode(Enums.ResultCodes.Success);
				result.setObj(getPreferenceUser());
				listener.onResponse(result);
			}
		}
	}

}
