package com.dalradex.dwjassis.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The app's threads: an IO thread, a network thread and a background thread, each with a Looper
 * (code run there may create Handlers), and the UI thread. init must run before any other call.
 */
public class ThreadHelper {
	private static HandlerThread sIoThread;
	private static HandlerThread sNetworkThread;
	private static HandlerThread sBackgroundThread;
	private static Handler sIoHandler;
	private static Handler sNetworkHandler;
	private static Handler sBackgroundHandler;
	private static Handler sUiHandler;

	public static synchronized void init() {
		if (sUiHandler != null) {
			return;
		}
		sUiHandler = new Handler(Looper.getMainLooper());
		sIoThread = start("dwj-io");
		sIoHandler = new Handler(sIoThread.getLooper());
		sNetworkThread = start("dwj-network");
		sNetworkHandler = new Handler(sNetworkThread.getLooper());
		sBackgroundThread = start("dwj-background");
		sBackgroundHandler = new Handler(sBackgroundThread.getLooper());
	}

	private static HandlerThread start(String name) {
		HandlerThread thread = new HandlerThread(name);
		thread.start();
		return thread;
	}

	public static synchronized void release() {
		if (sUiHandler == null) {
			return;
		}
		sIoThread.quit();
		sNetworkThread.quit();
		sBackgroundThread.quit();
		sUiHandler = null;
	}

	public static void runOnIoThread(Runnable r) {
		sIoHandler.post(r);
	}

	public static void runOnNetworkThread(Runnable r) {
		sNetworkHandler.post(r);
	}

	public static void runInBackground(Runnable r) {
		sBackgroundHandler.post(r);
	}

	/** Runs r on the network thread, so that it may block on a request. */
	public static void executeAsync(Runnable r) {
		runOnNetworkThread(r);
	}

	/** Runs r at once when called on the UI thread, else posts it there. */
	public static void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			sUiHandler.post(r);
		}
	}

	/** Posts r to the UI thread. */
	public static void execute(Runnable r) {
		sUiHandler.post(r);
	}

	/** Runs r on the UI thread after the given delay in milliseconds. */
	public static void postDelayed(Runnable r, long delayMillis) {
		sUiHandler.postDelayed(r, delayMillis);
	}
}
