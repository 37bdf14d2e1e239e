package com.pelrimex.common.feature;

import android.os.Bundle;
import android.os.SystemClock;

import com.pelrimex.common.activities.AbstractBaseActivity;

/**
 * Keeps the splash page on screen for a minimum time, counted from the activity's creation.
 */
public class FlashFeature extends Feature {

	private float minDisplayTime = 0f;
	private long startTime = 0L;

	public FlashFeature(AbstractBaseActivity act) {
		super(act);
	}

	@Override
	public int getFeatureType() {
		return FeatureType.FlashFeature;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Time is counted from here. Before onCreate, startTime is 0 and the minimum counts as
		// passed.
		startTime = SystemClock.uptimeMillis();
	}

	/**
	 * @param seconds 最短显示时间（秒）
	 */
	public void setMinDisplayTime(float seconds) {
		this.minDisplayTime = seconds;
	}

	public boolean isMinDisplayTimeElapsed() {
		// Example: 1.5 seconds gives 1500 ms. The default of 0 passes at once. uptimeMillis does
		// not count deep sleep.
		return SystemClock.uptimeMillis() - startTime >= (long) (minDisplayTime * 1000);
	}
}
