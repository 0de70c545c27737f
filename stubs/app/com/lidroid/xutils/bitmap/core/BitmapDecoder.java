// Stand-in for the xUtils bitmap decoder: only the call the app makes (decode image bytes scaled down to a size).
package com.lidroid.xutils.bitmap.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    /** Decodes data with the smallest power-of-two sample size that fits maxSize; config null = decoder's choice. */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, BitmapSize maxSize, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxSize.getWidth()
                || options.outHeight / sampleSize > maxSize.getHeight()) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        if (config != null) {
            options.inPreferredConfig = config;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
