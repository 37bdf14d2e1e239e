/*
 * Handles a tap on the insert ad. It notifies the listener, takes the overlay down, records a
 * click event and then acts on the ad's action string: "wall" opens a popup or the light-app
 * activity, "web" opens the action URL, and "download" asks before starting a download. Without
 * network, nothing past the tracking step runs.
 */
package com.qihoo.gamead.adinsert;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.qihoo.gamead.AdDebug;
import com.qihoo.gamead.AdTracker;
import com.qihoo.gamead.NetUtils;
import com.qihoo.gamead.activity.LightAppActivity;
import com.qihoo.gamead.download.DownloadManager;
import com.qihoo.gamead.entity.AdApkInfo;

import java.util.HashMap;

class AdClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		if(InsertAdManager.listener != null)
			InsertAdManager.listener.clickAd();
		// The overlay is dismissed before the null check on adInfo, so a tap always closes the ad
		// even when there is no ad data to act on.
		InsertAdManager.windowManager.removeView(InsertAdManager.container);
		InsertAdManager.releaseView();

		HashMap<String, String> kv = new HashMap<String, String>();
		if (InsertAdManager.adInfo == null)
			return;
		
		kv.put("adid", String.valueOf(InsertAdManager.adInfo.getAd_content_id()));
		AdTracker.trackEvent(InsertAdManager.context, "360ad_insert_click", kv);

		String action = InsertAdManager.adInfo.getAction();
		if (NetUtils.isNetworkAvailable(InsertAdManager.context)) {
			if (action.equals("wall")) {
				// tryOpenPopup starts LightAppActivity with saved popup data when it can;
				// otherwise the activity is started here with no extras.
				if (!InsertAdManager.tryOpenPopup(InsertAdManager.context)) {
					Intent intent = new Intent(InsertAdManager.context,
							LightAppActivity.class);
					// NEW_TASK lets the start work from a context that is not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					InsertAdManager.context.startActivity(intent);
				}
			} else if (action.equals("web")) {
				try {
					Intent intent = new Intent();
					intent.setData(Uri.parse(InsertAdManager.adInfo.getAction_url()));
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					InsertAdManager.context.startActivity(intent);
				} catch (Exception e) {
					Log.d("yhh", "open web error " + e);
				}

			} else if (action.equals("download")) {
				if(AdDebug.enabled)
					Log.d("yhh", "insert down load start");
				DownloadManager.getInstance().init(InsertAdManager.context);
				final AdApkInfo apkInfo = InsertAdManager.adInfo.getmApkInfo();
				AlertDialog.Builder builder = new AlertDialog.Builder(InsertAdManager.context);
				builder.setTitle("下载提示");
				builder.setMessage("是否下载" + apkInfo.getAppName() + "?");
				// Confirm starts the download with source value 11; cancel only closes the dialog.
				builder.setPositiveButton("确定", new DownloadConfirmListener(this, apkInfo));
				builder.setNegativeButton("取消", new DownloadCancelListener(this));
				builder.create().show();
			}
		}
	}
}
