/*
 * Shows an interstitial ad as a floating window: one shared RelativeLayout holds the ad image or
 * GIF plus a close button and is added to the WindowManager. start adds an empty, hidden
 * container, and showAd records the context, ad and file path, sizes the window, fills the
 * container and adds or updates it. makeVisible and makeInvisible toggle the container, and
 * removeView takes it down. All state is static and shared with the click and close listeners in
 * this package, so showAd must run before those listeners fire.
 */
package com.qihoo.gamead.adinsert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.gamead.AdDebug;
import com.qihoo.gamead.AdTracker;
import com.qihoo.gamead.AdUtils;
import com.qihoo.gamead.activity.LightAppActivity;
import com.qihoo.gamead.download.DownloadService;
import com.qihoo.gamead.entity.AdApkInfo;
import com.qihoo.gamead.entity.AdInfo;
import com.qihoo.gamead.res.DrawableManager;
import com.qihoo.gamead.ui.gif.GifView;

import java.io.File;

public class InsertAdManager {
	/**
	 * Shared overlay root; removeView nulls it, and start builds a new one only while it is null.
	 */
	static RelativeLayout container;
	static Context context = null;
	static WindowManager windowManager = null;
	private static LayoutParams layoutParams = null;
	private static View adView;
	/**
	 * Ad currently shown; the click listener reads its action, id, URL and APK info.
	 */
	static AdInfo adInfo;

	/**
	 * Counts successful addView calls since the last removeView, so showAd and initLayout can
	 * avoid adding the container twice.
	 */
	private static int showCount = 0;
	/**
	 * Number of showAd calls; only the first call can skip addView.
	 */
	private static int attemptCount = 0;
	/**
	 * Set once initLayout has added the container and never reset.
	 */
	private static boolean viewAdded = false;
	private static String adPath;

	static AdInsertLinstener listener = null;

	private static Bitmap bitmap = null;

	/**
	 * Resets showCount along with the container so the next start or showAd adds a fresh one. It
	 * does nothing when no container exists.
	 */
	public static void removeView() {
		if (container != null) {
			windowManager.removeView(container);
			container = null;
			showCount = 0;
		}
	}

	/**
	 * Only when no container exists: builds and adds an empty container, then hides it with GONE
	 * until makeVisible runs.
	 */
	public static void start(Context ctx) {
		if (container == null) {
			new InsertAdManager().initLayout(ctx);
			InsertAdManager.makeInvisible();
		}
	}

	/**
	 * The longer screen side is treated as width and the shorter as height. On 1080x1920 with a
	 * 600x800 image, 1080 > 600 gives a 600x800 window; with a 1200-wide image it gives 540x960,
	 * which is half of each side.
	 */
	public static void showAd(Context ctx, AdInfo info, String filePath) {
		context = ctx;
		adPath = filePath;
		adInfo = info;
		attemptCount++;

		// 设定layout参数
		LayoutParams params = new LayoutParams();
		// TYPE_PRIORITY_PHONE raises the window above ordinary app windows. NOT_TOUCH_MODAL passes
		// touches outside it to the windows below, and NOT_FOCUSABLE keeps key input away from it.
		params.type = LayoutParams.TYPE_PRIORITY_PHONE;
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.CENTER;
		params.format = PixelFormat.RGBA_8888;
		int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		int widthPixels = getScreenWidth(context);
		int tempPixel;
		if (widthPixels < heightPixels) {
			tempPixel = heightPixels;
			heightPixels = widthPixels;
			widthPixels = tempPixel;
		}

		if (heightPixels > adInfo.getImg_width()) {
			params.width = adInfo.getImg_width();
			params.height = adInfo.getImg_height();
		} else {
			params.width = heightPixels / 2;
			params.height = widthPixels / 2;
		}
		params.x = 0;
		params.y = 0;
		layoutParams = params;

		if (windowManager == null) {
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		}

		// Fills the container, creating it if start has not.
		buildAdContent(ctx);

		// addView is skipped only when initLayout already added the container before this first
		// showAd. Otherwise addView is tried; adding an already attached view throws and the
		// exception is swallowed, so showCount grows only on a real add.
		if (attemptCount == 1 && showCount == 1 && viewAdded) {
			if(AdDebug.enabled)
				Log.d("yhh", "can't add view");
		} else {
			if(AdDebug.enabled)
				Log.d("yhh", "set para add view");
			try {
				windowManager.addView(container, layoutParams);
				showCount++;
			} catch (Exception e) {
			}
		}

		// Applies the new size whether or not addView just ran.
		windowManager.updateViewLayout(container, layoutParams);
		AdTracker.trackEvent(context, "360ad_insert_show", null);
	}

