package com.dalradex.dwjassis.config;

/**
 * Values DwjApp sets once at startup.
 */
public class AppConstants {
	/** Screen width in pixels. */
	public static int screenWidth;
	/** Screen height in pixels. */
	public static int screenHeight;
	/** 20dp in pixels. */
	public static int dp20Px;
	/** 100dp in pixels. */
	public static int dp100Px;
	public static boolean debugMode;
	public static boolean releaseFlag1;
	public static boolean releaseFlag2;
}
