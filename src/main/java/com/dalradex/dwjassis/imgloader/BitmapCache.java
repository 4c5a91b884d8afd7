package com.dalradex.dwjassis.imgloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache
{
    // Bitmap cache that measures entries by their byte size
    class BitmapLruCache extends LruCache<String, Bitmap>
    {
        /**
         * maxSize is the cache limit, in the same units sizeOf returns: bytes.
         */
        BitmapLruCache(int maxSize)
        {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap)
        {
            // Each bitmap counts its pixel memory toward the limit. Example: 100 rows of 400 bytes
            // count 40,000.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }
}
