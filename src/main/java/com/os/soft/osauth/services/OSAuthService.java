/*
 * Holds the logged-in user's name and token in a bound service, backed by a private
 * SharedPreferences file. onCreate, onStart and onBind each reload the pair from that file into
 * the user field, but only when both values are non-empty. The MyBinder stub then serves that
 * shared field to clients over the AIDL interface. Its setUser and clearAuthorization methods
 * write through to the file. On destruction the service broadcasts an action that
 * OSServiceReceiver answers by binding it again.
 */
package com.os.soft.osauth.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.osauth.context.AppContext;
import com.os.soft.osauth.pojo.User;
import com.os.soft.osauth.receivers.OSServiceReceiver;

public class OSAuthService extends Service {

	/**
	 * These keys live in the service's own preferences file and differ from the keys OSAuthManager
	 * uses with DataUtils, so the two stores are written separately.
	 */
	private static final String Key_UserName="OSAuthService.userName";//用户名的key
	private static final String Key_Token="OSAuthService.token";//用户Token的key

	/**
	 * Null until both stored values are present or a client calls setUser; shared by the lifecycle
	 * callbacks and every binder method.
	 */
	private User user;//当前登录用户

	/**
	 * One binder instance is kept per service and returned from onBind; its methods read and write
	 * the outer user field directly.
	 */
	private OSAuthServiceAIDL.Stub stub = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		String userName = getPreference(Key_UserName, null);
		String token = getPreference(Key_Token, null);
		Log.d(OSAuthService.class.getName(), "onBind：userName:" + userName);
		// If either value is empty, user keeps whatever it already held, which may be null on
		// first bind.
		if(!AlgorithmicUtils.isEmpty(userName) && !AlgorithmicUtils.isEmpty(token)){
			user = new User();
			user.setUserName(userName);
			user.setToken(token);
		}

		if(stub == null){
			stub = new MyBinder();
		}
		return stub;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		//设置为前台服务
		startForeground(0,new Notification());

		String userName = getPreference(Key_UserName, null);
		String token = getPreference(Key_Token, null);
		Log.d(OSAuthService.class.getName(), "onCreate：userName:" + userName);
		if(!AlgorithmicUtils.isEmpty(userName) && !AlgorithmicUtils.isEmpty(token)){
			user = new User();
			user.setUserName(userName);
			user.setToken(token);
		}
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		//发送广播，以便将此服务重新拉起
		Intent intent = new Intent(OSServiceReceiver.Service_Destroy_Action);
		sendBroadcast(intent);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		String userName = getPreference(Key_UserName, null);
		String token = getPreference(Key_Token, null);
		Log.d(OSAuthService.class.getName(), "onStart：userName:" + userName);
		if(!AlgorithmicUtils.isEmpty(userName) && !AlgorithmicUtils.isEmpty(token)){
			user = new User();
			user.setUserName(userName);
			user.setToken(token);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);//保证service被退出时，可以重启
	}

	/**
	 * Resolves the name against the package of the context held in AppContext, not this service's
	 * own context.
	 */
	public int findResourceId(String strId){
		String currentPackage = AppContext.appContext.getPackageName();
		return AndroidUtils.findResourceId(strId,currentPackage);
	}

	/**
	 * 登录用户是否为空（Service内部使用）
	 * @param user
	 * @return
	 */
	private boolean isUserEmpty(User user){
		boolean isEmpty = false;
		// A user with only one of name or token set still counts as empty, so a half-filled user
		// reads as not logged in.
		if(user == null){
			isEmpty = true;
		}else if(AlgorithmicUtils.isEmpty(user.getUserName()) || AlgorithmicUtils.isEmpty(user.getToken())){
			isEmpty = true;
		}

		return isEmpty;
	}

	//region 操作参数存储(仅限Service使用)
	private SharedPreferences getPreferences() {
		String PREFERENCE_FILE = "OSAuthServicePreferences";
		SharedPreferences pelrimexPreferences = null;
		if (pelrimexPreferences == null) {
			// Returns null when there is no application context; savePreference and getPreference
			// then fail inside their try blocks, log, and fall back.
			if (getApplicationContext() == null) {
				pelrimexPreferences = null;
			} else {
				pelrimexPreferences = getApplicationContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
			}
		}
		return pelrimexPreferences;
	}

	/**
	 * 保存偏好设置（字符型）（仅限Service使用）
	 *
	 * @param preferenceName 偏好设置名
	 * @param preferenceValue 偏好设置值
	 */
	public void savePreference(String preferenceName, String preferenceValue) {
		try {
			// commit writes synchronously, so the value is stored before the binder call returns;
			// on any exception it is only logged and nothing is saved.
			getPreferences().edit().putString(preferenceName, preferenceValue).commit();
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon", "保存偏好设置时出错！", e);
		}
	}

	/**
	 * 获取偏好设置（字符型）（仅限Service使用）
	 *
	 * @param preferenceName 偏好设置名
	 * @param defaultValue 当偏好设置不存在或获取失败时，返回此设置值（此参数可定死为null）
	 * @return
	 */
	public String getPreference(String preferenceName, String defaultValue) {
		try {
			// defaultValue is replaced only when getString succeeds, so a missing key or an
			// exception returns the caller's default, here always null.
			defaultValue = getPreferences().getString(preferenceName, defaultValue);
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon", "获取偏好设置时出错！", e);
		}
		return defaultValue;
	}
	//endregion

	private class MyBinder extends OSAuthServiceAIDL.Stub{

		@Override
		public void setUser(User param) throws RemoteException {
			// A null param clears the in-memory user but leaves the stored name and token, so the
			// next lifecycle callback or getUser reloads them.
			user = param;
			if(user != null){
				savePreference(Key_UserName, param.getUserName());
				savePreference(Key_Token, param.getToken());
				Log.d(OSAuthService.class.getName(), "setUser:" + param.getUserName());
			}
		}

		@Override
		public boolean isAuthorizationReady() throws RemoteException {
			// Checks only the in-memory field and does not consult preferences, unlike getUser.
			return !isUserEmpty(user);
		}

		@Override
		public User getUser() throws RemoteException {
			// An empty field is replaced by a fresh User refilled from preferences; if either
			// stored value is empty the caller gets that blank User rather than null.
			if(isUserEmpty(user)){
				user = new User();
				String userName = getPreference(Key_UserName, null);
				String token = getPreference(Key_Token, null);
				Log.d(OSAuthService.class.getName(), "getUser：userName:" + userName);
				if(!AlgorithmicUtils.isEmpty(token) && !AlgorithmicUtils.isEmpty(userName)){
					user.setUserName(userName);
					user.setToken(token);
				}
			}

			return user;
		}

		@Override
		public void clearAuthorization() throws RemoteException {
			// Empty strings are stored instead of removing the keys, so later loads rely on the
			// isEmpty checks to reject them.
			user = null;
			savePreference(Key_UserName,"");
			savePreference(Key_Token,"");
		}

	}

}
