/*
 * Keeps strings under keys chosen by the caller, each with an absolute expiry time in
 * milliseconds, in a private SharedPreferences file. addCache writes a key as a two-entry string
 * set, one entry starting with SUFFIX_DATA and one with SUFFIX_EXPIRED, and sweeps out expired
 * keys once the file holds more than 50. getAvailableToken returns the data part while it is
 * unexpired and deletes the key once its expiry has passed. Writes use commit(), so they are on
 * disk when each call returns.
 */
package com.belvono.mono.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// TODO: 可使用 editor 批量提交数据
public class AppVideoCache {
    private static AppVideoCache sharedInstance;

    private Context mContext;
    public static final String SUFFIX_EXPIRED = "expired:";
    public static final String SUFFIX_DATA = "data:";
    private static final String PREFERENCE_NAME = "com.belvono.mono.video_expired";

    public static AppVideoCache sharedContext(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new AppVideoCache();
            sharedInstance.mContext = context.getApplicationContext();
        }
        return sharedInstance;
    }

    private SharedPreferences sharedAppVideoCache() {
        return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private AppVideoCache() {
    }

    /**
     * expired is compared with System.currentTimeMillis(), so it is a point in time, not a
     * duration: now + 60000 keeps the entry for one minute. Zero or a negative value removes the
     * key instead.
     */
    public void addCache(String cacheKey, long expired, String data) {
        SharedPreferences preferences = sharedAppVideoCache();
        if (expired > 0) {
            Set<String> store = new HashSet<>();
            store.add(SUFFIX_DATA + data);
            store.add(SUFFIX_EXPIRED + expired);
            preferences.edit().putStringSet(cacheKey, store).commit();
            removeOldData(preferences);
        } else {
            if (preferences.contains(cacheKey)) {
                preferences.edit().remove(cacheKey).commit();
            }
        }
    }

    private void removeOldData(SharedPreferences preferences) {
        try {
            // The sweep starts only above 50 keys and removes only expired ones, so the file stays
            // above 50 while all entries are still valid. A malformed expiry ends the rest of the
            // sweep through the catch.
            int cacheSize = 50;
            Map<String, ?> cacheMap = preferences.getAll();
            if (cacheMap != null && cacheMap.size() > cacheSize) {
                Set<String> keySet = cacheMap.keySet();
                for (String key : keySet) {
                    Object o = cacheMap.get(key);
                    if (o != null && o instanceof HashSet) {
                        HashSet<Object> objectSet = (HashSet<Object>) o;
                        for (Object obj : objectSet) {
                            if (obj instanceof String) {
                                String itemStr = (String) obj;
                                if (itemStr.startsWith(SUFFIX_EXPIRED)) {
                                    int length = itemStr.length();
                                    Long expired = Long.valueOf(itemStr.substring(SUFFIX_EXPIRED.length(), length));
                                    if (expired < System.currentTimeMillis()) {
                                        preferences.edit().remove(key).commit();
                                    }
                                    // A set written by addCache holds one expiry entry, so the
                                    // scan of that set ends once it is found.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public String getAvailableToken(String cacheKey) {
        SharedPreferences preferences = sharedAppVideoCache();
        if (preferences.contains(cacheKey)) {
            Set<String> store = preferences.getStringSet(cacheKey, null);
            if (store != null && store.size() > 0) {
                String data = null;
                // A set has no fixed order, so the loop keeps going after it finds the data and
                // returns it only when no past expiry was seen. A set without a data entry yields
                // null.
                for (String item : store) {
                    if (item.startsWith(SUFFIX_DATA)) {
                        data = item.substring(SUFFIX_DATA.length(), item.length());
                    } else if (item.startsWith(SUFFIX_EXPIRED)) {
                        int length = item.length();
                        Long expired = Long.valueOf(item.substring(SUFFIX_EXPIRED.length(), length));
                        if (expired < System.currentTimeMillis()) {
                            preferences.edit().remove(cacheKey).commit();
                            return null;
                        }
                    }
                }
                return data;
            }
        }
        return null;
    }
}
