/*
 * Stand-in for the X5 web view SDK's WebViewClient, which is told of page loads in a WebView:
 * hands on to android.webkit.WebViewClient. WebView.setWebViewClient passes the platform's page
 * callbacks on to these methods with the SDK-style WebView; each default does what the platform's
 * does (the url loads in the view, nothing else happens).
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

    /**
     * True keeps the view from loading url; false lets it load.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
