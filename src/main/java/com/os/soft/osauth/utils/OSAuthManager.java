/*
 * Gives app code a static view of the logged-in user, preferring the bound OSAuthService and
 * falling back to DataUtils preferences under separate keys. startWork binds the service, and the
 * connection callback stores the AIDL proxy in a static field. Until that happens, or after a
 * RemoteException, each call uses preferences and calls startWork again. setUser and
 * clearAuthorization write local preferences and, when connected, the service as well.
 */
package com.os.soft.osauth.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.pelrimex.common.utils.DataUtils;
import com.os.soft.osauth.context.AppContext;
import com.os.soft.osauth.pojo.User;
import com.os.soft.osauth.services.OSAuthService;
import com.os.soft.osauth.services.OSAuthServiceAIDL;

public class OSAuthManager {

	private static final String Key_UserName="OSAuthManager_UserName";//用户名的key
	private static final String Key_Token="OSAuthManager_Token";//用户Token的key

	/**
	 * Cache of the last known user; fallback paths fill it in place, so earlier values remain when
	 * stored ones are empty.
	 */
	private static User user=new User();//登录用户和相关验证信息

	//region service连接(本地偏好设置作为备份)
	private static OSAuthServiceAIDL outhServiceAIDL;
	/**
	 * The proxy is not cleared on disconnect, so later calls keep using it until a RemoteException
	 * sends them to the fallback path.
	 */
	private static ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			outhServiceAIDL = OSAuthServiceAIDL.Stub.asInterface(service);
		}
	};
	//endregion

	public static void startWork(){
		// The intent carries the service class name as its action and is limited to this app's
		// package; each call binds again with the same connection.
		Intent intent = new Intent(OSAuthService.class.getName());
		intent.setPackage(AppContext.appContext.getPackageName());
		AppContext.appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 获取当前的登录用户
	 * @return
	 */
	public static User getUser(){
		if(outhServiceAIDL != null){
			try {
				user = outhServiceAIDL.getUser();
			} catch (RemoteException e) {
				Log.e(OSAuthManager.class.getName(), "Service服务连接异常，无法从service中获取到数据，此处尝试重启service服务",e);
				// The cached user is updated only when both stored values are non-empty, then a
				// rebind is requested.
				String userName = DataUtils.getPreference(Key_UserName, "");
				String token = DataUtils.getPreference(Key_Token, "");
				if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token)){
					user.setUserName(userName);
					user.setToken(token);
				}
				startWork();
			}
		}else{
			String userName = DataUtils.getPreference(Key_UserName, "");
			String token = DataUtils.getPreference(Key_Token, "");
			if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token)){
				user.setUserName(userName);
				user.setToken(token);
			}
			startWork();
		}
		return user;
	}

	/**
	 * 清除用户信息和认证
	 */
	public static void clearAuthorization(){
		// Cache and preferences are cleared before the remote call, so they stay cleared even if
		// that call throws.
		if(outhServiceAIDL != null){
			try {
				user = new User();
				DataUtils.savePreference(Key_UserName,"");
				DataUtils.savePreference(Key_Token,"");
				outhServiceAIDL.clearAuthorization();
			} catch (RemoteException e) {
				Log.e(OSAuthManager.class.getName(), "Service服务连接异常，无法从service中获取到数据，此处尝试重启service服务",e);
				startWork();
			}
		}else{
			user = new User();
			DataUtils.savePreference(Key_UserName,"");
			DataUtils.savePreference(Key_Token,"");
			startWork();
		}
	}

	/**
	 * 设置或更新登录用户
	 * @param user
	 */
	public static void setUser(User user){
		if(outhServiceAIDL != null){
			try {
				// A null user skips the local write but is still sent to the service, which then
				// drops its in-memory user.
				if(user != null){
					OSAuthManager.user = user;
					DataUtils.savePreference(Key_UserName,user.getUserName());
					DataUtils.savePreference(Key_Token,user.getToken());
				}
				outhServiceAIDL.setUser(user);
			} catch (RemoteException e) {
				Log.e(OSAuthManager.class.getName(), "Service服务连接异常，无法从service中获取到数据，此处尝试重启service服务",e);
				startWork();
			}
		}else{
			if(user != null){
				OSAuthManager.user = user;
				DataUtils.savePreference(Key_UserName,user.getUserName());
				DataUtils.savePreference(Key_Token,user.getToken());
			}
			startWork();
		}
	}

	/**
	 * 获取验证信息是否完整
	 * @return
	 */
	public static boolean isAuthorizationReady(){
		boolean isReady=false;
		if(outhServiceAIDL != null){
			try {
				isReady = outhServiceAIDL.isAuthorizationReady();
			} catch (RemoteException e) {
				Log.e(OSAuthManager.class.getName(), "Service服务连接异常，无法从service中获取到数据，此处尝试重启service服务",e);
				// Here ready means both locally stored values are non-empty; for example a stored
				// name with an empty token gives false.
				String userName = DataUtils.getPreference(Key_UserName, "");
				String token = DataUtils.getPreference(Key_Token, "");
				if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token)){
					user.setUserName(userName);
					user.setToken(token);
					isReady = true;
				}
				startWork();
			}
		}else{
			String userName = DataUtils.getPreference(Key_UserName, "");
			String token = DataUtils.getPreference(Key_Token, "");
			if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token)){
				user.setUserName(userName);
				user.setToken(token);
				isReady = true;
			}
			startWork();
		}
		return isReady;
	}
}
