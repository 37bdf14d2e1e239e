/*
 * Shows a promotion or award web page in a WebView and gives that page a JavaScript bridge to sign
 * the user in, open follow-up pages, share, or close the screen. onCreate reads the URL from the
 * launching Intent's extras, preferring an AwardInfo that has an award over a PromotionInfo the
 * user has not joined. If neither yields a URL, it does nothing more. populateData configures the
 * WebView, writes token and clientType cookies for the promotion domain when authorization is
 * ready, and loads the page. isTrustedPage compares currentPageUrl, updated on every page start,
 * with the domain of the starting url; it gates the sign-in and page-opening bridge calls.
 */
package com.os.soft.superlotto.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.DataUtils;
import com.os.soft.osauth.pojo.User;
import com.os.soft.osauth.utils.OSAuthManager;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.AwardInfo;
import com.os.soft.superlotto.beans.PromotionInfo;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.OSWebViewClient;
import com.os.soft.superlotto.utils.ShareUtils;
import com.os.soft.superlotto.utils.WebViewUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ContentPromotionWebViewActivity extends Activity {

	/**
	 * Null until findViews runs, so populateData may only be called after it.
	 */
	private WebView webView = null;
	private String url;
	/**
	 * Written on the UI thread by populateData and onPageStarted and read by bridge methods, which
	 * WebView calls on its own background thread; volatile makes the latest write visible to them.
	 */
	private volatile String currentPageUrl;
	Map<String, String> map = new HashMap<String, String>();
	public static final String Promotion_Preference = "promotion_preference";
	/**
	 * Bundle keys that onCreate reads for the Serializable PromotionInfo and AwardInfo extras.
	 */
	public static final String PromotionInfo_Key = "PromotionInfo";
	public static final String AwardInfo_Key = "AwardInfo";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Pairs with the dialog_exit animation played in onBackPressed.
		overridePendingTransition(R.anim.dialog_enter, R.anim.out_stay);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lt_page_promotion_webview);
		Bundle bundle = this.getIntent().getExtras();
		
		if (bundle != null) {
			PromotionInfo promotionInfo = (PromotionInfo) bundle.getSerializable(PromotionInfo_Key);
			AwardInfo awardInfo = (AwardInfo) bundle.getSerializable(AwardInfo_Key);
			// The award URL wins whenever the award exists, even if the promotion is also
			// unjoined; with haveAward false and alreadyJoined false, the promotion URL is loaded
			// instead.
			if (awardInfo != null && awardInfo.getHaveAward()) {
				url = awardInfo.getUrl();
			} else if (promotionInfo != null && !promotionInfo.getAlreadyJoined()) {
				url = promotionInfo.getUrl();
			}
			// Without a URL neither findViews nor populateData runs, so webView stays null and
			// nothing is loaded.
			if (!TextUtils.isEmpty(url)) {
				findViews();
				populateData(url);
			}
		}
	}

	public void populateData(String url) {
		// The WebView starts hidden with a fully transparent background; this class never sets it
		// back to VISIBLE.
		webView.setVisibility(View.GONE);
		webView.setBackgroundColor(0);
		webView.getBackground().setAlpha(0);
		webView.getSettings().setDomStorageEnabled(true);
		// 8 * 1024 * 1024 = 8,388,608 bytes of app cache.
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		webView.getSettings().setSavePassword(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Records each navigated URL before the base client runs, so isTrustedPage judges the page
		// actually being shown.
		webView.setWebViewClient(new OSWebViewClient(this, webView, null) {
			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				currentPageUrl = pageUrl;
				super.onPageStarted(view, pageUrl, favicon);
			}
		});
		// The bridge is reachable from any page loaded here, so the sign-in and navigation methods
		// check isTrustedPage themselves.
		webView.addJavascriptInterface(new JsLocalObject(), getString(R.string.js_init_auth_external));
		// 授权
		if (OSAuthManager.isAuthorizationReady()) {
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			// The cookies' Max-Age of 604800 seconds is 7 × 24 × 3600, the same seven days added
			// to this calendar.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, 7);
			// Both cookies use the domain of AppContext.OnlineParams' promotion URL, not the
			// loaded url's, and are stored under that same domain.
			String tokenCookie = "token=" + OSAuthManager.getUser().getToken() + ";domain=" + WebViewUtil.getDomainByUrl(AppContext.OnlineParams.getPromotionUrl()) + ";expiry" + calendar.getTime().toGMTString() + ";Max-Age=604800;path=/";
			cookieManager.setCookie(WebViewUtil.getDomainByUrl(AppContext.OnlineParams.getPromotionUrl()), tokenCookie);
			String clientTypeCookie = "clientType=1;domain=" + WebViewUtil.getDomainByUrl(AppContext.OnlineParams.getPromotionUrl()) + ";expiry" + calendar.getTime().toGMTString() + ";Max-Age=604800;path=/";
			cookieManager.setCookie(WebViewUtil.getDomainByUrl(AppContext.OnlineParams.getPromotionUrl()), clientTypeCookie);
			// Flushes the new cookies before loadUrl below.
			CookieSyncManager.getInstance().sync();
		}
		// Set before loading, so a bridge call that arrives before the first onPageStarted still
		// compares against the starting page.
		currentPageUrl = url;
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		overridePendingTransition(R.anim.out_stay, R.anim.dialog_exit);
		this.finish();
		super.onBackPressed();
	}

	private void findViews() {
		webView = (WebView) findViewById(R.id.page_promotion_webview);
	}

	/**
	 * True only when the current page's domain matches the starting url's, ignoring case; a page
	 * on the same domain with a different path passes, and a link to another domain fails. A null
	 * URL or a null domain gives false.
	 */
	private boolean isTrustedPage() {
		String pageUrl = currentPageUrl;
		if (pageUrl == null || url == null) {
			return false;
		}
		String host = WebViewUtil.getDomainByUrl(pageUrl);
		return host != null && host.equalsIgnoreCase(WebViewUtil.getDomainByUrl(url));
	}

	private class JsLocalObject {
		
		@JavascriptInterface
		public void synchronousAuth(String userName, String authCode) {
			// The page-supplied name and code replace the signed-in user only from a trusted page
			// and only when both are non-empty; other calls are ignored.
			if (isTrustedPage() && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(authCode)) {
				User mUser = new User();
				mUser.setToken(authCode);
				mUser.setUserName(userName);
				OSAuthManager.setUser(mUser);
			}
		};
		
		@JavascriptInterface
		public int getClientType() {
			// The same clientType value 1 that populateData writes into the cookie.
			return 1;
		}
		
		@JavascriptInterface
		public void finishPage() {
			// Bridge calls arrive off the UI thread, so closing is posted to it.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					onBackPressed();
				}
			});
		}
		@JavascriptInterface
		public void participate(String url) {
			openUrl(url);
		}
		@JavascriptInterface
		public void checkAward(String url) {
			openUrl(url);
		}
		@JavascriptInterface
		public void doNotDisturb(final String promotionId) {
			// Passes the promotion id to DataUtils.savePreference under Promotion_Preference, then
			// closes the screen like finishPage.
			DataUtils.savePreference(Promotion_Preference, promotionId);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					onBackPressed();
				}
			});
		}
		@JavascriptInterface
		public void share(final String title, final String description, final String url, final String photo){
			// The page's values go unchanged to ShareUtils.doShare on the UI thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ShareUtils.doShare(ContentPromotionWebViewActivity.this, title, description, url, photo);
				}
			});
		}
		/**
		 * 网页跳转
		 * @param url
		 */
		private void openUrl(String url) {
			// A trusted page opens the given URL in ContentWebViewActivity with a visible
			// promotion title and a close-style left button, then this screen finishes; untrusted
			// calls do nothing.
			if (!isTrustedPage()) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putBoolean("displayTitle", true);
			bundle.putBoolean("leftButtonClose", true);
			bundle.putString("title", ContentPromotionWebViewActivity.this.getResources().getString(R.string.promotion));
			bundle.putString("url", url);
			ActivityUtils.changeActivity(ContentPromotionWebViewActivity.this, ContentWebViewActivity.class, bundle, new int[]{});
			ContentPromotionWebViewActivity.this.finish();
		}
	}
}
