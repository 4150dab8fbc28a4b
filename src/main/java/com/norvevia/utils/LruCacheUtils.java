package com.norvevia.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class LruCacheUtils {
    /**
     * A cache sized in bytes, an eighth of the heap the VM may grow to.
     */
    public static LruCache<String, Bitmap> createBitmapCache() {
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        return new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }
}
