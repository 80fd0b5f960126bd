/*
 * Lazily creates one shared LocationUtil through newInstance, whose private constructor blocks
 * outside instantiation. It also declares the listener through which a latitude, longitude and
 * address can be reported.
 */
package com.belvono.mono.util;

import android.content.Context;

public class LocationUtil {

    private static LocationUtil mLocationInstance = null;

    // 上传地理位置
    public interface OnNeedUpdateUserLocationDataListener {
        void updateUserLocationData(float latitude, float longitude, String address);
    }

    private LocationUtil() {

    }

    public static LocationUtil newInstance() {
        if(mLocationInstance == null) {
            mLocationInstance = new LocationUtil();
        }
        return mLocationInstance;
    }

    public void activeRequestUserLocationData(
            final Context context,
            final OnNeedUpdateUserLocationDataListener dataListener) {
    }

    public void deactivateRequestUserLocationData() {

    }
}
