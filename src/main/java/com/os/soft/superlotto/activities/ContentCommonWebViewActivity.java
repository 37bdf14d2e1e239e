/*
 * Shows a titled page that loads a URL given in the intent extras into a WebView, with optional
 * zoom controls. The WebView stays hidden behind a progress bar until OSWebViewClient reports a
 * finished page or an error. On an error, the client loads a bundled HTML error page with the app
 * background color and the error description filled in. Download links are handed to another app
 * through an ACTION_VIEW intent. The back key walks the WebView history before leaving the screen.
 */
package com.os.soft.superlotto.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.FileUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;

import java.io.InputStream;

public class ContentCommonWebViewActivity extends OSContentBaseActivity<Void, Void> {

	/**
	 * Extra keys that callers put into the launching intent. Title and URL must both be non-empty
	 * for anything to load.
	 */
	public static final String Data_Key_Title = "title";
	public static final String Data_Key_Url = "url";
	public static final String Data_Key_SupportZoom = "supportZoom";
	
	private WebView webView = null;
	private ProgressBar progressBar = null;
	
	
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
	
	@Override
	protected boolean forceHideCartHandle() {
		return true;
	}
	
	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_common_webview);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		// Without extras, or with an empty title or URL, findViews never runs. webView then stays
		// null, which is why onBackPressed and onDestroy check it for null.
		if(extras != null) {
			String title = extras.getString(Data_Key_Title);
			String url = extras.getString(Data_Key_Url);
			// Zoom is off unless the caller asks for it.
			boolean supportZoom = extras.getBoolean(Data_Key_SupportZoom, false);
			if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
				setTitle(title);
				findViews();
				populateData(url, supportZoom);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is hidden at once but destroyed on the main thread after the zoom-controls
		// timeout, so a zoom control still fading out does not touch a destroyed WebView.
		if(webView != null){
			webView.setVisibility(View.GONE);
			long delayMillis = ViewConfiguration.getZoomControlsTimeout();
			new Handler().postDelayed(new Runnable(){
		        @Override
		        public void run() {
		        	if(webView != null){
		        		webView.destroy();
		        		webView = null;
		        	}
		        }
		    }, delayMillis);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first steps through the pages visited inside the WebView, and only leaves the
		// screen once there is no history left.
		if(webView != null && webView.canGoBack()){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}
	
	private void findViews() {
		webView = (WebView)findViewById(R.id.webview_webview); 
		progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
	}
	
	private void populateData(String url, boolean supportZoom) {
		// The page stays hidden until onPageFinished or onReceivedError shows it, so a
		// half-rendered page is not seen.
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		
		// Both dimensions are scaled with ComputeWidth, so the bar keeps its 416:40 proportion
		// across screen widths.
		progressBar.getLayoutParams().width = ScreenAdapter.getInstance().ComputeWidth(416);
		progressBar.getLayoutParams().height = ScreenAdapter.getInstance().ComputeWidth(40);
		Drawable customDrawable = getResources().getDrawable(R.drawable.lt_common_progress_bg);
		progressBar.setProgressDrawable(customDrawable);
		
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		//启用DOM存储
		webView.getSettings().setDomStorageEnabled(true);    
		// The app cache limit is 1024*1024*8 = 8,388,608 bytes.
		webView.getSettings().setAppCacheMaxSize(1024*1024*8);    
		//设置是否支持访问文件  
		webView.getSettings().setAllowFileAccess(true);    
		
		webView.getSettings().setJavaScriptEnabled(true);    
		if(supportZoom){
			 webView.getSettings().setSupportZoom(true);    
			 //启用内置缩放装置
			 webView.getSettings().setBuiltInZoomControls(true);
			 webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		
		//设置webview在页面上有链接跳转等操作时仍在本应用处理
		webView.setWebViewClient(new OSWebViewClient());
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.loadUrl(url);
	}
	
	private class OSWebViewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(this.getClass().getSimpleName(), "WebKit开始加载网络路径" + url);
			// Network images are blocked while a page loads and unblocked in onPageFinished, so
			// text can render before images are fetched.
			webView.getSettings().setBlockNetworkImage(true);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// The page is only revealed for a non-empty URL. Image loading also stays blocked
			// until such a call arrives.
			if(!AlgorithmicUtils.isEmpty(url)){
				webView.getSettings().setBlockNetworkImage(false);
				progressBar.setVisibility(View.GONE);
				if(webView.getVisibility() != View.VISIBLE) {
					webView.setVisibility(View.VISIBLE);
				}
				webView.requestFocus();
			}
		}
	
		/*
		 * 加载出错时显示本地错误页面
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view,errorCode,description,failingUrl);
			Log.w(this.getClass().getSimpleName(), "加载URL时出现错误，URL:" + failingUrl + "   error:" + errorCode + "   description:" + description);
			// The error page template comes from the app assets. Its {_1_} and {_2_} placeholders
			// are replaced below.
			InputStream inputStream = FileUtils.getAssetsInputStream("html/errorpage.html");
		     String htmlData = FileUtils.getStreamContent(inputStream);
		     //换页面背景颜色
		     int baseColor = getResources().getColor(R.color.bg_base);
		     int red = Color.red(baseColor);
		     int green = Color.green(baseColor);
		     int blue = Color.blue(baseColor);
		     // The color is formatted as lowercase hex. For example, red 255, green 128 and blue 0
		     // give "#ff8000".
		     String colorString = String.format("#%02x%02x%02x", red, green, blue);
		     htmlData = htmlData.replaceAll("\\{_1_\\}", colorString);
		     //换错误描述
		     htmlData = htmlData.replaceAll("\\{_2_\\}", description);
		     
		     
		     //加载和显示
		     view.loadDataWithBaseURL("file:///android_asset/html/", htmlData, "text/html", "UTF-8", "file:///android_asset/html/errorpage.html");
		     // The base URL points at the assets html folder, so relative references in the error
		     // page resolve to bundled files. The progress bar is then hidden and the WebView
		     // shown, just as for a successful load.
		     progressBar.setVisibility(View.GONE);
				
				if(webView.getVisibility() != View.VISIBLE) {
					webView.setVisibility(View.VISIBLE);
				}
				webView.requestFocus();
		}
	}
	/**
	 * Logs the download details and passes the URL to whichever app handles ACTION_VIEW for it.
	 * Nothing is downloaded in this screen.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Log.i("tag", "url="+url);
			Log.i("tag", "userAgent="+userAgent);
			Log.i("tag", "contentDisposition="+contentDisposition);
			Log.i("tag", "mimetype="+mimetype);
			Log.i("tag", "contentLength="+contentLength);
			
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			
		}
		
	}
	
}
