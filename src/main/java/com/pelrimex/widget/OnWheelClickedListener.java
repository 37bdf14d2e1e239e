/*
 * Callback for a click on the wheel item at itemIndex.
 */
package com.pelrimex.widget;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
