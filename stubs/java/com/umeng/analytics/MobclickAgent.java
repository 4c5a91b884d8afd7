/*
 * Stand-in for the analytics service's agent (com.umeng.analytics), which no package registry
 * serves: it writes each event to the log instead of sending it.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void a(Context context, String event) {
		Log.i("MobclickAgent", context.getPackageName() + " event " + event);
	}
}
