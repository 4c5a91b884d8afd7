package com.dalradex.dwjassis.ALIAPI;

import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.dalradex.dwjassis.manager.ThreadHelper;
import com.dalradex.dwjassis.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Request/answer messages with the PC client over the IM SDK. A request is the text
 * {"id", "cmd", "data"} sent to the PC account; its answer is {"id", "code", "msg", "data"} from
 * that account. The SDK calls back on the UI thread, the timeouts run there, and so do the
 * callbacks.
 */
public class AliIMMgr {
	private static final String TAG = "AliIMMgr";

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

	/** The session of the last login; null after logout. */
	private YWIMCore mCore;
	private boolean mConnected;
	private String mPcUserId;
	private int mLastRequestId;
	private final Map<Integer, IIMSendMsgCallback> mPending = new HashMap<>();

	/** Starts the login; false when it can't be started. */
	public boolean login(String appKey, String userId, String password, String pcUserId, final IIMEventCallback callback) {
		if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(pcUserId)) {
			return false;
		}
		logout();
		final YWIMCore core = YWAPI.createIMCore(userId, appKey);
		mCore = core;
		mPcUserId = pcUserId;
		core.setMessageListener(new YWIMCore.MessageListener() {
			@Override
			public void onMessage(String fromUserId, String text) {
				if (core == mCore && fromUserId.equals(mPcUserId)) {
					onAnswer(text);
				}
			}
		});
		core.setConnectionListener(new YWIMCore.ConnectionListener() {
			@Override
			public void onDisconnect(int code, String info) {
				if (core != mCore) {
					return;
				}
				LogUtil.verbose(TAG, "disconnected: " + info);
				mConnected = false;
				failPending(info);
				if (code == YWIMCore.DISCONNECT_KICKED) {
					callback.onIMKicked();
				} else {
					callback.onIMNetDisconnect();
				}
			}
		});
		core.login(password, new YWIMCore.Callback() {
			@Override
			public void onSuccess() {
				if (core == mCore) {
					mConnected = true;
					callback.onIMLoginSuccess();
				}
			}

			@Override
			public void onError(int code, String info) {
				if (core == mCore) {
					LogUtil.verbose(TAG, "login failed: " + info);
					mCore = null;
					callback.onIMLoginFail();
				}
			}
		});
		return true;
	}

	/** Ends the session; requests still waiting get -4. The login's callback hears no more. */
	public void logout() {
		if (mCore != null) {
			mCore.logout();
			mCore = null;
			mConnected = false;
			failPending("logged out");
		}
	}

	public void sendRequest(String cmd, String data, final IIMSendMsgCallback callback, int timeoutSeconds) {
		if (mCore == null || !mConnected) {
			if (callback != null) {
				callback.onResponse(CODE_DISCONNECTED, "not logged in", null);
			}
			return;
		}
		final int id = ++mLastRequestId;
		String text;
		try {
			text = new JSONObject().put("id", id).put("cmd", cmd).put("data", data).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		mPending.put(id, callback);
		mCore.sendP2PMessage(mPcUserId, text, new YWIMCore.Callback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String info) {
				finish(id, CODE_SESSION_ERROR, info, null);
			}
		});
		ThreadHelper.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish(id, CODE_TIMEOUT, "timeout", null);
			}
		}, timeoutSeconds * 1000L);
	}

	/** Hands the answer to the request of the same id, if that one still waits. */
	private void onAnswer(String text) {
		int id;
		JSONObject json;
		try {
			json = new JSONObject(text);
			id = json.getInt("id");
		} catch (JSONException e) {
			LogUtil.verbose(TAG, "unreadable message: " + text);
			return;
		}
		int code;
		String data;
		try {
			code = json.getInt("code");
			data = code == CODE_OK ? json.getString("data") : json.optString("data", null);
		} catch (JSONException e) {
			finish(id, CODE_BAD_ANSWER, "unreadable answer", null);
			return;
		}
		finish(id, code, json.optString("msg"), data);
	}

	private void finish(int id, int code, String msg, String data) {
		IIMSendMsgCallback callback = mPending.remove(id);
		if (callback != null) {
			callback.onResponse(code, msg, data);
		}
	}

	private void failPending(String msg) {
		for (Integer id : mPending.keySet().toArray(new Integer[0])) {
			finish(id, CODE_DISCONNECTED, msg, null);
		}
	}
}
