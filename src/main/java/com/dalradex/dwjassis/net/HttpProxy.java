package com.dalradex.dwjassis.net;

import android.text.TextUtils;

import com.android.volley.toolbox.RequestFuture;
import com.dalradex.dwjassis.utils.LogUtil;
import com.dalradex.dwjassis.volley.RequestManager;
import com.dalradex.dwjassis.volley.StringCookieRequest;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Blocking requests through the app's volley queue. Call it off the UI thread: volley delivers
 * the answer there.
 */
public class HttpProxy {
	private static final int TIMEOUT_SECONDS = 20;

	/**
	 * Returns the body, or "" when the request fails or times out. A Set-Cookie of the answer is
	 * written into cookieJson when one is given.
	 */
	public static String requestJsonSync(int method, String url, String cookie, Map params, JSONObject cookieJson) {
		RequestFuture<String> future = RequestFuture.newFuture();
		StringCookieRequest request = new StringCookieRequest(method, url, params, future, cookieJson);
		if (!TextUtils.isEmpty(cookie)) {
			request.setCookie(cookie);
		}
		future.setRequest(request);
		RequestManager.addRequest(request, null);
		try {
			return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (Exception e) {
			LogUtil.logException(e);
			return "";
		}
	}
}
