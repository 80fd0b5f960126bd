/*
 * Stand-in for the QQ open SDK's UserInfo, which no registry serves.
 * The QQ profile can't be fetched without QQ, so the request ends in the caller's
 * IUiListener.onCancel().
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onCancel();
    }
}
