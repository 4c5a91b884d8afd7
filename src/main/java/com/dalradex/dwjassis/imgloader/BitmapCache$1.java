package com.dalradex.dwjassis.imgloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

// Bitmap cache that measures entries by their byte size
class BitmapCache$1 extends LruCache<String, Bitmap>
{
    final BitmapCache this$0;

    /**
     * i is the cache limit, in the same units sizeOf returns: bytes.
     */
    BitmapCache$1(BitmapCache cache, int i)
    {
        super(i);
        this$0 = cache;
    }

    @Override
    protected int sizeOf(String s, Bitmap bitmap)
    {
        // Each bitmap counts its pixel memory toward the limit. Example: 100 rows of 400 bytes
        // count 40,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
