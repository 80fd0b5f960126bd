/*
 * Base service holding the application instance for subclasses; onBind returns null, so clients
 * cannot bind and the service can only be started.
 */
package com.belvono.mono.ui.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvono.mono.app.MONOApplication;

public class BaseService extends Service {

    protected MONOApplication mMyApp;

    public BaseService() {
        super();
        mMyApp = MONOApplication.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
