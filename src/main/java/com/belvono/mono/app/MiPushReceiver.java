/*
 * Receives callbacks from the Xiaomi push SDK and logs each one. For arrived and clicked
 * notifications, it hands the message content to PushHelper. Pass-through messages and register
 * results are only logged, and command results are ignored.
 */
package com.belvono.mono.app;

import android.content.Context;
import android.text.TextUtils;

import com.belvono.mono.ui.common.vender.PushHelper;
import com.belvono.mono.util.LogUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushReceiver extends PushMessageReceiver {
    private static final String TAG = MiPushReceiver.class.getSimpleName();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtil.e(TAG, "onReceivePassThroughMessage: " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtil.e(TAG, "onNotificationMessageClicked: " + message.toString());
        String content = message.getContent();
        // Null or empty content is dropped, so PushHelper is only called with a non-blank payload.
        if (!TextUtils.isEmpty(content)) {
            PushHelper.getHelper().onPushClick(context, content);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtil.e(TAG, "onNotificationMessageArrived: " + message.toString());
        String content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            // Unlike the click path, this passes the SDK's notify id along with the content.
            PushHelper.getHelper().onPushReceive(context, message.getNotifyId(), content);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtil.e(TAG, "onReceiveRegisterResult: register success");
    }
}
