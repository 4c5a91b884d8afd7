package com.dalradex.dwjassis.config;

/**
 * Values DwjApp sets once at startup.
 */
public class AppConstants {
	/** Screen width in pixels. */
	public static int intSetting1;
	/** Screen height in pixels. */
	public static int intSetting2;
	/** 20dp in pixels. */
	public static int intSetting3;
	/** 100dp in pixels. */
	public static int intSetting4;
	public static boolean debugMode;
	public static boolean releaseFlag1;
	public static boolean releaseFlag2;
}
