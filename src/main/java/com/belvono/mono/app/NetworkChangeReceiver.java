/*
 * Classifies each connectivity broadcast into a static network state (unknown, not connected, wifi
 * or mobile), which other code reads through networkState, isWIFI and isMobile. Each broadcast
 * also drives the application's ifNeedConfirmNetWork flag. Wifi or no connection sets the flag,
 * and the first mobile broadcast after that asks the PIPVideoView instance to show its network
 * tip, then clears the flag. A NetworkChangeMessageEvent is posted on EventBus only when the state
 * differs from the one seen on the previous broadcast.
 */
package com.belvono.mono.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvono.mono.ui.tabMono.view.PIPVideoView;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

    //当前网络状态，0 未知， 1 未连接， 2 wifi, 3 手机网络
    public static int gCurrentNetwork = 0;
    public static final int NETWORK_UNKNOWN = 0;
    public static final int NOT_CONNECTED = 1;
    public static final int CONNECTED_WIFI = 2;
    public static final int CONNECTED_MOBILE = 3;

    /**
     * State from the previous broadcast. It starts at unknown, and onReceive only ever assigns 1,
     * 2 or 3, so the first broadcast always posts an event.
     */
    private static int lastCurrentNetwork = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        MONOApplication application = MONOApplication.getInstance();

        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isAvailable() && activeInfo.isConnected()) {
            // Any active connection that is not wifi falls into the mobile branch.
            if (wifiInfo.isConnected()) {
                //连接了wifi
                gCurrentNetwork = CONNECTED_WIFI;
                if (application != null) {
                    application.ifNeedConfirmNetWork = true;
                }
            } else {
                //其它连接方式，包括手机网络
                gCurrentNetwork = CONNECTED_MOBILE;
                // The tip fires once per stretch on mobile: the flag is cleared here and only set
                // again by a wifi or disconnected broadcast.
                if (application != null && application.ifNeedConfirmNetWork) {
                    PIPVideoView view = PIPVideoView.getInstance();
                    if (view != null) {
                        view.OnNetWorkChangedTips();
                    }
                    application.ifNeedConfirmNetWork = false;
                }
            }
        } else {
            //没有连接
            gCurrentNetwork = NOT_CONNECTED;
            if (application != null) {
                application.ifNeedConfirmNetWork = true;
            }
        }

        //当前网络状态发生了改变，通知接收网络状态
        if (lastCurrentNetwork != gCurrentNetwork) {
            EventBus.getDefault().post(new NetworkChangeMessageEvent());
            lastCurrentNetwork = gCurrentNetwork;
        }
    }

    public static int networkState() {
        return gCurrentNetwork;
    }

    /**
     * 判断是否连接WIFI网络
     * @return boolean
     */
    public static boolean isWIFI() {
        return gCurrentNetwork == CONNECTED_WIFI;
    }

    /**
     * 判断是否连接其他网络
     * @return boolean
     */
    public static boolean isMobile() {
        return gCurrentNetwork == CONNECTED_MOBILE;
    }

    /**
     * A non-static inner class with no fields; subscribers use it only as the event type to listen
     * for.
     */
    public class NetworkChangeMessageEvent {
    }

}
