/*
 * Single callback that receives an HTTP response body as a string.
 */
package com.dalradex.dwjassis.listener;

public interface IHttpProxyCallback
{
    void responseCall(String content);
}
