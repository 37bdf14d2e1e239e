// Stand-in for the Qihoo (360) game-ad SDK's DownloadService: a download is recorded in the log, not fetched.
package com.qihoo.gamead.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.qihoo.gamead.entity.AdApkInfo;

public class DownloadService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AdApkInfo info = (AdApkInfo) intent.getSerializableExtra("appInfo");
		Log.i("DownloadService", "download recorded, not fetched: " + info.getAppName() + " "
				+ info.getDownloadUrl() + " op=" + intent.getIntExtra("op", 0));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
