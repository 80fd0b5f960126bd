/*
 * Signs a known user in directly and opens the settings, then logs out through the confirm dialog.
 * The test checks that the account switches back to the anonymous user the backend holds for this
 * device id, with a token different from the old one. It then waits for the settings screen to
 * redraw as logged out, with the logout button, third-party section and Weibo toggle all off.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.app.SettingActivity;
import com.belvono.mono.ui.common.DeviceInfo;
import com.belvono.mono.ui.common.view.ToggleButton;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log out from the settings; the device is registered again and holds its anonymous user. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void logOut() {
        // Puts the user id and token in place without going through the login screen.
        Me.signIn("1304", "boat-token-1304");
        Activity settings = Me.open(SettingActivity::launchSettingActivity);
        assertEquals("沈舟", Account.text(settings, R.id.user_name));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.logout).getVisibility());

        Account.click(settings, R.id.logout);
        // Logout goes ahead only once the dialog carrying this message is confirmed.
        Account.confirm("退出后，就再不能收藏和评论了");
        // The null check keeps the wait from throwing while no account is current during the
        // switch.
        Screens.waitUntil(() -> Account.current() != null && Account.current().is_anonymous);

        // The device's anonymous user, with a new token the server handed to this device.
        String deviceId = DeviceInfo.getDeviceId(settings);
        // Reads the anonymous user id from the device's stored row rather than hard-coding it, so
        // the test follows whatever the backend registered.
        String anonymousId = Me.stored("devices", d -> Me.is(d, "device_id", deviceId)).get(0).get("user_id").getAsString();
        assertEquals(anonymousId, Account.current().user_id);
        assertNotEquals("boat-token-1304", Account.current().access_token);
        String token = Account.current().access_token;
        assertEquals(1, Me.stored("tokens", t -> Me.is(t, "access_token", token) && Me.is(t, "device_id", deviceId)).size());
        // The screen shows a logged-out user.
        Screens.waitUntil(() -> "登录".equals(Account.text(settings, R.id.user_name)));
        assertEquals(View.GONE, settings.findViewById(R.id.logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.third_party_layout).getVisibility());
        assertTrue(!((ToggleButton) settings.findViewById(R.id.bind_weibo_state)).getToggleState());
    }
}
