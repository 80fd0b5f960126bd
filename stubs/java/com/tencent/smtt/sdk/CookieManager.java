/*
 * Stand-in for the X5 web view SDK's CookieManager, which manages the cookies its web views send
 * and keep: hands on to android.webkit.CookieManager, the store the platform web views use.
 */
package com.tencent.smtt.sdk;

public class CookieManager {

    private static CookieManager sInstance;

    private final android.webkit.CookieManager mCookieManager;

    private CookieManager(android.webkit.CookieManager cookieManager) {
        mCookieManager = cookieManager;
    }

    public static synchronized CookieManager getInstance() {
        if (sInstance == null) {
            sInstance = new CookieManager(android.webkit.CookieManager.getInstance());
        }
        return sInstance;
    }

    public void setAcceptCookie(boolean accept) {
        mCookieManager.setAcceptCookie(accept);
    }

    /**
     * Lets the given view's pages set and send cookies of other sites (Android 5.0 and later).
     */
    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        mCookieManager.setAcceptThirdPartyCookies((android.webkit.WebView) webView.getView(), accept);
    }

    /**
     * The Cookie header value held for url, or null when there is none.
     */
    public String getCookie(String url) {
        return mCookieManager.getCookie(url);
    }

    public void removeExpiredCookie() {
        mCookieManager.removeExpiredCookie();
    }

    /**
     * Writes the cookies held in memory to storage (Android 5.0 and later).
     */
    public void flush() {
        mCookieManager.flush();
    }
}
