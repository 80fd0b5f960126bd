/*
 * Stand-in for the X5 web view SDK's CookieSyncManager, which writes the web views' cookies to
 * storage on Android versions before 5.0: hands on to android.webkit.CookieSyncManager.
 * getInstance answers null until createInstance has made the one instance.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {

    private static CookieSyncManager sInstance;

    private final android.webkit.CookieSyncManager mSyncManager;

    private CookieSyncManager(android.webkit.CookieSyncManager syncManager) {
        mSyncManager = syncManager;
    }

    public static synchronized CookieSyncManager getInstance() {
        return sInstance;
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieSyncManager(android.webkit.CookieSyncManager.createInstance(context));
        }
        return sInstance;
    }

    public void sync() {
        mSyncManager.sync();
    }
}
