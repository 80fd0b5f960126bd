/*
 * Starts the splash screen from the launcher intent for two kinds of user, then checks the screens
 * shown and what the test backend stored. On a first launch the user goes through the consent
 * dialog and the welcome video. The device is registered for an anonymous user, an activate stat
 * is recorded and the launch configuration is kept. A later launch by a stored user skips all of
 * that and renews a token close to expiry. find, activations and count read the backend's stored
 * collections and request log, and the checks compare them against values taken before the launch.
 */
package com.belvono.mono.ui.spalsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.app.WelcomeVideoActivity;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.common.DeviceInfo;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher opens the splash screen, which leads to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
    }

    @Test
    public void firstLaunchAsksConsentShowsTheWelcomeVideoRegistersTheDeviceAndOpensTheMainScreen() {
        Screens.phone();
        Application app = RuntimeEnvironment.getApplication();
        // Taken before the launch, so the wait below needs an activate stat added by this launch,
        // not one left from an earlier test.
        long activations = activations();
        Activity splash = Screens.show(launcher());

        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Screens.texts(consent.getWindow().getDecorView()).contains("服务协议和隐私协议"));
        // Accepting the consent dialog is what lets the splash move on to the welcome video.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity welcome = Screens.next(splash);
        assertTrue(welcome instanceof WelcomeVideoActivity);
        welcome.findViewById(R.id.btn_enter_mono).performClick();

        // The welcome screen starts one more screen before the main one, hence two steps.
        Activity main = Screens.next(Screens.next(welcome));
        assertTrue(main instanceof FadeTabMonoActivity);
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.indicator)).getChildCount());

        // The device got an anonymous user and a token from the backend, and the app keeps both.
        User user = AppUserContext.sharedContext().user();
        assertTrue(user.is_anonymous);
        JsonObject device = find("devices", "device_id", DeviceInfo.getDeviceId(app));
        assertEquals(user.user_id, device.get("user_id").getAsString());
        assertEquals(user.user_id, find("tokens", "access_token", user.access_token).get("user_id").getAsString());
        // The new user was counted and the launch configuration was fetched and kept.
        Screens.waitUntil(() -> activations() > activations && AppUserContext.sharedContext().appDefault().version_info != null);
        assertEquals("4.1.0", AppUserContext.sharedContext().appDefault().version_info.current_version);
    }

    @Test
    public void laterLaunchGoesStraightToTheMainScreenAndRenewsATokenThatRunsOutWithinAWeek() {
        Screens.phone();
        // Bob used the app before (the first-use mark is set) and his token runs out in 3 days.
        AppMiscPreference.sharedContext().isFirstTimeUseMono(RuntimeEnvironment.getApplication());
        User bob = new User();
        bob.user_id = "1002";
        bob.access_token = "bob-token-0002";
        // Expiry is in epoch seconds: the current time in seconds plus 3 × 24 × 3600 = 259200 s.
        // That is three days, inside the week that the test name ties to renewal.
        bob.token_expire_in = System.currentTimeMillis() / 1000 + 3 * 24 * 3600;
        AppUserContext.sharedContext().saveUser(bob);
        // Device-registration requests so far; the equality check after the launch shows this
        // launch sent none.
        int welcomes = count("/accountsv2/welcome/");

        Activity splash = Screens.show(launcher());
        // No dialog at all: a returning user is not asked for consent again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(Screens.next(splash) instanceof FadeTabMonoActivity);

        // No new device registration; the stored user's token was renewed by the backend.
        assertEquals(welcomes, count("/accountsv2/welcome/"));
        Screens.waitUntil(() -> !"bob-token-0002".equals(AppUserContext.sharedContext().user().access_token));
        User renewed = AppUserContext.sharedContext().user();
        assertEquals("1002", renewed.user_id);
        assertNotEquals("bob-token-0002", renewed.access_token);
        assertFalse(renewed.isCrucialToken());
        assertEquals("1002", find("tokens", "access_token", renewed.access_token).get("user_id").getAsString());
    }

    /**
     * Scans the collection for the first object whose field, read as a string, equals value. It
     * returns null when nothing matches, so a missing record fails at the caller's get() with a
     * NullPointerException rather than an assertion message.
     */
    private static JsonObject find(String collection, String field, String value) {
        for (JsonObject object : Screens.backend().all(collection)) {
            if (object.has(field) && value.equals(object.get(field).getAsString())) {
                return object;
            }
        }
        return null;
    }

    /** The "activate" stats (new users counted) the backend holds. */
    private static long activations() {
        return Screens.backend().all("stats").stream().filter(s -> "activate".equals(s.get("event").getAsString())).count();
    }

    /**
     * Counts every logged request that contains the path anywhere in its text.
     */
    private static int count(String path) {
        return (int) Screens.backend().requests().stream().filter(r -> r.contains(path)).count();
    }
}
