/*
 * Opens the URL passed in the intent extras in a WebView, with optional zoom, a title and a close
 * button. onCreate reads the extras and, only when a URL is present, finds the views, styles the
 * progress bar and calls populateData. populateData configures the WebView and hands it and the
 * progress bar to OSWebViewClient. It also exposes JsLocalObject to page scripts, writes auth
 * cookies for the promotion domain when a user is authorized, and then loads the URL. Page scripts
 * can in turn update the signed-in user, close the screen, show toasts or share. onDestroy hides
 * the WebView, destroys it later and nulls the field, which the other callbacks check.
 */
package com.os.soft.superlotto.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.osauth.pojo.User;
import com.os.soft.osauth.utils.OSAuthManager;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.OSWebViewClient;
import com.os.soft.superlotto.utils.ShareUtils;
import com.os.soft.superlotto.utils.WebViewUtil;

import java.lang.reflect.Field;
import java.util.Calendar;

public class ContentWebViewActivity extends OSContentBaseActivity<Void, Void> {
	/**
	 * These are the extra keys read by this activity: the title text, the URL to load, whether the
	 * left button closes the screen, whether zoom is enabled, and the value scripts get from
	 * displayTitle().
	 */
	public static final String Data_Key_Title = "title";
	public static final String Data_Key_Url = "url";
	public static final String Data_Key_Left_Title_Button_Close = "leftButtonClose";
	public static final String Data_Key_SupportZoom = "supportZoom";
	public static final String Data_Key_Display_Title = "displayTitle";

