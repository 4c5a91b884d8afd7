/*
 * Stand-in for the IM service that the IM SDK connects to, which can't be had here: one service in
 * this process for the whole JVM. It accepts a login with a non-empty user id and password (a
 * second login to an account drops the first one's connection as kicked), carries text messages
 * between the accounts that are online (a message to an account that is offline is lost), and can
 * drop an account's connection. It hands everything to the SDK on the main thread.
 */
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class IMService {
	private static final String TAG = "IMService";
	private static final Map<String, YWIMCore> sOnline = new HashMap<>();

	private IMService() {
	}

	static synchronized void login(final YWIMCore core, String password, final YWIMCore.Callback callback) {
		if (TextUtils.isEmpty(core.getUserId()) || TextUtils.isEmpty(password)) {
			post(new Runnable() {
				public void run() {
					callback.onError(1, "wrong user id or password");
				}
			});
			return;
		}
		Log.i(TAG, "login " + core.getUserId());
		final YWIMCore old = sOnline.put(core.getUserId(), core);
		if (old != null && old != core) {
			post(new Runnable() {
				public void run() {
					old.disconnected(YWIMCore.DISCONNECT_KICKED, "logged in elsewhere");
				}
			});
		}
		post(new Runnable() {
			public void run() {
				callback.onSuccess();
			}
		});
	}

	static synchronized void logout(YWIMCore core) {
		if (sOnline.get(core.getUserId()) == core) {
			sOnline.remove(core.getUserId());
		}
	}

	static synchronized void send(final YWIMCore from, String toUserId, final String text, final YWIMCore.Callback callback) {
		if (sOnline.get(from.getUserId()) != from) {
			post(new Runnable() {
				public void run() {
					callback.onError(2, "not logged in");
				}
			});
			return;
		}
		final YWIMCore to = sOnline.get(toUserId);
		if (to != null) {
			post(new Runnable() {
				public void run() {
					to.received(from.getUserId(), text);
				}
			});
		}
		post(new Runnable() {
			public void run() {
				callback.onSuccess();
			}
		});
	}

	/** Drops the connection of the account, as a lost network does. */
	public static synchronized void dropConnection(String userId) {
		final YWIMCore core = sOnline.remove(userId);
		if (core != null) {
			post(new Runnable() {
				public void run() {
					core.disconnected(YWIMCore.DISCONNECT_NET, "connection lost");
				}
			});
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
