package com.dratavia.kidreading.basic.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class BitmapUtils {

    /** WeChat rejects thumbData of 32 KB or more. */
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    private BitmapUtils() {
    }

    /**
     * JPEG bytes of bmp, lowering the quality until they fit under 32 KB (or quality reaches
     * 10). Recycles bmp afterwards when needRecycle is true.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        while (output.size() >= MAX_THUMB_BYTES && quality > 10) {
            quality -= 10;
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
