/*
 * Parses a URL with Uri and returns only its host, or null when the string has no host.
 */
package com.os.soft.superlotto.utils;

import android.net.Uri;

/**
 * WebView相关工具
 */
public class WebViewUtil {

	private WebViewUtil() {
	}

	/**
	 * 取URL的域名（主机名），用作cookie的domain
	 */
	public static String getDomainByUrl(String url) {
		return Uri.parse(url).getHost();
	}
}
