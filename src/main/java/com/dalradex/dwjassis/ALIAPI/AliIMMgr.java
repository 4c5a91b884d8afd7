package com.dalradex.dwjassis.ALIAPI;

/**
 * Request/answer messages with the PC client over the IM SDK.
 */
public class AliIMMgr {
	/** Codes of IIMSendMsgCallback.onResponse. */
	public static final int CODE_OK = 0;
	public static final int CODE_SESSION_ERROR = -1;
	public static final int CODE_NOT_SUPPORTED = -2;
	public static final int CODE_TIMEOUT = -3;
	public static final int CODE_DISCONNECTED = -4;
	public static final int CODE_BAD_ANSWER = -5;

	public interface IIMEventCallback {
		void onIMLoginSuccess();

		void onIMLoginFail();

		void onIMKicked();

		void onIMReLoginSuccess();

		void onIMNetDisconnect();

		void onIMLogout();

		void onIMChkVIPExpire();
	}

	public interface IIMSendMsgCallback {
		void onResponse(int code, String msg, String data);
	}

	/** Starts the login; false when it can't be started. */
	public boolean login(String appKey, String userId, String password, String pcUserId, IIMEventCallback callback) {
		return false;
	}

	public void logout() {
	}

	public void sendRequest(String cmd, String data, IIMSendMsgCallback callback, int timeoutSeconds) {
		if (callback != null) {
			callback.onResponse(CODE_DISCONNECTED, "not logged in", null);
		}
	}
}