	/*
	 * 将广告内容显示在view上
	 */
	private static void buildAdContent(Context ctx) {
		// Does nothing when adPath is null. A path ending in "gif" becomes a playing GifView; any
		// other path is decoded to a bitmap and used as an ImageView background. Children are
		// appended to the container, and earlier ones are not removed here.
		android.widget.LinearLayout.LayoutParams adParam = new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		RelativeLayout.LayoutParams adViewParam;
		if(AdDebug.enabled)
			Log.d("yhh", "insert ad real path = " + adPath);
		if (adPath != null) {
			if (adPath.endsWith("gif")) {
					adView = new GifView(ctx);
					((GifView) adView).setGifPath(adPath);
					((GifView) adView).play();
			} else {
				adView = new ImageView(ctx);
				bitmap = BitmapFactory.decodeFile(adPath);
				adView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
			adView.setLayoutParams(adParam);
			
			adView.setOnClickListener(new AdClickListener());
			
			if (container == null) {
				adViewParam = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				container = new RelativeLayout(context);
				container.setLayoutParams(adViewParam);
			}
			container.addView(adView);

			// The close button is 60x60 pixels and pinned to the right edge, where FILL_PARENT
			// equals -1, the value RelativeLayout.TRUE. It is added after the ad view so it draws
			// on top.
			android.widget.RelativeLayout.LayoutParams closeParam = new android.widget.RelativeLayout.LayoutParams(
		            60, 60);
			closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.FILL_PARENT);
			
			ImageView close = new ImageView(ctx);
			
			close.setOnClickListener(new AdCloseListener());
			
			Bitmap closeDrawable = DrawableManager.getInstance().getImageFromSrcFile("close.dat");
			close.setImageDrawable(new BitmapDrawable(context.getResources(), closeDrawable));
			
			close.setLayoutParams(closeParam);
			
			container.addView(close);
		}
	}

	/**
	 * Returns false when the "popup" file is missing, empty or does not parse. The activity opens
	 * when the info has a light-app URL, or when its app is not installed at that version code and
	 * the info has a title, a download URL and an existing downloaded file. Returns true only
	 * after the start is issued.
	 */
	public static boolean tryOpenPopup(final Context ctx) {
		final File file = new File(ctx.getFilesDir().getPath(),
				"popup");
		if (!file.exists())
			return false;
		String content = AdUtils.readFile(ctx, "popup");
		if (!TextUtils.isEmpty(content)) {
			AdApkInfo info = AdApkInfo.parse(content);
			if (info != null
					&& (!TextUtils.isEmpty(info.getLightAppUrl())
							|| !AdUtils.isAppInstalled(ctx, info.getPackageName(), info.getVersionCode()) && !TextUtils
								.isEmpty(info.getTitle())
							&& !TextUtils.isEmpty(info.getDownloadUrl()) && new File(
								info.getFilePath()).exists())) {
				Intent intent = new Intent(ctx, LightAppActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("appInfo", info);

				ctx.startActivity(intent);
				return true;
			}
		}
		return false;
	}
	
	public static void makeVisible(){
		if (container != null)
			container.setVisibility(View.VISIBLE);
	}
	
	/**
	 * GONE hides the container without removing it from the window manager.
	 */
	public static void makeInvisible(){
		if (container != null)
			container.setVisibility(View.GONE);
	}
	
    public static void setListener(AdInsertLinstener l) {
    	listener = l;
    }
	/**
	 * Runs only while no container exists and uses default layout params when none were built yet.
	 * It adds the container unless showCount is already 1, and then sets viewAdded so the first
	 * showAd skips a second add.
	 */
	private void initLayout(Context ctx) {
		if (container == null) {
			context = ctx;
			
			if (layoutParams == null) {
				layoutParams = createLayoutParams(context);
			}
			
			if (container == null) {
				android.widget.RelativeLayout.LayoutParams adViewParam = new android.widget.RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				
				container = new RelativeLayout(context);
				container.setLayoutParams(adViewParam);
			}
			
			if (windowManager == null) {
				windowManager = (WindowManager) context.getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE);
			}
			
			if (showCount != 1) {
				windowManager.addView(container, layoutParams);
				if(AdDebug.enabled)
					Log.d("yhh", "have show in handler!!!!");
				
				showCount++;
				viewAdded = true;
			}
		}
	}
	
	/**
	 * Default size before any ad is known, with the same flags as showAd. If the short side
	 * exceeds 480 px the window is fixed at 480x700; otherwise it is half the short side by half
	 * the long side. For example, 720x1280 gives 480x700, and 480x800 gives 240x400.
	 */
	private static LayoutParams createLayoutParams(Context ctx) {
		LayoutParams params = new LayoutParams();
		params.type = LayoutParams.TYPE_PRIORITY_PHONE;
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.CENTER;
		params.format = PixelFormat.RGBA_8888;
		int heightPixels = ctx.getResources().getDisplayMetrics().heightPixels;
		int widthPixels = getScreenWidth(ctx);
		int tempPixel;
		if (widthPixels < heightPixels) {
			tempPixel = heightPixels;
			heightPixels = widthPixels;
			widthPixels = tempPixel;
		}

		if (heightPixels > 480) {
			params.width = 480;
			params.height = 700;
		} else {
			params.width = heightPixels / 2;
			params.height = widthPixels / 2;
		}

		params.x = 0;
		params.y = 0;
		
		return params;
	}
	
	/**
	 * The width follows the current orientation, so callers swap the sides themselves.
	 */
	private static int getScreenWidth(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * Stops GIF playback and drops the ad view reference; the container and bitmap are left as
	 * they are.
	 */
	static void releaseView() {
		if (adView != null) {
			if (adView instanceof GifView)
				((GifView) adView).stop();
		}
		adView = null;
	}

	/**
	 * Null info does nothing. This uses the stored context, so start or showAd must have set it
	 * first.
	 */
	static void startDownload(AdApkInfo info, int source) {
		if (info == null)
			return;
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("appInfo", info);
		intent.putExtra("op", source);
		context.startService(intent);
	}
}
