package com.belvono.mono.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtils {

    /**
     * Unwraps ContextWrappers (a view's themed context, say) down to the Activity. Returns null
     * when the chain holds no Activity, e.g. for the application context.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
