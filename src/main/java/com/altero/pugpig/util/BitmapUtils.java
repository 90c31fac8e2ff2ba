package com.altero.pugpig.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    public static Bitmap.Config preferredConfig = Bitmap.Config.ARGB_8888;

    /**
     * Returns null for null data or data that is not an image.
     */
    public static Bitmap decodeByteArray(byte[] data) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = preferredConfig;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
