/*
 * Computes the MD5 digest of a string's bytes in a chosen charset and returns it as lowercase hex,
 * 32 characters for the 16-byte digest.
 */
package com.os.soft.osauth.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5签名工具，结果为小写十六进制字符串
 */
public class MD5Util {

    private MD5Util() {
    }

    /**
     * 按UTF-8编码计算MD5
     */
    public static String toMd5(String s) {
        try {
            return getMD5(s, "UTF-8");
        } catch (Exception e) {
            // Checked encoding and algorithm exceptions are rethrown unchecked, so callers of
            // toMd5 need no try block.
            throw new RuntimeException(e);
        }
    }

    /**
     * 按指定编码计算MD5
     */
    public static String getMD5(String s, String charset) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(charset));
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // b & 0xff maps the signed byte onto 0–255 so each byte prints as exactly two digits;
            // for example (byte)-1 becomes "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
