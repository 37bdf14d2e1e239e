/*
 * Scales sizes given for a 480x800 design to the device's pixels. The metrics are read once, from
 * the first context passed to getInstance(Context). Later contexts and later changes to the
 * display metrics do not update the cached width and height.
 */
package com.pelrimex.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.pelrimex.common.context.AppContext;

/**
 * 屏幕适配：按480x800的设计尺寸换算成设备上的像素。
 */
public class ScreenAdapter {

	private static final float Design_Width = 480f;
	private static final float Design_Height = 800f;

	private static ScreenAdapter instance = null;

	private int deviceWidth;
	private int deviceHeight;

	private ScreenAdapter(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		deviceWidth = metrics.widthPixels;
		deviceHeight = metrics.heightPixels;
	}

	public static synchronized ScreenAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenAdapter(context);
		}
		return instance;
	}

	/**
	 * Before getInstance(Context) has run, the metrics come from AppContext.activeContext.
	 */
	public static ScreenAdapter getInstance() {
		return getInstance(AppContext.activeContext);
	}

	public int ComputeWidth(int designPx) {
		// Example: on a 720-pixel-wide screen, 100 design px gives 100 * 720 / 480 = 150.0,
		// rounded to 150.
		return Math.round(designPx * deviceWidth / Design_Width);
	}

	public int ComputeHeight(int designPx) {
		// Example: on a 1280-pixel-high screen, 400 design px gives 400 * 1280 / 800 = 640.
		return Math.round(designPx * deviceHeight / Design_Height);
	}

	public Float computeFontSize(int designPx) {
		// Font sizes scale by width only and are not rounded.
		return designPx * deviceWidth / Design_Width;
	}

	public int getDeviceWidth() {
		return deviceWidth;
	}

	public int getDeviceHeight() {
		return deviceHeight;
	}
}
