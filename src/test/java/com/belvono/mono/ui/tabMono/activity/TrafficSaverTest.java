/*
 * Checks the traffic-saver question the main screen shows on mobile data, and what each answer
 * leaves behind. onMobileData() replaces the shadow ConnectivityManager's active network with a
 * connected mobile one. question() returns the AlertDialog showing at the moment, or null. A
 * positive answer stores true, and ApiClient then adds the MONO-IMAGE-LAZY header. A negative
 * answer stores false, and the header is left out. Once an answer is stored, a later launch does
 * not ask again.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.persistence.AppMiscPreference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** On mobile data the main screen asks once for traffic-saver mode and keeps the answer. */
@RunWith(RobolectricTestRunner.class)
public class TrafficSaverTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** The phone moves from Wi-Fi to mobile data. */
    private static void onMobileData() {
        Application app = RuntimeEnvironment.getApplication();
        // The arguments build a connected mobile network (TYPE_MOBILE, subtype 0, available).
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection, so any code that reads the network's type name sees
        // MOBILE.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
    }

    /** The question dialog showing now, or null. */
    private static AlertDialog question() {
        // The always-true condition is used as a settling step before the shown dialogs are
        // scanned.
        Screens.waitUntil(() -> true);
        // Dialogs shown earlier stay in ShadowDialog's list, so only one that is still showing
        // counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void onMobileDataTheMainScreenAsksAndTurningItOnKeepsImagesLazy() {
        Screens.phone();
        onMobileData();
        FadeTabMonoActivity main = MainTabsTest.launchAs("1001", "alice-token-0001");
        AlertDialog ask = question();
        assertEquals("是否开启省流量模式", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The positive button turns the mode on.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> true);

        assertTrue(AppMiscPreference.sharedContext().getTrafficSaverInfo());
        // With the mode on, the request headers carry MONO-IMAGE-LAZY set to "1".
        assertEquals("1", ApiClient.getMonoHeaders(main, "https://belvono.com/g/meow/2").get("MONO-IMAGE-LAZY"));
    }

    @Test
    public void theQuestionIsNotAskedOnWiFiNorOnceAnswered() {
        Screens.phone();
        // The active network has not been switched yet at this point, and no question appears.
        MainTabsTest.launchAs("1001", "alice-token-0001");
        assertNull(question());

        onMobileData();
        MainTabsTest.launchAs("1001", "alice-token-0001");
        // Answering no still stores a value under the key.
        question().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitUntil(() -> true);
        // The key is present with false, which is not the same as never having been asked. Its
        // presence is what stops the next launch from asking.
        assertTrue(AppMiscPreference.sharedContext().hasTrafficSaverKey());
        assertFalse(AppMiscPreference.sharedContext().getTrafficSaverInfo());
        MainTabsTest.launchAs("1001", "alice-token-0001");
        assertNull(question());
        // The header is left out entirely when the mode is off, instead of being sent as "0".
        assertFalse(ApiClient.getMonoHeaders(RuntimeEnvironment.getApplication(), "https://belvono.com/g/meow/2")
                .containsKey("MONO-IMAGE-LAZY"));
    }
}
