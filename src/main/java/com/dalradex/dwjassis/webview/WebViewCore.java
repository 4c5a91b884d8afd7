/*
 * WebView subclass that installs its own clients when it is built. Only http, https and rtsp links
 * load inside the view, each page start is reported to the login manager, SSL errors cancel the
 * load, and page permission requests are denied. The static InitWebView separately configures a
 * view's settings (JavaScript, zoom, storage, caching, mixed content) and has to be called
 * explicitly, because the constructor does not call it. setPageCache reaches a settings method
 * through reflection.
 */
package com.dalradex.dwjassis.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalradex.dwjassis.DwjApp;
import com.dalradex.dwjassis.product.AliLoginManager;
import com.dalradex.dwjassis.utils.LogUtil;

import java.lang.reflect.Method;

public class WebViewCore extends WebView {
    private static final String TAG = "AliLoginWebView";

    private static final String[] COMMON_SCHEMES = { "http://", "https://", "rtsp://" };

    public WebViewCore(Context context) {
        this(context, null);
    }

    public WebViewCore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private boolean isCommonScheme(String url) {
        boolean ret = false;
        if (url != null) {
            for (int i = 0; i < COMMON_SCHEMES.length; i++) {
                if (url.toLowerCase().startsWith(COMMON_SCHEMES[i])) {
                    return true;
                }
            }
        }
        return ret;
    }

    private void init() {
        /*
         * 设置WebviewClient用于控制界面的显示
         */
        setWebViewClient(new WebViewClient() {
        /*
         * 只有常见协议的链接在WebView中加载
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the app handles the URL, and this override does
            // nothing further with it, so links with other schemes are simply not loaded.
            return !isCommonScheme(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Hands each URL to the login manager as soon as loading begins, before the page
            // content arrives.
            AliLoginManager.getInstance().checkLoginSucceed(view,url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {// 证书校验失败时不继续加载
            LogUtil.verbose(TAG, "onReceivedSslError");
            // Cancelling stops the load; proceed is never called, so a page whose certificate
            // fails is not shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // handle error for API_23 and above
            super.onReceivedError(view, request, error);
        }
    });

        /*
         * 设置WebChromeClient，处理网页的权限请求
         */
        setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        // 网页请求摄像头、麦克风等权限时一律拒绝，不询问用户
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            request.deny();
        }
    });

        setAlwaysDrawnWithCacheEnabled(true);
        setAnimationCacheEnabled(true);
        setScrollbarFadingEnabled(true);

    }

    /**
     * Static, so it applies to any WebView passed in; ctx is used only for the app cache
     * directory, while the geolocation path comes from the application context.
     */
    public static void InitWebView(WebView web_view, Context ctx) {
        WebSettings ws = web_view.getSettings();
        setPageCache(ws);// 设置页面缓存数量

        // 支持js
        ws.setJavaScriptEnabled(true);
        // 提高网页渲染的优先级
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Applied only below JELLY_BEAN_MR2; newer versions skip this call.
            ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        ws.setLoadsImagesAutomatically(true);// 加载加载图片

        ws.setLoadWithOverviewMode(true); // 根据内容的大小，决定是否缩放
        // 支持js打开新的窗口
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持定位
        ws.setGeolocationEnabled(true);
        // 使用宽视口
        ws.setUseWideViewPort(true);
        // 启用数据库存储
        ws.setDatabaseEnabled(true);
        // getDir creates or reuses a private app directory that holds the geolocation database.
        ws.setGeolocationDatabasePath(DwjApp.getAppContext().getDir("database", Context.MODE_PRIVATE).getPath());
        // Re-applies the current agent string, so the agent stays the platform default.
        ws.setUserAgentString(ws.getUserAgentString());
        //支持缩放
        ws.setSupportZoom(true);
        //设置显示缩放控制器
        ws.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        ws.setDisplayZoomControls(false);
        //  进行dom对象的存储
        ws.setDomStorageEnabled(true);
        // app缓存地址
        ws.setAppCachePath(ctx.getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
                .getPath());
        // 激活webView访问文件权限
        ws.setAllowFileAccess(true);
        // 支持应用缓存
        ws.setAppCacheEnabled(true);
        // 默认缓存模式
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        //https页面不加载http内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

    }

    /**
     * Looks up setPageCacheCapacity by reflection and asks for 5 cached pages; any exception, such
     * as the method not existing on this platform, is swallowed, leaving the default.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void setPageCache(WebSettings ws) {

        try {
            Class ws_cls = WebSettings.class;
            Method ws_mtd = ws_cls.getMethod("setPageCacheCapacity",
                    new Class[] { int.class });
            ws_mtd.invoke(ws, new Object[] { 5 });
        } catch (Exception e) {
        }
    }
}
