/*
 * Hosts a login web page with a back button that returns to the previous view through
 * ViewNavigator. The constructors inflate nothing. init() must run first to inflate the layout and
 * set up the WebViewCore, and OpenLoginUrl() then loads a fixed login address into it.
 */
package com.dalradex.dwjassis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.webview.WebViewCore;

import java.lang.reflect.Method;

public class AliLoginView extends RelativeLayout {
    private Button mGoBack;
    private WebViewCore mWebView = null;

    public AliLoginView(Context context) {
        this(context,null);
    }

    public AliLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(){
        inflate(getContext(), R.layout.view_ali_login, this);
        initViews();
    }

    private void initViews() {
        mGoBack = (Button)findViewById(R.id.btn_ali_login_back);
        mGoBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewNavigator.getInstance().showLastView();
            }
        });
        mWebView = (WebViewCore) findViewById(R.id.web_ali_login);

        WebViewCore.InitWebView(mWebView,getContext());

    }

    private void setPageCache(WebSettings settings) {
        try {
            // setPageCacheCapacity is looked up by reflection and called with 5; any failure is
            // ignored and the settings stay unchanged.
            Method method = WebSettings.class.getMethod("setPageCacheCapacity", int.class);
            method.invoke(settings, 5);
        } catch (Exception e) {
        }
    }

    public void OpenLoginUrl(){
        String url = "https://login.m.taobao.com/login.htm?redirectURL=http%3A%2F%2Fwww.alimama.com&loginFrom=wap_alimama";
        // Before init() the web view is still null, so this call does nothing.
        if(mWebView != null){
            mWebView.loadUrl(url);
        }
    }
}
