package com.dalradex.dwjassis.serverapi;

import com.android.volley.Request;
import com.dalradex.dwjassis.net.HttpProxy;
import com.dalradex.dwjassis.utils.CustomToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the app's own backend.
 */
public class SAPI {
	/** Each request is a form POST to USER_API + action; the answer is {"code", "msg", "data"}, code 0 meaning done. */
	private static final String USER_API = "http://api.dwjassis.example/user/";
	private static final String GOODS_API = "http://api.dwjassis.example/goods/list";

	public static class LoginInfo {
		public String username;
		public String password;
		public String tkss;
		public int status;
		public int isExpire;
		public String appKey;
		public String mobileUserId;
		public String mobilePassword;
		public String pcUserId;
		public String extraInfo;
		public int vipLevel;
	}

	public static class RegisterInfo {
		public String username;
		public String password;
		public String userCode;
		public String checkCode;
		public String codeTime;
		public String activeDesc;
		public int activeType;
	}

	public static class PhoneCodeInfo {
		public String checkCode;
		public int codeTime;
	}

	public static class UserCheckResult {
		public static final int unknown = -1;
		public static final int notExist = 0;
		public static final int exist = 1;
	}

	public static int checkUserExists(String username) {
		JSONObject data = post("check", "username", username);
		if (data == null) {
			return UserCheckResult.unknown;
		}
		return data.optInt("exist") != 0 ? UserCheckResult.exist : UserCheckResult.notExist;
	}

	/** Asks for a code sent by SMS to the phone; info gets the checkCode the code is tied to. */
	public static boolean requestPhoneCode(String username, PhoneCodeInfo info) {
		JSONObject data = post("phonecode", "username", username);
		if (data == null) {
			return false;
		}
		info.checkCode = data.optString("checkCode");
		info.codeTime = data.optInt("codeTime");
		return true;
	}

	/** info.activeType and info.activeDesc take what the backend grants the new account. */
	public static boolean register(RegisterInfo info) {
		JSONObject data = post("register", "username", info.username, "password", info.password,
				"userCode", info.userCode, "checkCode", info.checkCode, "codeTime", info.codeTime);
		if (data == null) {
			return false;
		}
		info.activeType = data.optInt("activeType");
		info.activeDesc = data.optString("activeDesc");
		return true;
	}

	public static boolean loginByPassword(LoginInfo info) {
		return readLogin(post("login", "username", info.username, "password", info.password), info);
	}

	public static boolean loginByToken(LoginInfo info) {
		return readLogin(post("tokenlogin", "username", info.username, "tkss", info.tkss), info);
	}

	/** vcode is the SMS code, sid the checkCode it is tied to. */
	public static boolean resetPassword(String username, String password, String vcode, String sid, String codeTime) {
		return post("resetpassword", "username", username, "password", password, "userCode", vcode,
				"checkCode", sid, "codeTime", codeTime) != null;
	}

	public static boolean activate(String username, String activationCode) {
		return post("activate", "username", username, "code", activationCode) != null;
	}

	private static boolean readLogin(JSONObject data, LoginInfo info) {
		if (data == null) {
			return false;
		}
		info.tkss = data.optString("tkss");
		// An answer without status or isExpire counts as expired.
		info.status = data.optInt("status", 1);
		info.isExpire = data.optInt("isExpire", 1);
		info.appKey = data.optString("appKey");
		info.mobileUserId = data.optString("mobileUserId");
		info.mobilePassword = data.optString("mobilePassword");
		info.pcUserId = data.optString("pcUserId");
		info.vipLevel = data.optInt("vipLevel");
		return true;
	}

	/**
	 * Posts the form (names and values in turn) to the action and returns the answer's data. A
	 * refusal or a failed request shows the backend's message, or a network error, and gives null.
	 * Blocks: call it off the UI thread.
	 */
	private static JSONObject post(String action, String... form) {
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < form.length; i += 2) {
			params.put(form[i], form[i + 1] == null ? "" : form[i + 1]);
		}
		String body = HttpProxy.requestJsonSync(Request.Method.POST, USER_API + action, null, params, null);
		try {
			JSONObject answer = new JSONObject(body);
			if (answer.getInt("code") == 0) {
				JSONObject data = answer.optJSONObject("data");
				return data == null ? new JSONObject() : data;
			}
			CustomToastUtil.getInstance().show(answer.optString("msg"));
		} catch (JSONException e) {
			CustomToastUtil.getInstance().show("网络连接失败，请稍后重试");
		}
		return null;
	}

	/**
	 * One page of the goods list: itemsPerPage products from offset page, as the JSON array the
	 * backend answers, or "" on failure. A null keyword is left out of the form.
	 */
	public static String requestGoodsList(int type, String keyword, String category, String sorting, int page, int itemsPerPage) {
		Map<String, String> params = new HashMap<>();
		params.put("type", String.valueOf(type));
		if (keyword != null) {
			params.put("keyword", keyword);
		}
		params.put("category", category);
		params.put("sorting", sorting);
		params.put("page", String.valueOf(page));
		params.put("itemsPerPage", String.valueOf(itemsPerPage));
		return HttpProxy.requestJsonSync(Request.Method.POST, GOODS_API, null, params, null);
	}
}
