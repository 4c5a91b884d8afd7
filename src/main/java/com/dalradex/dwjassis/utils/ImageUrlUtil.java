package com.dalradex.dwjassis.utils;

public class ImageUrlUtil {
	/**
	 * Gives a protocol-relative picture address ("//host/a.jpg") the https scheme; null gives "".
	 */
	public static String getImageUrl(String url) {
		if (url == null) {
			return "";
		}
		return url.startsWith("//") ? "https:" + url : url;
	}

	/** Milliseconds since the epoch, as the report queries' cache buster. */
	public static long getTimestamp() {
		return System.currentTimeMillis();
	}
}
