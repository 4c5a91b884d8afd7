/*
 * Stand-in for the entry point of the IM SDK (com.alibaba.mobileim), which no package registry
 * serves: there is no IM service to set up, so init only logs the app key.
 */
package com.alibaba.mobileim;

import android.app.Application;
import android.util.Log;

public class YWAPI {
	public static void init(Application application, String appKey) {
		Log.i("YWAPI", application.getPackageName() + " init " + appKey);
	}
}
