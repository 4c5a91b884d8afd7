/*
 * Detects a finished web login, reads the session token from the WebView cookie store and loads
 * the user's account list. For URLs on the matched hosts, checkLoginSucceed runs on
 * ThreadHelper.executeAsync: readTokenFromCookie, then AlimamaReportClient.checkLoginStatus with
 * the shared queryParams, then fetchAdzones, which fills accounts with the token. When accounts is
 * not empty afterwards, its first entry becomes currentAccount and a success toast is shown. A
 * failed step ends the chain.
 */
package com.dalradex.dwjassis.product;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dalradex.dwjassis.ALIAPI.AlimamaReportClient;
import com.dalradex.dwjassis.manager.ThreadHelper;
import com.dalradex.dwjassis.utils.CustomToastUtil;
import com.dalradex.dwjassis.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AliLoginManager
{
    private static AliLoginManager instance = null;

    public static AliLoginManager getInstance()
    {
        if (instance == null)
        {
            instance = new AliLoginManager();
        }
        return instance;
    }

    private List<AliModel.Account> accounts = new ArrayList<>();
    private AliModel.Account currentAccount = null;
    private AliModel.QueryParams queryParams = new AliModel.QueryParams();

    public void checkLoginSucceed(WebView v, String url)
    {
        LogUtil.verbose("AliLoginManager", "onCheckWebViewLoginSucceed " + url);
        if (url.contains("pub.alimama.com") || url.contains("http://www.alimama.com/"))
        {
            ThreadHelper.executeAsync(new Runnable()
            {
                @Override
                public void run()
                {
                    if (readTokenFromCookie())
                    {
                        if (AlimamaReportClient.checkLoginStatus(queryParams))
                        {
                            if (AlimamaReportClient.fetchAdzones(getToken(), accounts, queryParams) && accounts.size() != 0)
                            {
                                currentAccount = accounts.get(0);
                                CustomToastUtil.getInstance().show("登录成功");
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * With the cookie string a=1; _tb_token_=abc; b=2 it keeps _tb_token_=abc, so token includes
     * the cookie name and equals sign; with no cookies for the host, or no _tb_token_ among them,
     * it returns false and leaves token unchanged.
     */
    public boolean readTokenFromCookie()
    {
        String cookieString = CookieManager.getInstance().getCookie("http://pub.alimama.com");
        if (!TextUtils.isEmpty(cookieString))
        {
            int tokenStart = cookieString.indexOf("_tb_token_");
            if (tokenStart < 0)
            {
                return false;
            }
            cookieString = cookieString.substring(tokenStart, cookieString.length());
            if (!TextUtils.isEmpty(cookieString))
            {
                // the token may be the last cookie, without a trailing ';'
                int tokenEnd = cookieString.indexOf(";");
                if (tokenEnd >= 0)
                {
                    cookieString = cookieString.substring(0, tokenEnd);
                }
                if (!TextUtils.isEmpty(cookieString))
                {
                    token = cookieString;
                    return true;
                }
            }
        }

        return false;
    }

    private String token;

    /**
     * Null until readTokenFromCookie first succeeds.
     */
    public String getToken()
    {
        return token;
    }

}
