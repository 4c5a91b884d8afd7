/*
 * Callback contract that receives a result as one string.
 */
package com.dalradex.dwjassis.volley;

public interface IVolleyCallback {
	public void callback(String callbackStr);
}
