package com.belvono.mono.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceHelper {

    /**
     * Macros a third-party ad monitor URL may carry; each is replaced by a value of this device.
     */
    private static final String MACRO_OS = "__OS__";
    private static final String MACRO_TIMESTAMP = "__TS__";
    private static final String MACRO_IMEI = "__IMEI__";
    private static final String MACRO_ANDROID_ID = "__ANDROIDID__";

    /**
     * 0 stands for Android in the monitor URL convention.
     */
    private static final String OS_ANDROID = "0";

    /**
     * Meizu phones have no back key, so some screens add a back button of their own there.
     */
    public static boolean isMeizu() {
        return containsMeizu(Build.MANUFACTURER) || containsMeizu(Build.BRAND);
    }

    private static boolean containsMeizu(String value) {
        return value != null && value.toLowerCase(Locale.US).contains("meizu");
    }

    /**
     * Fills the monitor macros: __OS__ with 0, __TS__ with the current time in milliseconds, and
     * __IMEI__ and __ANDROIDID__ with the uppercase MD5 of those ids. An id the device does not
     * give leaves its macro empty. URLs without macros come back unchanged.
     */
    public static String updateAdReportUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String result = url;
        if (result.contains(MACRO_OS)) {
            result = result.replace(MACRO_OS, OS_ANDROID);
        }
        if (result.contains(MACRO_TIMESTAMP)) {
            result = result.replace(MACRO_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        }
        if (result.contains(MACRO_IMEI)) {
            result = result.replace(MACRO_IMEI, hashedOrEmpty(getImei(context)));
        }
        if (result.contains(MACRO_ANDROID_ID)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            result = result.replace(MACRO_ANDROID_ID, hashedOrEmpty(androidId));
        }
        return result;
    }

    private static String hashedOrEmpty(String value) {
        return TextUtils.isEmpty(value) ? "" : StringUtils.md5UpperCase(value);
    }

    /**
     * Null when the system withholds it (no phone service, or no permission to read it).
     */
    private static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager == null ? null : telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
