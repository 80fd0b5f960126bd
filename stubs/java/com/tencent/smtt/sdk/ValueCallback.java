/*
 * Stand-in for the X5 web view SDK's ValueCallback, which receives a value a WebView answers
 * later (a script result, chosen files): hands on to android.webkit.ValueCallback, which it
 * extends, so one can be passed straight to the platform web view.
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
