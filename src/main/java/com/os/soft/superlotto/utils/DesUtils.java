/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding, using a key built from the UTF-8
 * bytes of a fixed constant, and returns the ciphertext as Base64.
 */
package com.os.soft.superlotto.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 分享数据加密：DES（ECB、PKCS5填充），结果为Base64文本（由调用方再做URL编码）
 */
class DesUtils {

	// 与服务器约定的密钥（取前8个字节）
	private static final String Key = "SHARE_SECRET_PLACEHOLDER";

	private DesUtils() {
	}

	static String encrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(Key.getBytes("UTF-8"))));
		// NO_WRAP keeps the Base64 text on a single line with no newline characters.
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
