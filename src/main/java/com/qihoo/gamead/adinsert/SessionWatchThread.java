/*
 * Polls forever, one second per tick, and turns foreground and network changes into handler
 * messages.
 */
package com.qihoo.gamead.adinsert;

import com.qihoo.gamead.AdLog;
import com.qihoo.gamead.NetUtils;

class SessionWatchThread extends Thread {
	private final String targetPackage;

	SessionWatchThread(String target) {
		super();
		this.targetPackage = target;
	}

	@Override
	public void run() {
		// While the host package is on top, it sends 1 once and sends 3 or 4 when the network
		// changes, so the ad shows only while online. When another package is on top, it sends 2
		// once and clears both flags, so a return to the foreground repeats this sequence.
		for (;;) {
			try {
				// An interrupt lands in the catch below, so the loop continues after it.
				sleep(1000L);
				SessionMonitor.refreshTopActivity();

				if (targetPackage.equals(SessionMonitor.topPackage)) {
					if (!SessionMonitor.launched) {
						SessionMonitor.launched = true;
						SessionMonitor.handler.sendEmptyMessage(1);
					}

					if (NetUtils.isNetworkAvailable(SessionMonitor.context)) {
						if (!SessionMonitor.adShown) {
							SessionMonitor.adShown = true;
							SessionMonitor.handler.sendEmptyMessage(3);
						}
					} else {
						if (SessionMonitor.adShown) {
							SessionMonitor.adShown = false;
							SessionMonitor.handler.sendEmptyMessage(4);
						}
					}
				} else {
					if (SessionMonitor.launched) {
						SessionMonitor.launched = false;
						SessionMonitor.adShown = false;
						SessionMonitor.handler.sendEmptyMessage(2);
					}
				}
			} catch (Exception e) {
				AdLog.logError("QSuspendSession", e);
			}
		}
	}
}
