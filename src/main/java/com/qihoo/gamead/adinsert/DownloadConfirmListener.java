/*
 * Positive-button handler for the download prompt. It passes the captured APK info to
 * InsertAdManager.startDownload with source value 11, which the download service receives as its
 * "op" extra.
 */
package com.qihoo.gamead.adinsert;

import android.content.DialogInterface;

import com.qihoo.gamead.entity.AdApkInfo;

class DownloadConfirmListener implements DialogInterface.OnClickListener {

	final AdClickListener outer;
	private final AdApkInfo apkInfo;

	DownloadConfirmListener(AdClickListener adClickListener, final AdApkInfo apkInfo) {
		this.outer = adClickListener;
		this.apkInfo = apkInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		InsertAdManager.startDownload(apkInfo,
				11);
	}
}
