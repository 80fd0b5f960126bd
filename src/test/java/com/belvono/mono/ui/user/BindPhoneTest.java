/*
 * Binds a number and password to user 1303 by going from the settings screen to the bind screen
 * and then to the code screen. It then checks the tip, the current user, the stored user and the
 * masked number shown back on the settings screen.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.app.SettingActivity;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.user.activity.BindPhoneActivity;
import com.belvono.mono.ui.user.activity.BindPhoneVerifyCodeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bind a phone number (and a password for it) to an account made with QQ, from the settings. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void bindPhoneNumber() {
        Me.signIn("1303", "forest-token-1303");
        Activity settings = Me.open(SettingActivity::launchSettingActivity);
        // Before binding, the phone row shows the unbound label instead of a number.
        assertEquals("点击绑定", Account.text(settings, R.id.phone_name));
        Account.click(settings, R.id.bind_phone);
        Activity bind = Screens.next(settings);
        assertTrue(bind instanceof BindPhoneActivity);

        Account.type(bind, R.id.phone_edit_text, "13800001333");
        Account.click(bind, R.id.btn_next);
        Activity verify = Screens.next(bind);
        assertTrue(verify instanceof BindPhoneVerifyCodeActivity);
        // Reaching the code screen has already asked for a code without any click on the resend
        // button. That is why the button starts disabled with a countdown label, and why smsCode
        // below finds a stored code.
        assertFalse(verify.findViewById(R.id.action_verify_code).isEnabled());
        assertTrue(Account.text(verify, R.id.action_verify_code).endsWith("s)后重试"));
        Account.type(verify, R.id.et_verify_code, Account.smsCode("13800001333"));
        Account.type(verify, R.id.et_password, "forest-2024");
        Account.click(verify, R.id.btn_bind);

        Account.tipShows("绑定成功");
        assertTrue(Account.current().phone_bound);
        assertEquals("13800001333", Account.current().phone_number);
        // Binding keeps the same user id, so the number is added to user 1303 rather than logging
        // in to another account.
        assertEquals("1303", Account.current().user_id);
        // The stored user carries both the number and phone_bound. The settings row, checked last,
        // shows the number with its middle four digits starred.
        assertTrue(Me.is(Account.storedUser("1303"), "phone_number", "13800001333"));
        assertTrue(Me.is(Account.storedUser("1303"), "phone_bound", true));
        // The settings screen shows the number it now has, masked.
        assertEquals("138****1333", Account.text(settings, R.id.phone_name));
    }
}
