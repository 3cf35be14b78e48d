// Stand-in for the X5 web view's settings (com.tencent.smtt.sdk.WebSettings): the plain renderer
// keeps the values it is given.
package com.tencent.smtt.sdk;

import android.os.Build;

/**
 * Only stores each value it is given, whereas the X5 web view applies its settings to how pages
 * load and run; here no page is fetched or run.
 */
public class WebSettings {
    String userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    boolean javaScriptEnabled, domStorageEnabled, allowFileAccess, appCacheEnabled, databaseEnabled;
    boolean allowUniversalAccessFromFileURLs, allowFileAccessFromFileURLs;
    String appCachePath, databasePath, defaultTextEncodingName;
    int cacheMode;

    public String getUserAgentString() {
        return userAgent;
    }

    public void setUserAgentString(String ua) {
        userAgent = ua;
    }

    public void setJavaScriptEnabled(boolean flag) {
        javaScriptEnabled = flag;
    }

    public void setDomStorageEnabled(boolean flag) {
        domStorageEnabled = flag;
    }

    public void setAppCachePath(String path) {
        appCachePath = path;
    }

    public void setAllowFileAccess(boolean allow) {
        allowFileAccess = allow;
    }

    public void setAppCacheEnabled(boolean flag) {
        appCacheEnabled = flag;
    }

    public void setCacheMode(int mode) {
        cacheMode = mode;
    }

    public void setDatabaseEnabled(boolean flag) {
        databaseEnabled = flag;
    }

    public void setDatabasePath(String path) {
        databasePath = path;
    }

    public void setDefaultTextEncodingName(String encoding) {
        defaultTextEncodingName = encoding;
    }

    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        allowUniversalAccessFromFileURLs = flag;
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        allowFileAccessFromFileURLs = flag;
    }
}
