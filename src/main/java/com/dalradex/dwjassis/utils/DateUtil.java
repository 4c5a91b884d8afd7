package com.dalradex.dwjassis.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class DateUtil {
	/** A mainland mobile number: 11 digits, 1 then 3 to 9. */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 6 to 16 letters or digits. */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	public static boolean isValidPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * Toasts the rule when the password breaks it.
	 */
	public static boolean isValidPassword(String password) {
		if (password != null && PASSWORD.matcher(password).matches()) {
			return true;
		}
		CustomToastUtil.getInstance().show("密码为6-16位字母或数字");
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The date the given number of days before today, as yyyy-MM-dd.
	 */
	public static String getDateBefore(Integer days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}

	/**
	 * {width, height}; a view not laid out yet is measured at its wished size.
	 */
	public static int[] getViewSize(View view) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
			return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
		}
		return new int[]{view.getWidth(), view.getHeight()};
	}
}
