/*
 * Reads asset files and whole streams as text, using AppContext.activeContext for assets. Failures
 * are logged and give null, so getStreamContent(getAssetsInputStream(path)) is null for a missing
 * asset.
 */
package com.pelrimex.common.utils;

import android.util.Log;

import com.pelrimex.common.context.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取assets与流的内容。
 */
public class FileUtils {

	/**
	 * @return assets中文件的输入流，打开失败时为null
	 */
	public static InputStream getAssetsInputStream(String assetPath) {
		try {
			return AppContext.activeContext.getAssets().open(assetPath);
		} catch (IOException e) {
			Log.e("PelrimexAndroidCommon", "打开assets文件时出错：" + assetPath, e);
			return null;
		}
	}

	/**
	 * 读取流的全部内容（UTF-8）并关闭流，失败时为null
	 */
	public static String getStreamContent(InputStream stream) {
		if (stream == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read() returns -1 at end of stream, which ends the loop.
			for (int count = stream.read(buffer); count >= 0; count = stream.read(buffer)) {
				out.write(buffer, 0, count);
			}
			stream.close();
			// Decoding the whole content at once keeps multi-byte characters intact even when they
			// span two buffers.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("PelrimexAndroidCommon", "读取流时出错！", e);
			return null;
		}
	}
}
