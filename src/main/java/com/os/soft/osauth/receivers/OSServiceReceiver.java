/*
 * Listens for the destroy broadcast that OSAuthService sends from onDestroy. When it arrives, it
 * calls OSAuthManager.startWork to bind that service again.
 */
package com.os.soft.osauth.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.os.soft.osauth.utils.OSAuthManager;

public class OSServiceReceiver extends BroadcastReceiver {

	public static final String Service_Destroy_Action="com.os.soft.osauth.service.destroy";//Service被销毁事件

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Service_Destroy_Action)){
			OSAuthManager.startWork();
		}
	}

}
