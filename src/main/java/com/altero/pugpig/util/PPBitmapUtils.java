/*
 * Works out power-of-two subsampling factors for images and decodes them scaled down, either from
 * a caller's stream or from a named app asset. Sizing reads only the image header, which consumes
 * the stream, so the asset helpers open a fresh stream for the sizing step and another for the
 * decoding step, and close each one themselves. Every public method swallows exceptions and
 * errors, returning null or a factor of 1 instead.
 */
package com.altero.pugpig.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;

import com.altero.pugpig.app.Application;

import java.io.IOException;
import java.io.InputStream;

public class PPBitmapUtils {

    /**
     * Decodes the stream at 1/sampleSize of its width and height and leaves the stream open. It
     * returns null when decoding fails, including on OutOfMemoryError, which the Error catch
     * absorbs.
     */
    public static Bitmap loadScaledBitmap(@NonNull InputStream inputStream, int sampleSize) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = BitmapUtils.preferredConfig;
            options.inSampleSize = sampleSize;
            optimisePreKitKat(options);
            bm = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception | Error e) {

        }
        return bm;
    }

    private static void optimisePreKitKat(BitmapFactory.Options options) {

        // inPurgeable is set only up to KitKat; later platform versions ignore it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            options.inPurgeable = true;
        }
    }

    public static int optimalBitmapInSampleSize(@NonNull InputStream inputStream, int maxWidthRequired, int maxHeightRequired) {

        int inSampleSize = 1;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels. If the
            // header can't be read, both are -1, which the size check treats as already fitting,
            // so the factor is 1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            final int bmWidth = options.outWidth;
            final int bmHeight = options.outHeight;
            PPLog.Log("Bitmap dimensions: %s x %s", bmWidth, bmHeight);
            inSampleSize = calculateInSampleSize(bmWidth, bmHeight, maxWidthRequired, maxHeightRequired, 1.0f);
        } catch (Exception | Error e) {
        }
        return inSampleSize;
    }

    private static int calculateInSampleSize(int width, int height, int maxWidthRequired, int maxHeightRequired, float minRatio) {

        int inSampleSize = 1;
        int reqHeight = (int)(maxHeightRequired * minRatio);
        int reqWidth = (int)(maxWidthRequired * minRatio);

        // Example: a 4000x3000 image with 1000x1000 required gives halves of 2000x1500. The loop
        // doubles the factor to 2 and stops when 2000/2 reaches 1000, so decoding yields
        // 2000x1500, never smaller than required.
        if (height > reqHeight || width > reqWidth) {

            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static int optimalAssetInSampleSize(String asset, int maxWidthRequired, int maxHeightRequired) {

        int inSampleSize = 1;
        InputStream inputStream = null;
        try {

            inputStream = Application.assets().open(asset);
            inSampleSize = optimalBitmapInSampleSize(inputStream, maxWidthRequired, maxHeightRequired);

        } catch (Exception | Error e) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return inSampleSize;
    }

    public static Bitmap loadScaledAssetBitmap(String asset, int sampleSize) {
        Bitmap bm = null;
        InputStream inputStream = null;
        try {
            inputStream = Application.assets().open(asset);
            bm = loadScaledBitmap(inputStream, sampleSize);
        } catch (Exception | Error e) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return bm;
    }
}
