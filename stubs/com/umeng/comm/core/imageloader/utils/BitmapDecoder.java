// Stand-in for the Umeng community SDK's imageloader BitmapDecoder: decodes an image scaled down to a size.
package com.umeng.comm.core.imageloader.utils;

import android.graphics.Bitmap;

public abstract class BitmapDecoder {

    /**
     * @return the image, sampled down to about reqWidth x reqHeight, or null when it cannot be read
     */
    public abstract Bitmap decodeBitmap(int reqWidth, int reqHeight);
}
