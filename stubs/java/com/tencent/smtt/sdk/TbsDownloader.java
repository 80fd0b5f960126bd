/*
 * Stand-in for the X5 web view SDK's TbsDownloader, which checks for and fetches the SDK's
 * browser core: hands on to android.webkit, as the web views here are the platform's own, so
 * there is never a core to fetch.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {

    /**
     * Whether a browser core has to be downloaded before web views can show pages: never, as the
     * system web view is used.
     */
    public static boolean needDownload(Context context, boolean forceUpdate) {
        return false;
    }
}
