// Stand-in for the X5 web view's cookie sync (com.tencent.smtt.sdk.CookieSyncManager): the
// stand-in CookieManager keeps cookies in memory only, so there is nothing to write out.
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {
    private static CookieSyncManager instance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called before CookieSyncManager::getInstance()");
        }
        return instance;
    }

    /** Nothing to start: the cookies live in memory only, where the web view reads them. */
    public void startSync() {
    }

    /** Nothing to write out, as above. */
    public void sync() {
    }
}
