/*
 * Stand-in for the entry point of the IM SDK (com.alibaba.mobileim), which no package registry
 * serves: init only logs the app key; createIMCore gives the client of one account, which talks to
 * the IMService stand-in.
 */
package com.alibaba.mobileim;

import android.app.Application;
import android.util.Log;

public class YWAPI {
	public static void init(Application application, String appKey) {
		Log.i("YWAPI", application.getPackageName() + " init " + appKey);
	}

	public static YWIMCore createIMCore(String userId, String appKey) {
		Log.i("YWAPI", userId + " with " + appKey);
		return new YWIMCore(userId);
	}
}
