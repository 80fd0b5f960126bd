/*
 * Sets the connectivity shadow's per-type and active networks, then broadcasts the connectivity
 * action to the app. Checks the receiver's static network state, the change events posted on the
 * default EventBus, the application's confirm-network flag, and the ad fetch once Wi-Fi returns.
 * Each connect call idles the main looper so the receiver has finished before anything is
 * asserted.
 */
package com.belvono.mono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvono.mono.Screens;
import com.belvono.mono.ui.comment.Reader;
import com.belvono.mono.ui.spalsh.AdvertisementManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The phone's connection changes and the app follows it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** Counts the app's network change events. */
    public static class Changes {
        /**
         * Read directly by the test; one is added for each event delivered.
         */
        int count;

        @Subscribe
        public void onEvent(NetworkChangeReceiver.NetworkChangeMessageEvent event) {
            count++;
        }
    }

    private static NetworkInfo network(int type, boolean connected) {
        // DetailedState and State both follow connected, and mTypeName is set so getTypeName
        // reports WIFI or MOBILE to match the type.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        return info;
    }

    /** The phone switches to the network (-1: none) and tells the apps. */
    private static void connect(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both per-type entries are always set, the chosen type connected and the other
        // disconnected; with -1 both are disconnected and there is no active network.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, type == ConnectivityManager.TYPE_MOBILE));
        connectivity.setActiveNetworkInfo(type == -1 ? null : network(type, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idles the main looper once so the broadcast reaches the receiver and its posted work
        // runs.
        Screens.waitUntil(() -> true);
    }

    private static long adRequests() {
        // Counts every logged recent-ads request since the backend started; the log is shared by
        // all tests using the backend.
        return Screens.backend().requests().stream().filter(r -> r.contains("/new_ads/recent/")).count();
    }

    @Test
    public void joiningWiFiFetchesTheAdsMissedWhileOffline() {
        Reader.signIn();
        connect(-1);
        assertEquals(NetworkChangeReceiver.NOT_CONNECTED, NetworkChangeReceiver.networkState());
        // Because the log carries earlier tests' requests, only the difference is checked: exactly
        // one new ads request, e.g. 3 before and 4 after.
        long before = adRequests();

        connect(ConnectivityManager.TYPE_WIFI);
        assertTrue(NetworkChangeReceiver.isWIFI());
        Screens.waitUntil(() -> AdvertisementManager.get().availableSplashAdvertisement() != null);
        assertEquals(before + 1, adRequests());
    }

    @Test
    public void onlyAChangeOfNetworkIsAnnouncedAndMobileDataArmsItsTipOnce() {
        Reader.signIn();
        Changes changes = new Changes();
        // The test application drops the default bus's instance before each test, so this
        // subscriber does not reach other tests.
        EventBus.getDefault().register(changes);
        MONOApplication app = MONOApplication.getInstance();

        connect(ConnectivityManager.TYPE_WIFI);
        // The first Wi-Fi after the unknown starting state counts as a change; the same Wi-Fi
        // again posts nothing and the count stays 1.
        assertEquals(1, changes.count);
        assertTrue(app.ifNeedConfirmNetWork);
        connect(ConnectivityManager.TYPE_WIFI);
        assertEquals(1, changes.count);

        connect(ConnectivityManager.TYPE_MOBILE);
        assertTrue(NetworkChangeReceiver.isMobile());
        assertEquals(2, changes.count);
        // Mobile data posts the second event and clears ifNeedConfirmNetWork; going offline
        // afterwards sets it again.
        assertFalse(app.ifNeedConfirmNetWork);

        connect(-1);
        assertEquals(NetworkChangeReceiver.NOT_CONNECTED, NetworkChangeReceiver.networkState());
        assertFalse(NetworkChangeReceiver.isWIFI() || NetworkChangeReceiver.isMobile());
        assertEquals(3, changes.count);
        assertTrue(app.ifNeedConfirmNetWork);
    }
}
