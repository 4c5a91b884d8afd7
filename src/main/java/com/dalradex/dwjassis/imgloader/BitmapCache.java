package com.dalradex.dwjassis.imgloader;

/**
 * Has no members; BitmapCache$1 keeps a reference to it as this$0.
 */
public class BitmapCache
{
}
