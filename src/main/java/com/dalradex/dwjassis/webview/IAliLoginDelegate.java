/*
 * Callback contract called when a web view finishes loading a page.
 */
package com.dalradex.dwjassis.webview;

import android.webkit.WebView;

public interface IAliLoginDelegate {
    void onPageFinished(WebView view, String url);
}
