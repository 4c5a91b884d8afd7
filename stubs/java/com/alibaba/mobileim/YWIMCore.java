/*
 * Stand-in for the IM SDK's client of one account (com.alibaba.mobileim), which no package registry
 * serves: it logs in to the IM service (the IMService stand-in beside it), sends text messages to
 * other accounts and hands the messages and connection losses that the service reports to its
 * listeners. Every callback runs on the main thread.
 */
package com.alibaba.mobileim;

public class YWIMCore {
	/** Codes of ConnectionListener.onDisconnect. */
	public static final int DISCONNECT_NET = 1;
	public static final int DISCONNECT_KICKED = 2;

	public interface Callback {
		void onSuccess();

		void onError(int code, String info);
	}

	public interface MessageListener {
		void onMessage(String fromUserId, String text);
	}

	public interface ConnectionListener {
		void onDisconnect(int code, String info);
	}

	private final String mUserId;
	private MessageListener mMessageListener;
	private ConnectionListener mConnectionListener;

	YWIMCore(String userId) {
		mUserId = userId;
	}

	String getUserId() {
		return mUserId;
	}

	public void setMessageListener(MessageListener listener) {
		mMessageListener = listener;
	}

	public void setConnectionListener(ConnectionListener listener) {
		mConnectionListener = listener;
	}

	public void login(String password, Callback callback) {
		IMService.login(this, password, callback);
	}

	public void logout() {
		IMService.logout(this);
	}

	public void sendP2PMessage(String toUserId, String text, Callback callback) {
		IMService.send(this, toUserId, text, callback);
	}

	void received(String fromUserId, String text) {
		if (mMessageListener != null) {
			mMessageListener.onMessage(fromUserId, text);
		}
	}

	void disconnected(int code, String info) {
		if (mConnectionListener != null) {
			mConnectionListener.onDisconnect(code, info);
		}
	}
}
