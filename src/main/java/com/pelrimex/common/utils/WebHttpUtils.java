/*
 * Sends blocking HTTP GET and form-encoded POST requests and returns the response body as a
 * string, or null when the request fails. Both public methods open an HttpURLConnection and pass
 * it to readResponse. readResponse accepts only status 200, reads the whole body into memory and
 * disconnects the connection in its finally block. IOExceptions are caught and logged in the
 * public methods, so a caller gets either a string or null.
 */
package com.pelrimex.common.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步HTTP请求（在工作线程中调用）。失败时返回null。
 */
public class WebHttpUtils {

	/**
	 * GET请求，按encoding解码返回内容
	 */
	public static String getUrlContent(String url, String encoding) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			return readResponse(connection, encoding);
		} catch (IOException e) {
			Log.e("PelrimexAndroidCommon", "GET请求失败：" + url, e);
			return null;
		}
	}

	/**
	 * POST表单（UTF-8）
	 */
	public static String postDataToUrl(String url, Map<String, String> data) {
		try {
			StringBuilder form = new StringBuilder();
			// Builds name=value pairs joined by '&' in the map's iteration order, with both sides
			// URL-encoded as UTF-8. A null value is sent as an empty string.
			for (Map.Entry<String, String> entry : data.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				form.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// setDoOutput has to be set before getOutputStream is called. Closing the stream ends
			// the body before readResponse asks for the status code.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			return readResponse(connection, "UTF-8");
		} catch (IOException e) {
			Log.e("PelrimexAndroidCommon", "POST请求失败：" + url, e);
			return null;
		}
	}

	private static String readResponse(HttpURLConnection connection, String encoding) throws IOException {
		try {
			// Any status other than 200 gives null, including other 2xx codes such as 204. The
			// code and URL are only logged.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w("PelrimexAndroidCommon", "HTTP请求返回：" + connection.getResponseCode() + " " + connection.getURL());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The loop reads until read returns -1. A read of 0 bytes writes nothing and the loop
			// carries on.
			for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
				content.write(buffer, 0, count);
			}
			in.close();
			// The collected bytes are decoded in one step, so a multi-byte character split across
			// two 4096-byte reads still decodes correctly.
			return content.toString(encoding);
		} finally {
			connection.disconnect();
		}
	}
}
