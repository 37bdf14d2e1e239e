/*
 * Callbacks marking the start and the end of a wheel scroll.
 */
package com.pelrimex.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