	private WebView webView = null;
	private ProgressBar progressBar = null;
	/**
	 * Used only to post the delayed WebView destruction in onDestroy.
	 */
	private Handler messageHandler = new Handler();
	private boolean displayTitle;

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_webview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the slide-in-from-right animation applies to this
		// activity's entry.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String title = bundle.getString(Data_Key_Title);
			String url = bundle.getString(Data_Key_Url);
			// When these extras are missing, the title is shown and zoom stays off.
			displayTitle = bundle.getBoolean(Data_Key_Display_Title, true);
			boolean supportZoom = bundle.getBoolean(Data_Key_SupportZoom, false);
			// With no URL the views are never looked up, so webView stays null and onDestroy and
			// onBackPressed fall through to default behaviour.
			if (!TextUtils.isEmpty(url)) {
				setTitle(title);
				findViews();
				formatViews();
				populateData(url, supportZoom);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.setVisibility(View.GONE);
			// The WebView is hidden at once but destroyed only after the zoom-controls timeout,
			// which gives built-in zoom controls time to disappear; the field is then nulled.
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (webView != null) {
						webView.destroy();
						webView = null;
					}
				}
			}, timeout);
		}
	}

	@Override
	public void onBackPressed() {
		// Back moves through the page history unless the current URL equals the
		// net_work_not_available string; in that case the activity closes instead of returning
		// into history.
		if (webView != null && webView.canGoBack() && !webView.getUrl().equals(getString(R.string.net_work_not_available))) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private void findViews() {
		webView = (WebView) findViewById(R.id.pagewebview_webview);
		progressBar = (ProgressBar) findViewById(R.id.pagewebview_progressBar_common);
	}

	private void formatViews() {
		formatProgressBar(progressBar);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@SuppressWarnings("deprecation")
	private void populateData(String url, boolean supportZoom) {
		// The WebView starts hidden with the progress bar visible; both views are passed to
		// OSWebViewClient below.
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		webView.getSettings().setDomStorageEnabled(true); // 开启DOM存储
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // H5(APP_CACHE)
																	// - 设置缓存大小，我们设置为8M

		webView.getSettings().setSavePassword(false); // 不保存网站密码
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		if (supportZoom) {
			webView.getSettings().setSupportZoom(true); // 是否可以缩放
			webView.getSettings().setBuiltInZoomControls(true); // 是否显示缩放按钮
			// FAR sets the zoomed-out default density, and it is applied only when zoom support
			// was requested.
			webView.getSettings().setDefaultZoom(android.webkit.WebSettings.ZoomDensity.FAR);
		}
		webView.setWebViewClient(new OSWebViewClient(this, webView, progressBar));
		
		// Page scripts reach JsLocalObject's annotated methods under the name held in the
		// js_init_auth_external string resource.
		webView.addJavascriptInterface(new JsLocalObject(), getString(R.string.js_init_auth_external));
		
		// Cookies are written only when a user is authorized. They are written before loadUrl so
		// the first request to the promotion domain already carries them.
		if (OSAuthManager.isAuthorizationReady()) {
			CookieSyncManager.createInstance(this);
			CookieManager manager = CookieManager.getInstance();
			Calendar calendar = Calendar.getInstance();
			// The expiry date is seven days ahead, which matches Max-Age 604800, since 7 × 24 ×
			// 3600 = 604800 seconds.
			calendar.add(Calendar.DATE, 7);
			// 同步用户信息
			String cookieValue = "token=" + OSAuthManager.getUser().getToken() + ";domain=" + WebViewUtil.getDomainByUrl(AppContext.OnlineParams.getPromotionUrl())
					+ ";expiry" + calendar.getTime().toGMTString() + ";Max-Age=" + 604800 + ";path=/";
			manager.setCookie(WebViewUtil.getDomainByUrl(AppContext.OnlineParams.getPromotionUrl()), cookieValue);
			// 渠道号
			cookieValue = "channel=Sl_Andriod;domain=" + WebViewUtil.getDomainByUrl(AppContext.OnlineParams.getPromotionUrl()) + ";expiry"
					+ calendar.getTime().toGMTString() + ";Max-Age=" + 604800 + ";path=/";
			manager.setCookie(WebViewUtil.getDomainByUrl(AppContext.OnlineParams.getPromotionUrl()), cookieValue);
			// RegistSource
			cookieValue = "registSource=1;domain=" + WebViewUtil.getDomainByUrl(AppContext.OnlineParams.getPromotionUrl()) + ";expiry"
					+ calendar.getTime().toGMTString() + ";Max-Age=" + 604800 + ";path=/";
			manager.setCookie(WebViewUtil.getDomainByUrl(AppContext.OnlineParams.getPromotionUrl()), cookieValue);

			// The sync pushes the three cookies (token, channel, registSource) to the WebView's
			// cookie store before the page loads.
			CookieSyncManager.getInstance().sync();
		}
		
		webView.loadUrl(url);
	}

	@Override
	protected void initialLeftButton(Button leftButton) {
		super.initialLeftButton(leftButton);
		// The left button becomes a text close button that finishes with the reverse of the entry
		// slide animation.
		LayoutUtils.formatTitleFontButton(this, R.string.common_btn_close, leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
	}

	@Override
	protected boolean reDefineLeftButton() {
		// Returns true only when extras exist and leftButtonClose is absent or true. With no
		// extras, or with leftButtonClose false, it returns false.
		boolean result = false;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			boolean leftButtonClose = bundle.getBoolean(Data_Key_Left_Title_Button_Close, true);
			if (leftButtonClose) {
				result = true;
			}
		}
		return result;
	}

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected boolean displayLeftLogo() {
		return false;
	}

	@Override
	protected boolean displayRightButton() {
		return false;
	}

	/**
	 * 格式化“加载进度”进度条
	 */
	public void formatProgressBar(ProgressBar progressBar) {
		// Width and height use the same scaled value, so the spinner stays square. A view with no
		// layout params gets new margin params of that size.
		int size = ScreenAdapter.getInstance().ComputeWidth(49);
		if (progressBar.getLayoutParams() != null) {
			progressBar.getLayoutParams().height = size;
			progressBar.getLayoutParams().width = size;
		} else {
			progressBar.setLayoutParams(new ViewGroup.MarginLayoutParams(size, size));
		}

		try {
			// The mDuration field is looked up on the bar's runtime class and set to 500 through
			// reflection. If the field is missing or not writable, the error is logged and only
			// the size and drawable change.
			Field dField = progressBar.getClass().getDeclaredField("mDuration");
			dField.setAccessible(true);
			dField.set(progressBar, 500);
		} catch (IllegalArgumentException e) {
			Log.e(LayoutUtils.class.getName(), "用反射给progressBar设置动画执行时间时出错", e);
		} catch (IllegalAccessException e) {
			Log.e(LayoutUtils.class.getName(), "用反射给progressBar设置动画执行时间时出错", e);
		} catch (NoSuchFieldException e) {
			Log.e(LayoutUtils.class.getName(), "用反射给progressBar设置动画执行时间时出错，没有找到该字段", e);
		}
		progressBar.setIndeterminateDrawable(progressBar.getResources().getDrawable(R.drawable.lt_web_progress));
	}
	
	/**
	 * Page scripts can call the methods marked JavascriptInterface, and those calls do not arrive
	 * on the UI thread. That is why the methods that touch the user or other activities post their
	 * work with runOnUiThread.
	 */
	private class JsLocalObject {
		@android.webkit.JavascriptInterface
		public void synchronousAuth(final String userName, final String token) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView == null || webView.getUrl() == null) {
						return;
					}
					// The user is replaced only when the current page's domain is non-empty and
					// equal to the promotion URL's domain, so pages from other domains do not
					// change the signed-in user. An empty name or token is ignored.
					String pageDomain = WebViewUtil.getDomainByUrl(webView.getUrl());
					String trustedDomain = WebViewUtil.getDomainByUrl(AppContext.OnlineParams.getPromotionUrl());
					if (TextUtils.isEmpty(pageDomain) || !pageDomain.equals(trustedDomain)) {
						return;
					}
					if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token)) {
						User user = new User();
						user.setToken(token);
						user.setUserName(userName);
						OSAuthManager.setUser(user);
					}
				}
			});
		}
		
		@android.webkit.JavascriptInterface
		public int getClientType() {
			// Reports a fixed client type value to page scripts.
			return 1;
		}
		
		@android.webkit.JavascriptInterface
		public void finishPage() {
			// Exits the same way as the close button: finish plus the reverse slide animation.
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		
		@android.webkit.JavascriptInterface
		public void toast(String message) {
			if (!TextUtils.isEmpty(message)) {
				AndroidUtils.Toast(message);
			}
		}
		
		@android.webkit.JavascriptInterface
		public boolean displayTitle() {
			// Returns the displayTitle extra read in onCreate, which is true when the extra is
			// absent.
			return displayTitle;
		}
		
		@android.webkit.JavascriptInterface
		public void share(final String title, final String message, final String targetUrl, final String imageUrl) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs the share on the UI thread with this activity as context and passes the
					// script's values to ShareUtils unchanged.
					ShareUtils.doShare(ContentWebViewActivity.this, title, message, targetUrl, imageUrl);
				}
			});
		}
	}
}
