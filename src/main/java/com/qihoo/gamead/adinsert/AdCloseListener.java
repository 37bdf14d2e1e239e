/*
 * Handles the close button: it removes the overlay container, notifies the listener, stops any GIF
 * playback and records a close event.
 */
package com.qihoo.gamead.adinsert;

import android.view.View;

import com.qihoo.gamead.AdTracker;

class AdCloseListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		InsertAdManager.removeView();
		if(InsertAdManager.listener != null)
			InsertAdManager.listener.closeAd();
		InsertAdManager.releaseView();
		
		AdTracker.trackEvent(InsertAdManager.context, "360ad_insert_close", null);
	}
	
}
