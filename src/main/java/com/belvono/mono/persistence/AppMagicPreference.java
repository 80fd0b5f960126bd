/*
 * Holds one on/off switch in a process-wide singleton. The switch is loaded into mMagicIsOn from
 * its own preferences file when createSharedContext first runs. The static isMagicSetOn and
 * updateMagicSetState work through that instance: before it exists, reads give false and writes
 * are dropped. A write updates the field and commits to storage synchronously.
 */
package com.belvono.mono.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class AppMagicPreference {
    public static final String SETTING_PREFERENCE_NAME = "com.belvono.magic_setting";
    private static final String MAGIC_SETTING_SWITCH = "magic_setting_switch";
    private static AppMagicPreference sharedInstance = null;
    private Context mApplicationContext;
    private boolean mMagicIsOn;


    private AppMagicPreference() {

    }

    public static AppMagicPreference createSharedContext(Context applicationContext) {
        if (sharedInstance == null) {
            sharedInstance = new AppMagicPreference();
            sharedInstance.mApplicationContext = applicationContext.getApplicationContext();
            sharedInstance.loadMagicSetState();
        }
        return sharedInstance;
    }

    /**
     * Returns false until createSharedContext has run, whatever value is stored.
     */
    public static boolean isMagicSetOn() {
        if(sharedInstance == null)  {
            return false;
        }
        return sharedInstance.getMagicSetState();
    }

    public static void updateMagicSetState(boolean isOn) {
        if(sharedInstance != null) {
            sharedInstance.setMagicSetState(isOn);
        }
    }

    private boolean getMagicSetState() {
        return mMagicIsOn;
    }

    private void setMagicSetState(boolean isOn) {
        if(mApplicationContext != null) {
            mMagicIsOn = isOn;
            SharedPreferences preferences = mApplicationContext.getSharedPreferences(SETTING_PREFERENCE_NAME, Context.MODE_PRIVATE);
            // commit blocks until the value is written, unlike apply, so the switch is on disk
            // when this returns.
            preferences.edit().putBoolean(MAGIC_SETTING_SWITCH, isOn).commit();
        }
    }

    private void loadMagicSetState() {
        if(mApplicationContext != null) {
            SharedPreferences preferences = mApplicationContext.getSharedPreferences(SETTING_PREFERENCE_NAME, Context.MODE_PRIVATE);
            // Defaults to off when the key has never been written.
            mMagicIsOn = preferences.getBoolean(MAGIC_SETTING_SWITCH, false);
        }
    }
}
