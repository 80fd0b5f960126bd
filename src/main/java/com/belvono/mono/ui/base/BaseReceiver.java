/*
 * Base broadcast receiver that captures the application instance and its resources at construction
 * for subclasses, while onReceive ignores every broadcast. It relies on
 * MONOApplication.getInstance() being non-null when the receiver is created.
 */
package com.belvono.mono.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.belvono.mono.app.MONOApplication;

public class BaseReceiver extends BroadcastReceiver {

    protected MONOApplication mMyApp;
    protected Resources resources;

    public BaseReceiver() {
        super();
        mMyApp = MONOApplication.getInstance();
        resources = mMyApp.getResources();

    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
