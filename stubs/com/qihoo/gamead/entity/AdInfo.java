// Stand-in for the Qihoo (360) game-ad SDK's AdInfo: the insert ad as the SDK's server would describe it.
package com.qihoo.gamead.entity;

public class AdInfo {
	private final int ad_content_id;
	/** "wall", "web" or "download" */
	private final String action;
	private final String action_url;
	private final int img_width;
	private final int img_height;
	private final AdApkInfo mApkInfo;

	public AdInfo(int adContentId, String action, String actionUrl, int imgWidth, int imgHeight,
			AdApkInfo apkInfo) {
		this.ad_content_id = adContentId;
		this.action = action;
		this.action_url = actionUrl;
		this.img_width = imgWidth;
		this.img_height = imgHeight;
		this.mApkInfo = apkInfo;
	}

	public int getAd_content_id() {
		return ad_content_id;
	}

	public String getAction() {
		return action;
	}

	public String getAction_url() {
		return action_url;
	}

	public int getImg_width() {
		return img_width;
	}

	public int getImg_height() {
		return img_height;
	}

	public AdApkInfo getmApkInfo() {
		return mApkInfo;
	}
}
