/*
 * Runs overlay commands for SessionWatchThread: 1 starts the hidden container, 2 removes it, 3
 * shows it and 4 hides it. Other codes are ignored, and exceptions and errors are logged.
 */
package com.qihoo.gamead.adinsert;

import android.os.Handler;
import android.os.Message;

import com.qihoo.gamead.AdLog;

class SessionHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 1:
				InsertAdManager.start(SessionMonitor.context);
				break;
			case 2:
				InsertAdManager.removeView();
				break;
			case 3:
				InsertAdManager.makeVisible();
				break;
			case 4:
				InsertAdManager.makeInvisible();
				break;
			}
		} catch (Exception ex) {
			AdLog.logError("QSuspendSession", ex);
		} catch (Error er) {
			AdLog.logError("QSuspendSession", er);
		}
	}
}
