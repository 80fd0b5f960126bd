/*
 * Wraps one private preferences file of assorted settings and one-time flags behind a singleton
 * created by createSharedContext. Nothing is cached in memory: every getter and setter opens the
 * file through sharedMiscPreferences and reads or applies a single key. Several methods read and
 * clear a flag, so the first call returns true and writes false, and every later call returns
 * false. The static sharedContext returns null, and sharedPreferences fails, until
 * createSharedContext has run.
 */
package com.belvono.mono.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belvono.mono.app.Constants;

/**
 * App misc preference
 */
public class AppMiscPreference {
    public static final String PREFERENCE_NAME = "com.belvono.mono.misc_context";
    private static final String SETTING_ALARM_INFO_KEY = "setting_alarm_info";
    private static final String SETTING_TRAFFIC_SAVER_KEY = "setting_traffic_saver_info";
    private static final String SETTING_USE_SYSTEM_FONT_KEY = "setting_system_font_info";
    private static final String RESOLVED_SERVER_IP_ADDRESS_KEY = "com.belvono.mono.server_ip_address";
    private static final String SHOULD_USE_DOMAIN_OVER_IP_KEY = "com.belvono.mono.should_us_domain";
    private static final String SETTING_PUSH = "setting_push";

    private static AppMiscPreference sharedInstance = null;

    private Context mContext;

    private AppMiscPreference() {

    }

    /**
     * Keeps the application context so the singleton does not hold an activity. Later calls return
     * the first instance unchanged.
     */
    public static AppMiscPreference createSharedContext(Context context) {
        if (sharedInstance == null) {
            sharedInstance= new AppMiscPreference();
            sharedInstance.mContext = context.getApplicationContext();
        }
        return sharedInstance;
    }

    public static AppMiscPreference sharedContext() {
        return sharedInstance;
    }


    /**
     * Throws a NullPointerException if called before createSharedContext.
     */
    public static SharedPreferences sharedPreferences() {
        return sharedInstance.sharedMiscPreferences();
    }

    public SharedPreferences sharedMiscPreferences() {
        return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }


