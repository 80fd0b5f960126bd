package com.belvono.mono.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The identifier the app registers this device under.
 */
public class DeviceInfo {

    private static final String PREFERENCE_NAME = "com.belvono.device_info";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The first call settles the id and stores it, so it stays the same for the life of the
     * install: ANDROID_ID when the system gives one, a random UUID otherwise.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();

        return deviceId;
    }
}
