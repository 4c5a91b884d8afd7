package com.dalradex.dwjassis.serverapi;

/**
 * Client of the app's own backend.
 */
public class SAPI {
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
		return UserCheckResult.unknown;
	}

	public static boolean requestPhoneCode(String username, PhoneCodeInfo info) {
		return false;
	}

	public static boolean register(RegisterInfo info) {
		return false;
	}

	public static boolean loginByPassword(LoginInfo info) {
		return false;
	}

	public static boolean loginByToken(LoginInfo info) {
		return false;
	}

	public static boolean resetPassword(String username, String password, String vcode, String sid, String extraInfo) {
		return false;
	}

	public static boolean activate(String username, String activationCode) {
		return false;
	}

	/**
	 * One page of the goods list: itemsPerPage products from offset page, as the JSON array the
	 * backend answers, or "" on failure. A null keyword is left out of the form.
	 */
	public static String requestGoodsList(int type, String keyword, String category, String sorting, int page, int itemsPerPage) {
		java.util.Map<String, String> params = new java.util.HashMap<>();
		params.put("type", String.valueOf(type));
		if (keyword != null) {
			params.put("keyword", keyword);
		}
		params.put("category", category);
		params.put("sorting", sorting);
		params.put("page", String.valueOf(page));
		params.put("itemsPerPage", String.valueOf(itemsPerPage));
		return com.dalradex.dwjassis.net.HttpProxy.requestJsonSync(com.android.volley.Request.Method.POST,
				"http://api.dwjassis.example/goods/list", null, params, null);
	}
}
