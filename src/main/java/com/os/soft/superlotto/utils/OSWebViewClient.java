/*
 * A WebViewClient bound to one WebView and an optional progress bar. Page start blocks network
 * images and shows the bar. Page finish lifts the block, hides the bar, and shows and focuses the
 * WebView. Load errors take the same display steps and then load a fallback URL from resources.
 */
package com.os.soft.superlotto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.os.soft.superlotto.R;

/**
 * 自定义WebViewClient,加入一些自定义扩展,如:启动和加载完成事件,完成后hide进度条,display
 * WebView
 * 
 */
public class OSWebViewClient extends WebViewClient {

	private WebView webView;

	private Context context;

	private ProgressBar progressBar;

	public OSWebViewClient(Context context, WebView webView, ProgressBar mProg)
	{
		this.webView = webView;
		this.context = context;
		this.progressBar = mProg;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d(this.getClass().getSimpleName(), "WebKit开始加载网络路径" + url);

		// Blocking images on start lets the page text load first; onPageFinished lifts the block.
		webView.getSettings ().setBlockNetworkImage(true );

		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// A null or empty url skips every step, leaving images blocked and the bar visible.
		if(url==null||url.isEmpty()){
			return;
		}else{
			webView.getSettings ().setBlockNetworkImage(false);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (webView.getVisibility() != View.VISIBLE) {
				webView.setVisibility(View.VISIBLE);
			}
			webView.requestFocus();
			return;
		}
		
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);

		Log.w(this.getClass().getSimpleName(), "加载URL时出现错误，URL:" + failingUrl
				+ "   error:" + errorCode + "   description:" + description);

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (webView.getVisibility() != View.VISIBLE) {
			webView.setVisibility(View.VISIBLE);
		}

		// The text of the net_work_not_available string resource is loaded as a URL into the same
		// WebView.
		webView.loadUrl(context.getString(R.string.net_work_not_available));
		webView.requestFocus();
	}
}
