/*
 * Static helpers that read device and app identity and show or hide the soft keyboard. getDeviceId
 * combines getImei, the system android_id setting and getSerialNumber into one MD5 hex string
 * through EncryptUtil, so its value changes if any of those inputs change. Failures are swallowed
 * and turned into fallback values such as null, an empty string or a fixed placeholder, not
 * exceptions.
 */
package com.dalradex.dwjassis.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import com.dalradex.dwjassis.DwjApp;

import java.io.FileInputStream;
import java.lang.reflect.Method;

/**
 * Provide basic device information.
 */
public class DeviceUtil {
	private static boolean initialized = false;

	private static boolean enabled = false;
	
	/**
	 * Only a real IMEI is cached; when lookup fails, the placeholder is returned but not stored,
	 * so later calls try again.
	 */
	private static String cachedImei = null;

	/**
	 * get the process name
	 * @return process name of this application.
	 */
	public static String getProcessName() {
		String ret = null;
		FileInputStream stream = null;
		try {
			byte[] buf = new byte[256];
			int idx = 0;
			stream = new FileInputStream("/proc/self/cmdline");
			int token = 0;
			int maxLen = buf.length;
			// /proc/self/cmdline separates arguments with NUL bytes, and read returns 0 for NUL
			// and -1 at end of file. The loop therefore stops after the first argument, the
			// process name, and keeps at most 256 bytes.
			while ((token = stream.read()) > 0 && idx < maxLen) {
				buf[idx++] = (byte) token;
			}
			if (idx > 0) {
				ret = new String(buf, 0, idx, "UTF-8");
			}
		} catch (Throwable t) {
		} finally {
			FileUtil.closeQuietly(stream);
		}
		return ret;
	}

	/**
	 * get IMEI
	 * @param ctx - android global context
	 * @return IMEI string if device has telephony module, <br/> 
	 * 		LEMON_DEFAULT_IMEI if cannot retrieve from TelephonyManager.
	 */
	public static synchronized String getImei(Context ctx) {
		// The method is synchronized so concurrent first calls do not race on the cache.
		if (cachedImei != null) {
			return cachedImei;
		}

		if (ctx != null) {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				try {
					cachedImei = tm.getDeviceId();
					if (cachedImei != null) {
						return cachedImei;
					}
				} catch (Exception ex) {
				}
			}
		}

		return "LEMON_DEFAULT_IMEI";
	}
	     
	public static String getSerialNumber(){
	     String serial = "";
	     try {
	             // SystemProperties is not part of the public SDK, so it is reached by reflection;
	             // any failure leaves the serial as an empty string.
	             Class<?> c = Class.forName("android.os.SystemProperties");
	             Method get = c.getMethod("get", String.class);
	             serial = (String) get.invoke(c, "ro.serialno");
	     } catch (Exception ignored) {}
	     return serial;     
	}

	/**
	 * get device id
	 * @param ctx
	 * @return
	 */
	public static String getDeviceId(Context ctx) {
		// String concatenation turns a null android_id into the literal "null" rather than
		// failing.
		return EncryptUtil.md5HexOfString(
				  DeviceUtil.getImei(ctx)
				+ Settings.System.getString(ctx.getContentResolver(), "android_id")
				+ getSerialNumber()
				+ "LEMON_BROWSER"
				);
	}

	public static String getAppVersionName() {
		String versionName = "";
		try {
			versionName = DwjApp.getInstance().getPackageManager().getPackageInfo(DwjApp.getInstance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logException(e);
		}
		return versionName;
	}

	/**
	 * toggleSoftInput flips the keyboard's state, so it hides a keyboard that is already showing.
	 * The context must be an Activity or the cast throws, and nothing happens when no view has
	 * focus.
	 */
	public static void showSoftKeyboard(Context context){
		Activity activity = (Activity)context;
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null && activity.getCurrentFocus() != null){
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void hideSoftKeyboard(Context context){
		Activity activity = (Activity)context;
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null && activity.getCurrentFocus() != null){
			// The focused view's window token tells the input manager which window's keyboard to
			// hide.
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);
		}
	}


}
