/*
 * Records per tag when content was last refreshed, in the application's refreshTime store keyed by
 * the tag's hash code. It then tells whether 15 minutes have passed since that refresh.
 */
package com.belvono.mono.ui.manager;

import com.belvono.mono.app.MONOApplication;

public class ContentRefreshManager {
    private static ContentRefreshManager refreshManager;

    public static ContentRefreshManager instance() {
        if (refreshManager == null) {
            refreshManager = new ContentRefreshManager();
        }
        return refreshManager;
    }

    /**
     * Stores the current time in milliseconds. Different tags with equal hash codes share one
     * entry.
     */
    public void setRefreshTime(String tag) {
        int htag = tag.hashCode();
        MONOApplication.getInstance().refreshTime.put(htag, System.currentTimeMillis());
    }

    /**
     * Returns false for a tag never recorded, read as 0. Otherwise it returns true once more than
     * 900 000 ms, that is 15 minutes, have passed since setRefreshTime.
     */
    public boolean isNeedRefresh(String tag) {
        int htag = tag.hashCode();
        long refreshTime = MONOApplication.getInstance().refreshTime.get(htag, Long.valueOf(0));
        if (refreshTime == 0) {
            return false;
        }
        refreshTime = MONOApplication.getInstance().refreshTime.get(htag);
        long shouldRefreshTime = refreshTime + 900 * 1000;
        if (System.currentTimeMillis() > shouldRefreshTime) {
            return true;
        }
        return false;
    }
}
