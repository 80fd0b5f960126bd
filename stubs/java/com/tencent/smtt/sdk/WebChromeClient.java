/*
 * Stand-in for the X5 web view SDK's WebChromeClient, which is told of a WebView's browser events
 * (progress, file choosing): hands on to android.webkit.WebChromeClient. WebView.setWebChromeClient
 * passes the platform's callbacks on to these methods with the SDK-style WebView; each default
 * answers as the platform's does.
 */
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * Asks for files for a page's file input. True means the client took the request and will
     * answer through filePathCallback (null for none); false lets the view cancel it.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    /**
     * The single-file request of web views before Android 5.0. The platform web view asks through
     * onShowFileChooser only, so this is never called from it; by default it answers no file.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        valueCallback.onReceiveValue(null);
    }

    /**
     * What a page's file input asks for. The app's clients read nothing from it, so it carries
     * none of the platform's request.
     */
    public static class FileChooserParams {
        FileChooserParams() {
        }
    }
}
