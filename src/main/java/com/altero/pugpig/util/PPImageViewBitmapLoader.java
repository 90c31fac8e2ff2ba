package com.altero.pugpig.util;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.altero.pugpig.ui.Size;

import java.io.InputStream;
import java.net.URL;

/**
 * Sets an ImageView from an image address, downsampled to the size hint and kept in a memory
 * cache shared by all loaders.
 */
public class PPImageViewBitmapLoader {

    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    /**
     * A null address or an unreadable image clears the view.
     */
    public void loadImageViewFromMemoryCache(ImageView imageView, URL url, Size sizeHint) {
        Bitmap bitmap = null;
        if (url != null) {
            String key = url + "@" + sizeHint.width + "x" + sizeHint.height;
            bitmap = memoryCache.get(key);
            if (bitmap == null) {
                try {
                    int sampleSize;
                    try (InputStream in = url.openStream()) {
                        sampleSize = PPBitmapUtils.optimalBitmapInSampleSize(in, (int) sizeHint.width, (int) sizeHint.height);
                    }
                    try (InputStream in = url.openStream()) {
                        bitmap = PPBitmapUtils.loadScaledBitmap(in, sampleSize);
                    }
                } catch (Exception e) {
                    PPLog.Log("PPImageViewBitmapLoader: %s", e);
                }
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
            }
        }
        imageView.setImageBitmap(bitmap);
    }
}
