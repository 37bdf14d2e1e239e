// Stand-in for the Umeng community SDK's decoder of FeedPublishRequest (an inner class there): decodes an
// image file.
package com.umeng.comm.core.nets.requests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.comm.core.imageloader.utils.BitmapDecoder;

class PathBitmapDecoder extends BitmapDecoder {

    private final String path;

    PathBitmapDecoder(FeedPublishRequest request, String path) {
        this.path = path;
    }

    @Override
    public Bitmap decodeBitmap(int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth
                && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
