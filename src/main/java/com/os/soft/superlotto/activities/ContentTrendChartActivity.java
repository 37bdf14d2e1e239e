/*
 * Shows a lottery trend chart in a WebView whose page URL and follow-up script come from
 * OnlineDataManager. onCreate hides the WebView behind a progress bar and starts LoadDataTask,
 * which fetches the URL pair off the UI thread. onPostExecute then configures the WebView and
 * loads the page, and OSWebViewClient reveals it when loading finishes, loading the script or
 * swapping in an asset error page on failure. The refresh button reruns the task with a retry
 * flag. The url, js and webView fields are shared by the task, the client and onDestroy, which
 * nulls webView so late callbacks do nothing.
 */
package com.os.soft.superlotto.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.FileUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;

import java.io.InputStream;

public class ContentTrendChartActivity extends OSContentBaseActivity<Void, Void> {
	private WebView webView = null;
	private ProgressBar progressBar = null;
	private String url = null;
	private String js = null;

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
		return true;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_common_webview);
	}

	@Override
	protected void initialRightButton(Button rightButton) {
		LayoutUtils.formatTitleButton(this, R.drawable.lt_btn_refresh_selector, rightButton);
		// The listener keeps its own lastClick, so a tap less than 500 ms after the previous one
		// is dropped instead of starting an overlapping task.
		rightButton.setOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 500) {
					return;
				}
				lastClick = System.currentTimeMillis();
				LoadDataTask task = new LoadDataTask();
				// Passing true asks the task to retry with getLotteryChartsUrl(true) when the
				// first lookup gives no usable pair.
				task.execute(true);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.trend_chart);
		findViews();
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		// Both sizes are scaled through ScreenAdapter's width computation, so the bar keeps its
		// proportions across screens.
		progressBar.getLayoutParams().width = ScreenAdapter.getInstance().ComputeWidth(416);
		progressBar.getLayoutParams().height = ScreenAdapter.getInstance().ComputeWidth(40);
		Drawable drawable = getResources().getDrawable(R.drawable.lt_common_progress_bg);
		progressBar.setProgressDrawable(drawable);
		
		LoadDataTask task = new LoadDataTask();
		// Passing false makes the first load a single getLotteryChartsUrl(false) lookup with no
		// retry.
		task.execute(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.setVisibility(View.GONE);
			// The WebView is hidden now but destroyed only after the zoom-controls timeout, so the
			// built-in zoom controls enabled in onPostExecute can go away first. The runnable
			// checks for null again because it runs later.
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
		// Back walks the page history first and leaves the activity only when there is no page to
		// go back to.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private void findViews() {
		webView = (WebView) findViewById(R.id.webview_webview);
		progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
	}

	private class LoadDataTask extends AsyncTask<Boolean, Void, String[]> {

		@Override
		protected String[] doInBackground(Boolean... params) {
			String[] result = OnlineDataManager.getLotteryChartsUrl(false);
			// The retry happens only on refresh. With params {true} and a null or one-element
			// result, the lookup is repeated with true; with {false}, the first result is returned
			// as it is.
			if (params != null && params.length > 0 && params[0] && (result == null || result.length < 2)) {
				result = OnlineDataManager.getLotteryChartsUrl(true);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// The activity may have been destroyed while the task ran; webView is then null and
			// nothing is touched.
			if (webView == null) {
				return;
			}
			// Only an exact pair is accepted: index 0 is the page URL and index 1 the string
			// loaded after the page finishes. Null or any other length shows a toast and hides the
			// spinner, and the WebView stays hidden.
			if (result != null && result.length == 2) {
				url = result[0];
				js = result[1];
				webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.getSettings().setAllowFileAccess(true);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
				webView.setWebViewClient(new OSWebViewClient());
				webView.loadUrl(url);
			} else {
				AndroidUtils.Toast(R.string.page_trendcharts_failed);
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	private class OSWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(getClass().getSimpleName(), "WebView开始加载网络路径。url: " + url);
			// 开始加载时不显示图片
			webView.getSettings().setBlockNetworkImage(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(getClass().getSimpleName(), "WebView加载完成。 url: " + url);
			// 网页加载完成后，取消不显示图片
			webView.getSettings().setBlockNetworkImage(false);
			progressBar.setVisibility(View.GONE);
			// The WebView stays hidden from onCreate until the first page finishes, so the user
			// sees the progress bar instead of a blank page.
			if (webView.getVisibility() != View.VISIBLE) {
				webView.setVisibility(View.VISIBLE);
			}
			// If loading js reports its own completion, the URL then equals js, and this
			// comparison stops it from being loaded again.
			if (!js.equalsIgnoreCase(url)) {
				view.loadUrl(js);
			}
			webView.requestFocus();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.w(getClass().getSimpleName(), "加载URL时出现错误，URL:" + failingUrl + "   error:" + errorCode + "   description:" + description);
			InputStream stream = FileUtils.getAssetsInputStream("html/errorpage.html");
			String content = FileUtils.getStreamContent(stream);

			int backGroundColor = getResources().getColor(R.color.bg_base);
			int red = Color.red(backGroundColor);
			int green = Color.green(backGroundColor);
			int blue = Color.blue(backGroundColor);
			// Each channel is written in hex with no padding. For example, red 255, green 128 and
			// blue 64 give "#ff8040", which fills the {_1_} placeholder in the asset page.
			String bgColor = "#" + Integer.toHexString(red) + Integer.toHexString(green) + Integer.toHexString(blue);

			// 替换背景色和错误描述
			content = content.replaceAll("\\{_1_\\}", bgColor);
			content = content.replaceAll("\\{_2_\\}", description);
			// Using the asset folder as the base URL lets relative links in the error page resolve
			// to other assets, and the error page's URL becomes its history entry.
			view.loadDataWithBaseURL("file:///android_asset/html/", content, "text/html", "UTF-8", "file:///android_asset/html/errorpage.html");
			if (webView.getVisibility() != View.VISIBLE) {
				webView.setVisibility(View.VISIBLE);
			}
			webView.requestFocus();
		}
	}
}
