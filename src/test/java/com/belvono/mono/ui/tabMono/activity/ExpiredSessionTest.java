package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.common.DeviceInfo;
import com.belvono.mono.ui.spalsh.SplashScreenActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The backend answers 401 to a session it no longer knows; the app registers the device
 * anew, drops the old session and asks the user to sign in again.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiredSessionTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** A session of the user that the backend handed out for this phone, valid for an hour. */
    private static JsonObject session(String userId, String token) {
        JsonObject session = new JsonObject();
        session.addProperty("access_token", token);
        session.addProperty("user_id", userId);
        session.addProperty("device_id", DeviceInfo.getDeviceId(RuntimeEnvironment.getApplication()));
        session.addProperty("expire_at", System.currentTimeMillis() / 1000 + 3600);
        return Screens.backend().store().insert("tokens", session);
    }

    /**
     * Opens the app from the launcher, signed in with the session (with none, the splash screen
     * registers the device), and keeps the main screen's controller.
     */
    private static ActivityController<FadeTabMonoActivity> launch(String userId, String token) {
        AppMiscPreference.sharedContext().isFirstTimeUseMono(RuntimeEnvironment.getApplication());
        if (userId != null) {
            User user = new User();
            user.user_id = userId;
            user.access_token = token;
            AppUserContext.sharedContext().saveUser(user);
            ApiClient.resetApiClient();
        }
        Activity splash = Screens.show(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        Intent[] started = new Intent[1];
        Screens.waitUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityController<FadeTabMonoActivity> main = Robolectric.buildActivity(FadeTabMonoActivity.class, started[0]).setup();
        Screens.waitUntil(() -> true);
        return main;
    }

    /** The backend ends the session (it ran out while the app was in the background). */
    private static void expire(JsonObject session) {
        synchronized (Screens.backend().store()) {
            session.addProperty("expire_at", System.currentTimeMillis() / 1000 - 1);
        }
    }

    @Test
    public void whenAlicesSessionHasExpiredTheDeviceIsRegisteredAnewAndSheIsAskedToSignIn() {
        Screens.phone();
        JsonObject session = session("1001", "alice-token-a7");
        ActivityController<FadeTabMonoActivity> main = launch("1001", "alice-token-a7");
        expire(session);

        // Alice comes back to the app: the main screen asks for her notices and gets 401.
        main.pause().resume();
        Screens.waitUntil(() -> AppUserContext.sharedContext().user() != null
                && AppUserContext.sharedContext().user().is_anonymous);
        User now = AppUserContext.sharedContext().user();
        assertNotEquals("1001", now.user_id);
        JsonObject token = find("tokens", "access_token", now.access_token);
        assertEquals(now.user_id, token.get("user_id").getAsString());
        assertEquals(DeviceInfo.getDeviceId(RuntimeEnvironment.getApplication()), token.get("device_id").getAsString());

        Intent[] login = new Intent[1];
        Screens.waitUntil(() -> (login[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
        // The screen's own error tip may come after this one: wait for it among the tips shown.
        Screens.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(toast -> toast.getView() != null && Screens.texts(toast.getView()).contains("登录状态已过期,请重新登录")));
    }

    @Test
    public void anAnonymousUserWhoseSessionExpiredIsOnlyAskedToSignIn() {
        Screens.phone();
        ActivityController<FadeTabMonoActivity> main = launch(null, null);
        String token = AppUserContext.sharedContext().user().access_token;
        JsonObject session = Screens.backend().store().find("tokens", "access_token", token);
        int welcomes = (int) Screens.backend().requests().stream().filter(r -> r.contains("/accountsv2/welcome/")).count();
        expire(session);

        main.pause().resume();
        Intent[] login = new Intent[1];
        Screens.waitUntil(() -> (login[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
        assertEquals(token, AppUserContext.sharedContext().user().access_token);
        assertEquals(welcomes, Screens.backend().requests().stream().filter(r -> r.contains("/accountsv2/welcome/")).count());
    }

    private static JsonObject find(String collection, String field, String value) {
        for (JsonObject object : Screens.backend().all(collection)) {
            if (object.has(field) && value.equals(object.get(field).getAsString())) {
                return object;
            }
        }
        return null;
    }
}
