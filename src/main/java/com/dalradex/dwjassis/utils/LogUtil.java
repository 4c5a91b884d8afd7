/*
 * Every logging method has an empty body, so calls have no effect beyond the caller evaluating the
 * arguments.
 */
package com.dalradex.dwjassis.utils;

/**
 * logging interface.
 */
public class LogUtil {
	public static void verbose(String tag, String msg){
	}
	
	public static void debug(String tag, String msg){
	}
	
	public static void info(String tag, String msg){
	}
	
	public static void warn(String tag, String msg){
	}
	
	public static void logException(Exception e) {
	}
}
