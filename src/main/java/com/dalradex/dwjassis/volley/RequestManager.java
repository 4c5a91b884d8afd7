/*
 * Holds one process-wide Volley queue, created when the class loads from the application context,
 * and adds requests to it with an optional tag.
 */
package com.dalradex.dwjassis.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalradex.dwjassis.DwjApp;

public class RequestManager {

    public static RequestQueue requestQueue;

    static {
        // create the request queue
        requestQueue = Volley.newRequestQueue(DwjApp.getAppContext());
    }

    // 在request中加入tag
    public static void addRequest(Request<?> request, Object tag) {
        // A null tag leaves the request's existing tag untouched.
        if (tag != null) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }
}
