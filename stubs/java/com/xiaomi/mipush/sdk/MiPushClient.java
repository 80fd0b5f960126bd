/*
 * Stand-in for the Xiaomi push SDK's MiPushClient, which no registry serves.
 * The push service is not rebuilt: registering, the alias and topics reach no server and do
 * nothing, so no push message ever arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void subscribe(Context context, String topic, String category) {
    }
}
