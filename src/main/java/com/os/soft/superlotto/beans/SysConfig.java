/*
 * A lazily created singleton that loads the draw-notification switch from preferences and writes
 * it back only when it changes.
 */
package com.os.soft.superlotto.beans;

import com.pelrimex.common.utils.DataUtils;

/**
 * 本地保存的配置对象
 */
public class SysConfig {
	private static SysConfig instance = null;
	
	private boolean isDrawnNotifying = true; //是否开奖通知
	
	private SysConfig() {
		isDrawnNotifying = DataUtils.getPreference("settings_notification_enabled", true);
	}
	
	/**
	 * Synchronized so that concurrent first calls create just one instance.
	 */
	public static synchronized SysConfig getInstance() {
		if (instance == null) {
			instance = new SysConfig();
		}
		return instance;
	}

	/**
	 * 是否开奖通知
	 */
	public boolean isDrawnNotifying() {
		return isDrawnNotifying;
	}

	/**
	 * 设置开奖通知
	 * @param latestdata
	 */
	public void setDrawnNotifying(boolean latestdata) {
		// Skips the preference write when the value is unchanged.
		if(isDrawnNotifying != latestdata){
			isDrawnNotifying = latestdata;
			DataUtils.savePreference("settings_notification_enabled", latestdata);
		}
	}
}
