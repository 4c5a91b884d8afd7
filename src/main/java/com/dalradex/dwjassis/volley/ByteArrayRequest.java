/*
 * Volley request that hands the raw response bytes to a listener without any decoding.
 * parseNetworkResponse wraps the data together with cache headers parsed from the response, and
 * Volley later calls deliverResponse, which forwards through deliverBytes to the listener. A byte
 * array passed as body is sent as is; any other body object falls back to Volley's parameter-based
 * body.
 */
package com.dalradex.dwjassis.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ByteArrayRequest extends Request<byte[]> {

    private Object body = null;
	private final Response.Listener<byte[]> listener;

	@Override
	protected void deliverResponse(byte[] response) {
		deliverBytes(response);
	}

	public ByteArrayRequest(int method, String url, Object body, Response.Listener<byte[]> listener,
                            Response.ErrorListener errorListener) {
		super(method, url, errorListener);
        this.body = body;
		this.listener = listener;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return super.getParams();  
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();
		// Swaps a null or empty header map for a new HashMap, so the returned map can be modified.
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}

		return headers;
	}

    @Override
    public String getBodyContentType() {
        return super.getBodyContentType();
    }

    @Override
	public byte[] getBody() throws AuthFailureError {
        // A body of any other type is ignored here.
        if(body != null && body instanceof byte[])
            return (byte[])body;
		return super.getBody();
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		return Response.success(response.data,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * Protected hook, so a subclass can intercept the bytes before the listener gets them.
	 */
	protected void deliverBytes(byte[] response) {
		listener.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

}
