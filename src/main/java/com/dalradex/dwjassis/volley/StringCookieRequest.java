/*
 * Volley request that decodes the response into a string using the charset from its headers. When
 * it was given a JSONObject, it also copies the first cookie value found in the response headers
 * into it under "Cookie". Outgoing headers come from an internal map that setCookie fills, so a
 * cookie captured from one response can be sent on a later request. Form params passed at
 * construction replace Volley's default params. The second constructor lets a RequestFuture act as
 * both the success listener and the error listener.
 */
package com.dalradex.dwjassis.volley;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.dalradex.dwjassis.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StringCookieRequest extends Request {

    private Response.Listener<String> listener;
    private Map<String, String> headers;
    private Map<String, String> params = null;
    private byte[] body;
    private JSONObject cookieJson = null;

    @SuppressWarnings("unchecked")
    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse only ever produces String results.
        notifyListener((String) response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result = null;
        try {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Matches against the header map's text form rather than looking up a key, e.g.
            // "{Set-Cookie=sid=ab12; Path=/, ...}".
            String allHeadersStringed = response.headers.toString();
            String cookie = allHeadersStringed;
            // The lazy pattern stops at the first semicolon, so only the first name=value pair of
            // the first Set-Cookie occurrence is taken.
            Pattern pattern = Pattern.compile("Set-Cookie.*?;");
            Matcher matcher = pattern.matcher(cookie);
            // When cookieJson is null, nothing is stored even if a cookie matched.
            if(matcher.find() && cookieJson != null){
                cookie = matcher.group();
                LogUtil.warn("LOG","cookie from server " + cookie);
                // Cuts 11 characters from the front and the trailing semicolon, so
                // "Set-Cookie=sid=ab12;" becomes "sid=ab12"; "Set-Cookie=" has the same length as
                // "Set-Cookie:".
                cookie = cookie.substring("Set-Cookie:".length(),cookie.length()-1);
                if(!TextUtils.isEmpty(cookie))
                    cookieJson.put("Cookie",cookie);
            }
            // The response counts as a success whether or not a cookie was found.
            result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both charset and JSON failures turn into a ParseError, which goes to the error
            // listener instead of the string listener.
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    public StringCookieRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener, Map params, JSONObject cookieJson) {
        super(method, url, errorListener);
        this.headers = new HashMap<>();
        this.listener = listener;
        this.params = params;
        this.cookieJson = cookieJson;
        this.body = null;
    }

    public StringCookieRequest(int method, String url, Map params, RequestFuture<String> listener, JSONObject cookieJson) {
        // RequestFuture implements both Listener and ErrorListener, so one object receives both
        // outcomes.
        this(method, url, listener, listener, params, cookieJson);
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {

        // A null params map falls back to Volley's default.
        return (null != params) ? params : super.getParams();
    }

    @Override
    public String getBodyContentType() {

        return super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Without a raw body, Volley's default builds the body from getParams.
        return (null != body) ? body : super.getBody();
    }

    @Override
    protected String getParamsEncoding() {
        return super.getParamsEncoding();
    }

    protected void notifyListener(String response) {
        // With a null listener the response is dropped.
        if (null != listener) {
            listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the live map, so cookies set before the request is sent go out with it.
        return headers;
    }

    /**
     * Replaces any Cookie value set earlier on this request.
     */
    public void setCookie(String cookie){
        headers.put("Cookie", cookie);
    }
}