    /**
     * Treats an absent or empty string under the fixed version key as a first run: it stores the
     * current versionName there and returns true. Once a non-empty value is stored, calls return
     * false. A failed package lookup is only logged.
     */
    public boolean isFirstTimeUseMono(Context applicationContext) {
        SharedPreferences settings = sharedMiscPreferences();
        String current_version = "";
        try{
            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            current_version = packageInfo.versionName;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version_key = "mono_v400";
        if (settings.getString(version_key, "").equals("")) {
            updateMonoUseCount(settings, current_version);
            return true;
        }

        return false;
    }

    /**
     * Returns true only on the first call, and clears the flag in that same call.
     */
    public boolean isFirstTimeGetRecentChat() {
        SharedPreferences settings = sharedMiscPreferences();
        String key = "get_recent_chat";
        boolean result = settings.getBoolean(key, true);
        if (result) {
            updateGetRecentChat(settings);
        }
        return result;
    }

    private void updateGetRecentChat(SharedPreferences settings) {
        // This key must match the one read in isFirstTimeGetRecentChat, or the flag would never
        // clear.
        String key = "get_recent_chat";
        settings.edit().putBoolean(key, false).apply();
    }

    /**
     * Same one-shot pattern under the key mono3, cleared by updateFirstTimeLoginMONO3.
     */
    public boolean isFirstTimeLoginMONO3() {
        SharedPreferences settings = sharedMiscPreferences();
        String key = "mono3";
        boolean result = settings.getBoolean(key, true);
        if (result) {
            updateFirstTimeLoginMONO3(settings);
        }
        return result;
    }

    private void updateFirstTimeLoginMONO3(SharedPreferences settings) {
        settings.edit().putBoolean("mono3", false).apply();
    }

    /**
     * Same one-shot read-and-clear pattern, for the first visit to a screen under key.
     */
    private boolean isFirstTimeGoto(String key) {
        SharedPreferences settings = sharedMiscPreferences();
        // A key that has never been set counts as a first visit.
        boolean result = settings.getBoolean(key, true);
        if (result) {
            settings.edit().putBoolean(key, false).apply();
        }
        return result;
    }

    /**
     * True only on the first visit to the comment screen.
     */
    public boolean isFirstTimeGotoComment() {
        return isFirstTimeGoto("goto_comment");
    }

    /**
     * True only on the first visit to the category tabs.
     */
    public boolean isFirstTimeGotoCategory() {
        return isFirstTimeGoto("goto_category");
    }

    /**
     * True until updateFirstShowFeedTips has recorded that the tips under this key were closed.
     */
    public boolean isFirstShowMonoTips(String key) {
        return sharedMiscPreferences().getBoolean(key, true);
    }

    /**
     * Unlike the read-and-clear methods, clearing here is a separate step the caller must take
     * after isFirstShowMonoTips.
     */
    public void updateFirstShowFeedTips(String key) {
        sharedMiscPreferences().edit().putBoolean(key, false).apply();
    }

    /**
     * Writes to whatever preferences it is given rather than opening the file itself. The version
     * string goes under the same key that isFirstTimeUseMono checks.
     */
    public void updateMonoUseCount(SharedPreferences settings, String version) {
        String version_key = "mono_v400";
        settings.edit().putString(version_key, version).apply();
    }

    public void saveSettingAlarmInfor(boolean alarm) {
        SharedPreferences settings = sharedMiscPreferences();
        settings.edit().putBoolean(SETTING_ALARM_INFO_KEY, alarm).apply();
    }

    public boolean getSettingAlarmInfor() {
        SharedPreferences settings = sharedMiscPreferences();
        // Defaults to true when no value has been saved.
        return settings.getBoolean(SETTING_ALARM_INFO_KEY, true);
    }

    public void saveSettingPush(int status) {
        SharedPreferences settings = sharedMiscPreferences();
        settings.edit().putInt(SETTING_PUSH, status).apply();
    }

    public int getSettingPushStatus() {
        SharedPreferences settings = sharedMiscPreferences();
        // Returns Constants.ALWAYS_ASK_PUSH until saveSettingPush has stored a value.
        return settings.getInt(SETTING_PUSH, Constants.ALWAYS_ASK_PUSH);
    }

    public void saveTrafficSaverInfo(boolean saver) {
        SharedPreferences settings = sharedMiscPreferences();
        settings.edit().putBoolean(SETTING_TRAFFIC_SAVER_KEY, saver).apply();
    }

    public boolean getTrafficSaverInfo() {
        SharedPreferences settings = sharedMiscPreferences();
        // Defaults to false when no value has been saved.
        return settings.getBoolean(SETTING_TRAFFIC_SAVER_KEY, false);
    }

    /**
     * Lets callers tell a saved false from a setting that was never written, since
     * getTrafficSaverInfo returns false for both.
     */
    public boolean hasTrafficSaverKey() {
        SharedPreferences settings = sharedMiscPreferences();
        return settings.contains(SETTING_TRAFFIC_SAVER_KEY);
    }

    public void saveSettingUseSystemFont(boolean use_system_font) {
        SharedPreferences settings = sharedMiscPreferences();
        settings.edit().putBoolean(SETTING_USE_SYSTEM_FONT_KEY, use_system_font).apply();
    }

    public boolean getSettingUseSystemFont() {
        SharedPreferences settings = sharedMiscPreferences();
        // Defaults to false when no value has been saved.
        return settings.getBoolean(SETTING_USE_SYSTEM_FONT_KEY, false);
    }

    public String getServerIPAddress() {
        // Returns a fixed literal and reads no preference.
        return "203.0.113.10";
    }

    private String getResolvedServerIpAddress() {
        SharedPreferences settings = sharedMiscPreferences();
        return settings.getString(RESOLVED_SERVER_IP_ADDRESS_KEY, null);
    }

    /**
     * A null address removes the stored value. Otherwise the write is skipped when the stored
     * value already equals the new one.
     */
    public void setServerAddressResolvedFromDNSPod(String serverAddress) {
        if (serverAddress == null) {
            sharedMiscPreferences().edit().remove(RESOLVED_SERVER_IP_ADDRESS_KEY).apply();
            return;
        }

        String old = getResolvedServerIpAddress();
        if (old == null || !old.equals(serverAddress)) {
            sharedMiscPreferences().edit().putString(RESOLVED_SERVER_IP_ADDRESS_KEY, serverAddress).apply();
        }
    }

    public boolean shouldUseDomainInsteadOfIP() {
        SharedPreferences settings = sharedMiscPreferences();
        // Defaults to true until setShouldUseDomainInsteadOfIP stores a value.
        return settings.getBoolean(SHOULD_USE_DOMAIN_OVER_IP_KEY, true);
    }

    public void setShouldUseDomainInsteadOfIP(boolean shouldUseDomain) {
        SharedPreferences settings = sharedMiscPreferences();
        settings.edit().putBoolean(SHOULD_USE_DOMAIN_OVER_IP_KEY, shouldUseDomain).apply();
    }

    public String cachedTeaPushTextJSON() {
        SharedPreferences settings = sharedMiscPreferences();
        // Returns null until cacheTeaPushTextJSON has stored a string. The text is kept raw and is
        // not parsed here.
        return settings.getString("com.belvono.mono.push_text", null);
    }

    public void cacheTeaPushTextJSON(String text) {
        SharedPreferences settings = sharedMiscPreferences();
        settings.edit().putString("com.belvono.mono.push_text", text).apply();
    }

    /**
     * Keeps the description of the hot patch last downloaded and applied.
     */
    public void setAndroidPatchInfo(String patchInfo) {
        SharedPreferences settings = sharedMiscPreferences();
        settings.edit().putString("com.belvono.mono.android_patch_info", patchInfo).apply();
    }
}
