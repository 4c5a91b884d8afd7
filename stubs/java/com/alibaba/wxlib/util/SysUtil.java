/*
 * Stand-in for com.alibaba.wxlib.util.SysUtil of the IM SDK, which no package registry serves.
 * The process checks read the name of the current process: the app's main process is named after
 * the package, the IM service's process after the package with a ":TcmsService" suffix.
 */
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {
	private static Application sApplication;

	public static void setApplication(Application application) {
		sApplication = application;
	}

	public static boolean isTCMSServiceProcess(Context context) {
		return (context.getPackageName() + ":TcmsService").equals(Application.getProcessName());
	}

	public static boolean isMainProcess() {
		return sApplication != null && sApplication.getPackageName().equals(Application.getProcessName());
	}
}
