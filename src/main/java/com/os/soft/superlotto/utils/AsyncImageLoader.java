/*
 * Loads Drawables from URLs and keeps the results in a URL-keyed map of soft references, so memory
 * can reclaim them. Each cache miss starts a new thread. The callback is posted to the main looper
 * and receives null when loading failed.
 */
package com.os.soft.superlotto.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片，已加载的图片以软引用缓存
 */
public class AsyncImageLoader {

	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 图片加载完成的回调（在UI线程执行）
	 */
	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}

	/**
	 * 缓存中有图片时直接返回；否则返回null，在后台加载完成后调用callback
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback callback) {
		// The map is locked because worker threads write to it while callers read it; a reference
		// whose drawable has been collected counts as a miss.
		synchronized (imageCache) {
			SoftReference<Drawable> reference = imageCache.get(imageUrl);
			if (reference != null && reference.get() != null) {
				return reference.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					synchronized (imageCache) {
						// Failed loads are not cached, so a later call tries the URL again.
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String imageUrl) {
		try {
			InputStream in = new URL(imageUrl).openStream();
			try {
				// The finally block closes the stream whether decoding succeeds or throws.
				return Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(AsyncImageLoader.class.getSimpleName(), "加载图片失败：" + imageUrl, e);
			return null;
		}
	}
}
