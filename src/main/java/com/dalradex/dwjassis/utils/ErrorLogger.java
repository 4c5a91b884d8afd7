/*
 * Installs a process-wide handler for uncaught exceptions that logs the thread's name and the
 * exception, then passes both on to the handler that was installed before it.
 */
package com.dalradex.dwjassis.utils;

/**
 * Logs uncaught exceptions before the default handler ends the process.
 */
public class ErrorLogger {
	public static void init() {
		// Captured before the swap so the chain goes on. If there was none, logging is all that
		// happens. Each further init call wraps the handler again, so every extra call logs each
		// exception once more.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				LogUtil.warn("ErrorLogger", t.getName() + ": " + e);
				if (previous != null) {
					previous.uncaughtException(t, e);
				}
			}
		});
	}
}
