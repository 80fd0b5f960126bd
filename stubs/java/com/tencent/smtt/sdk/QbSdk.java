/*
 * Stand-in for the X5 web view SDK's QbSdk, which sets up the SDK's browser core before web
 * views are made: hands on to android.webkit, as the web views here are always the system web
 * view. No core is loaded or initialised, and preInit reports that the system web view is used.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    /**
     * Told once the web views are ready, and whether they use the SDK's own core (true) or the
     * system web view (false).
     */
    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5Core);
    }

    /**
     * Whether the SDK's own browser core is initialised: never, as there is none.
     */
    public static boolean isTbsCoreInited() {
        return false;
    }

    /**
     * Readies the web views; callback (may be null) is told at once that the system web view is
     * used.
     */
    public static void preInit(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onViewInitFinished(false);
        }
    }

    /**
     * Makes the web views use the system web view, which they always do here.
     */
    public static void forceSysWebView() {
    }
}
