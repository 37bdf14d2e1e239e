/*
 * Negative-button handler for the download prompt. It ignores the click, so the dialog's own
 * dismissal is the only effect.
 */
package com.qihoo.gamead.adinsert;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {
	final AdClickListener outer;

	DownloadCancelListener(AdClickListener adClickListener) {
		this.outer = adClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
