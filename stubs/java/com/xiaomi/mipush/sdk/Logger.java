/*
 * Stand-in for the Xiaomi push SDK's Logger, which no registry serves.
 * The stand-in push client writes no log, so the app's logger is not needed.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    public static void setLogger(Context context, LoggerInterface logger) {
    }
}
