/*
 * Callback contract that receives a single boolean outcome.
 */
package com.dalradex.dwjassis.volley;

public interface IVolleyBooleanCallback {
	public void callback(boolean result);
}
