// Stand-in for the Qihoo (360) game-ad SDK's DownloadManager: nothing is fetched, so there is nothing to set up.
package com.qihoo.gamead.download;

import android.content.Context;

public class DownloadManager {
	private static final DownloadManager instance = new DownloadManager();

	public static DownloadManager getInstance() {
		return instance;
	}

	public void init(Context ctx) {
	}
}
