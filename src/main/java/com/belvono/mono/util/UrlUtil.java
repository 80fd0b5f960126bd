/*
 * Asks the server how a link may be opened and acts on the returned redirection_type. MONO_BROWSER
 * runs the caller's listener, while the other known types open the system browser or a
 * rejected-link dialog.
 */
package com.belvono.mono.util;

import android.content.Context;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.request.CheckUrl;
import com.belvono.mono.ui.common.MONORouter;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class UrlUtil {

    /**
     * Values of redirection_type returned by checkUrl; any other value is ignored.
     */
    private static final int MONO_BROWSER = 1;
    private static final int SYSTEM_BROWSER = 2;
    private static final int COPY_TO_CLIPBOARD = 3;

    public interface OnUrlCheckListener {
        void onCheckSuccess();
    }

    public static void checkUrl(Context context, String url, Action0 listener) {
        ApiClient.init().checkUrl(new CheckUrl(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkUrlTypeResult -> {
                    // A null result or an unknown type does nothing, and the listener may be null.
                    if (checkUrlTypeResult != null) {
                        switch(checkUrlTypeResult.redirection_type) {
                            case MONO_BROWSER:
                                if (listener != null) {
                                    listener.call();
                                }
                                break;
                            case SYSTEM_BROWSER:
                                MONORouter.startOtherSystemWebView(context, url);
                                break;
                            case COPY_TO_CLIPBOARD:
                                DialogUtil.showRejectedUrlDialog(context, url);
                                break;
                            default:
                                break;
                        }
                    }
                }, new ErrorHandlerProxy(throwable -> {
                        // When the request fails the listener is still called, so a failure
                        // behaves like MONO_BROWSER.
                        if (listener != null) {
                            listener.call();
                        }
                }));
    }
}
