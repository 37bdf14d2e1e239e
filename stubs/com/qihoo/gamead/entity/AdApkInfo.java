// Stand-in for the Qihoo (360) game-ad SDK's AdApkInfo: an advertised app, read from a JSON object whose
// keys are the names of its getters.
package com.qihoo.gamead.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class AdApkInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String appName;
	private String lightAppUrl;
	private String packageName;
	private String title;
	private String downloadUrl;
	private String filePath;
	private int versionCode;

	/**
	 * @return the info, or null when content is not a JSON object
	 */
	public static AdApkInfo parse(String content) {
		try {
			JSONObject json = new JSONObject(content);
			AdApkInfo info = new AdApkInfo();
			info.appName = json.optString("appName");
			info.lightAppUrl = json.optString("lightAppUrl");
			info.packageName = json.optString("packageName");
			info.title = json.optString("title");
			info.downloadUrl = json.optString("downloadUrl");
			info.filePath = json.optString("filePath");
			info.versionCode = json.optInt("versionCode");
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getAppName() {
		return appName;
	}

	public String getLightAppUrl() {
		return lightAppUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getTitle() {
		return title;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
