/*
 * Shows a report detail page in a WebViewCore, with a back button that returns to the previous
 * view. The constructor calls init(), which inflates the layout and prepares the web view, so
 * loadDingDanPage() can load its fixed address right after construction.
 */
package com.dalradex.dwjassis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.webview.WebViewCore;

public class DingDanDetailsView extends RelativeLayout {
    private WebViewCore mWebViewCore;

    public DingDanDetailsView(Context context) {
        this(context, null);
    }

    public DingDanDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public void init() {
        inflate(getContext(), R.layout.view_dingdan_details, this);

        mWebViewCore = (WebViewCore) findViewById(R.id.web_dingdan_details_info);

        WebViewCore.InitWebView(mWebViewCore, getContext());

        findViewById(R.id.btn_toolbar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewNavigator.getInstance().showLastView();
            }
        });
    }

    public void loadDingDanPage() {
        // findViewById returns null when the layout lacks the web view id, and in that case
        // nothing is loaded.
        if (mWebViewCore != null)
            mWebViewCore.loadUrl("http://h5.m.taobao.com/taokeapp/report/detail.html");
    }
}
