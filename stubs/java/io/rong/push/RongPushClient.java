/*
 * Stand-in for the Rong IM chat SDK's RongPushClient, which no registry serves.
 * The push channel is not rebuilt: registering reaches no server and does nothing.
 */
package io.rong.push;

import android.content.Context;

public class RongPushClient {

    public static void registerMiPush(Context context, String appId, String appKey) {
    }
}
