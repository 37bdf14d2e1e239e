// Stand-in for the Umeng socialize SDK's UMImage: the picture of a share, a bitmap or an address.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final String description;

    public UMImage(Context context, Bitmap bitmap) {
        description = "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    public UMImage(Context context, String url) {
        description = url;
    }

    @Override
    public String toString() {
        return description;
    }
}
