// Stand-in for the Umeng community SDK's BitmapUtils: compresses a bitmap for upload.
package com.umeng.comm.core.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * JPEG at falling quality until the bytes fit in limit (or quality 10 is reached).
     * 
     * @return the bytes, or an empty array for a null bitmap
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, int limit) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > limit && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
