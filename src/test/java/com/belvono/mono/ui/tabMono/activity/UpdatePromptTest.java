package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.persistence.AppUserContext;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * The backend's app_default offers a newer version (update_info); the main screen asks
 * the user to update.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** An earlier launch fetched the launch configuration, as the splash screen does. */
    @Before
    public void theAppHasFetchedItsConfiguration() {
        Screens.phone();
        AppUserContext.sharedContext().loadAppDefaultJsonWhenAppLaunching();
        Screens.waitUntil(() -> AppUserContext.sharedContext().appDefault().update_info != null);
    }

    /** Runs the check while the backend makes the update required and the app knows it, then restores "OH". */
    private static void withForcedUpdate(Runnable check) {
        JsonObject update = Screens.backend().store().first("app_default").getAsJsonObject("update_info");
        synchronized (Screens.backend().store()) {
            update.addProperty("update_suggest", "N");
        }
        try {
            AppUserContext.sharedContext().loadAppDefaultJsonWhenAppLaunching();
            Screens.waitUntil(() -> "N".equals(AppUserContext.sharedContext().appDefault().update_info.update_suggest));
            check.run();
        } finally {
            synchronized (Screens.backend().store()) {
                update.addProperty("update_suggest", "OH");
            }
        }
    }

    private static DialogFragment prompt(FadeTabMonoActivity main) {
        Screens.waitUntil(() -> true);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("update");
    }

    @Test
    public void theMainScreenShowsTheOfferedVersionAndTheUserCanPutItOff() {
        FadeTabMonoActivity main = MainTabsTest.launchAs("1001", "alice-token-0001");
        DialogFragment prompt = prompt(main);
        View dialog = prompt.getDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(dialog).contains("新版本 4.1.0：修复若干问题，阅读更流畅。"));

        dialog.findViewById(R.id.update_cancel).performClick();
        Screens.waitUntil(() -> true);
        assertNull(prompt.getDialog());
        assertTrue(!main.isFinishing());
        assertTrue(System.currentTimeMillis() - AppUserContext.sharedContext().getUpdateNoticeTime() < 60000);
    }

    @Test
    public void anOptionalUpdateIsOfferedOnceADayAndAForcedOneCannotBePutOff() {
        FadeTabMonoActivity first = MainTabsTest.launchAs("1001", "alice-token-0001");
        prompt(first).dismiss();
        // "OH": asked again only after a day.
        FadeTabMonoActivity again = MainTabsTest.launchAs("1001", "alice-token-0001");
        assertNull(prompt(again));

        // "N": the backend makes the update required; the app learns it at its next launch.
        withForcedUpdate(() -> {
            FadeTabMonoActivity forced = MainTabsTest.launchAs("1001", "alice-token-0001");
            DialogFragment prompt = prompt(forced);
            assertEquals(View.INVISIBLE, prompt.getDialog().findViewById(R.id.update_cancel).getVisibility());
            prompt.getDialog().cancel();
            Screens.waitUntil(() -> true);
            assertTrue(forced.isFinishing());
        });
    }

    /** A forced prompt on screen while the device rotates: the screen is built again, and the app goes on. */
    @Test
    public void aForcedUpdatePromptOnScreenWhenTheDeviceRotatesLeavesTheAppRunning() {
        withForcedUpdate(() -> {
            FadeTabMonoActivity forced = MainTabsTest.launchAs("1001", "alice-token-0001");
            assertEquals(View.INVISIBLE, prompt(forced).getDialog().findViewById(R.id.update_cancel).getVisibility());

            // The rotation builds the screen again; the user never closed the prompt.
            forced.recreate();
            Screens.waitUntil(() -> true);
            assertFalse(forced.isFinishing());
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        });
    }
}
