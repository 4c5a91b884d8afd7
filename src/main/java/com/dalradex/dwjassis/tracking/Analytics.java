package com.dalradex.dwjassis.tracking;

import com.dalradex.dwjassis.DwjApp;
import com.umeng.analytics.MobclickAgent;

public class Analytics
{
    /**
     * Passes the event name with the application context to MobclickAgent.onEvent.
     */
    public static void trackEvent(String event)
    {
        MobclickAgent.onEvent(DwjApp.getAppContext(), event);
    }
}
