/*
 * Opens the settings screen as a signed-in user through the Me helpers. It checks that the toggles
 * write the misc preferences and that quick taps on the magic button reveal the hidden settings.
 * It also checks that the push policy screen writes its preference and updates the status text on
 * the settings screen. Reopening the screen checks that stored choices are shown back.
 */
package com.belvono.mono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.persistence.AppMagicPreference;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The app settings and the group-push policy, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Both tests start here: sign-in, then the screen opened through its own launch method.
     */
    static Activity settings() {
        Me.signIn("1001", "alice-token-0001");
        return Me.open(SettingActivity::launchSettingActivity);
    }

    /** Traffic saver and system font are switched and kept; seven quick taps unlock the hidden settings. */
    @Test
    public void changesTheAppSettings() {
        Activity settings = settings();
        assertTrue(Screens.texts(settings.getWindow().getDecorView()).contains("阿离"));
        AppMiscPreference preferences = AppMiscPreference.sharedContext();
        boolean saver = preferences.getTrafficSaverInfo();

        settings.findViewById(R.id.nopic_toggle).performClick();
        // The toggle writes the preference during the click itself, so it is read right after.
        assertEquals(!saver, preferences.getTrafficSaverInfo());

        settings.findViewById(R.id.font_toggle).performClick();
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        restart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the restart still leaves the system font setting on.
        assertTrue(preferences.getSettingUseSystemFont());

        assertEquals(View.GONE, settings.findViewById(R.id.magic_layout).getVisibility());
        // Quick taps, each after the last one's click handling is done (the bound click is
        // debounced until its handler posts it free again), within the half second the screen allows.
        for (int tap = 0; tap < 8; tap++) {
            // The looper does not run between taps, so the flag reset after each click is what
            // lets the next tap through.
            settings.findViewById(R.id.btn_magic).performClick();
            ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        }
        // Idles once so work posted by the taps has run before visibility, tip and preference are
        // checked.
        Screens.waitUntil(() -> true);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.magic_layout).getVisibility());
        assertEquals("启用更多设置", Me.tip());
        assertTrue(AppMagicPreference.isMagicSetOn());

        // Opened again, the screen shows what was chosen.
        settings.finish();
        // A new instance, so what it shows comes from the stored preferences.
        Activity again = Me.open(SettingActivity::launchSettingActivity);
        assertEquals(View.VISIBLE, again.findViewById(R.id.magic_layout).getVisibility());
        assertEquals(!saver, ((com.belvono.mono.ui.common.view.ToggleButton) again.findViewById(R.id.nopic_toggle)).getToggleState());
        assertTrue(((com.belvono.mono.ui.common.view.ToggleButton) again.findViewById(R.id.font_toggle)).getToggleState());
    }

    /** The push policy chosen on its screen is kept and shown back on the settings screen. */
    @Test
    public void choosesTheGroupPushPolicy() {
        Activity settings = settings();
        // The status shown before any choice has been made.
        assertEquals("每次都询问", Me.text(settings.getWindow().getDecorView(), R.id.push_setting_status));

        settings.findViewById(R.id.push_setting).performClick();
        Activity push = Screens.next(settings);
        assertTrue(push instanceof SettingPushActivity);
        assertEquals(View.VISIBLE, push.findViewById(R.id.chosen_always_ask).getVisibility());

        push.findViewById(R.id.auto_open).performClick();
        assertEquals(View.VISIBLE, push.findViewById(R.id.chosen_auto_open).getVisibility());
        assertEquals(View.GONE, push.findViewById(R.id.chosen_always_ask).getVisibility());
        assertEquals(Constants.AUTO_OPEN_PUSH, AppMiscPreference.sharedContext().getSettingPushStatus());
        // The settings screen's status changes while the push screen is in front, without
        // returning to it.
        assertEquals("自动开启", Me.text(settings.getWindow().getDecorView(), R.id.push_setting_status));

        // Idles so the previous click's posted work, including the debounce re-enable, runs before
        // the next click.
        Screens.waitUntil(() -> true);
        push.findViewById(R.id.auto_close).performClick();
        assertEquals(Constants.AUTO_CLOSE_PUSH, AppMiscPreference.sharedContext().getSettingPushStatus());
        assertEquals("不自动开启", Me.text(settings.getWindow().getDecorView(), R.id.push_setting_status));
        Screens.waitUntil(() -> true);
        push.findViewById(R.id.back_button).performClick();
        // Back finishes only the push screen; the settings screen below stays open.
        assertTrue(push.isFinishing());
        assertFalse(settings.isFinishing());
    }
}
