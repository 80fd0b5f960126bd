/*
 * Stand-in for the QQ open SDK's IUiListener, which no registry serves.
 * The callback the app passes to QQ sign-in and share calls.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
