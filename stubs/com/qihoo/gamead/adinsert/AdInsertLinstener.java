// Stand-in for the Qihoo (360) game-ad SDK's AdInsertLinstener (sic), the listener of the insert ad.
package com.qihoo.gamead.adinsert;

public interface AdInsertLinstener {
	void clickAd();

	void closeAd();
}
