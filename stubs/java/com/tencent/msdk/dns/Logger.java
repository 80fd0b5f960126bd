/*
 * Stand-in for the Tencent HTTP-DNS SDK's Logger, which no registry serves.
 * Writes the caller's messages to the Android log.
 */
package com.tencent.msdk.dns;

import android.util.Log;

public class Logger {

    private static final String TAG = "HttpDns";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
