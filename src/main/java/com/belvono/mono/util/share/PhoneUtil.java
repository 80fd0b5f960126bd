package com.belvono.mono.util.share;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes for drawing share pictures.
 */
public class PhoneUtil {

    /**
     * Screen width in pixels.
     */
    public static int getPhoneWid(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getPhoneHei(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }
}
