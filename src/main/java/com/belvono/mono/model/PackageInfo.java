/*
 * Serializable package descriptor whose kind string decides morning versus afternoon: "D" counts
 * as morning, and packageName treats any other value as afternoon.
 */
package com.belvono.mono.model;

import android.content.Context;

import com.belvono.mono.R;

import java.io.Serializable;

public class PackageInfo implements Serializable {

    public long   id;
    public String kind;
    public String release_date;

    public boolean isMorningPackage() {
        // kind must be non-null here and in packageName, because equals is called on it.
        return kind.equals("D");
    }

    public String packageName(Context context) {
        if (kind.equals("D")) {
            return context.getResources().getString(R.string.morning_package_name);
        } else {
            return context.getResources().getString(R.string.afternoon_package_name);
        }
    }
}
