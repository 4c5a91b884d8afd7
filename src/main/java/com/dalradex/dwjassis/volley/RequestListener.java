/*
 * Listener contract with separate hooks for Volley failures and string responses.
 */
package com.dalradex.dwjassis.volley;

import com.android.volley.VolleyError;

public interface RequestListener {
    void requestError(VolleyError error);
    void requestSuccess(String response);
}
