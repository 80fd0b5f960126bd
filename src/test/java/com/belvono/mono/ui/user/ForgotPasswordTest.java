/*
 * Resets the password of user 1302 from the login screen: it asks for a code, types the code
 * stored for the number, and sets a new password. It then checks that the user is logged in, the
 * stored password changed, the code was used up and the main screen was started. Last, it checks
 * that a different password is refused and the new one logs in.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.ui.user.activity.PhoneForgetActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Set a new password with the code sent to the account's number, and be logged in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void resetForgottenPassword() {
        Account.anonymous();
        // The old stored password is kept only so it can be compared with the new one; the test
        // never needs its value.
        String oldPassword = Store.str(Account.storedUser("1302"), "password");
        LoginActivity login = Account.loginScreen();
        Account.click(login, R.id.btn_forgot);
        Activity forgot = Screens.next(login);
        assertTrue(forgot instanceof PhoneForgetActivity);

        Account.type(forgot, R.id.et_phone, "13800001302");
        Account.click(forgot, R.id.action_verify_code);
        String code = Account.smsCode("13800001302");
        Account.type(forgot, R.id.et_verify_code, code);
        Account.type(forgot, R.id.et_password, "new-pass-2");
        Account.click(forgot, R.id.btn_register);

        Screens.waitUntil(() -> "1302".equals(Account.current().user_id));
        Account.tipShows("登录成功");
        assertFalse(Account.current().is_anonymous);
        assertNotEquals(oldPassword, Store.str(Account.storedUser("1302"), "password"));
        // A used code is removed, so no code is left stored for the number.
        assertTrue(Account.codes("13800001302").isEmpty());
        Intent main = shadowOf(forgot).getNextStartedActivity();
        assertEquals(FadeTabMonoActivity.class.getName(), main.getComponent().getClassName());

        // The new password logs in; the old one no longer does.
        LoginActivity again = Account.loginScreen();
        Account.type(again, R.id.et_phone, "13800001302");
        // A password other than the new one gets the same refusal as any wrong password.
        Account.type(again, R.id.et_password, "old-pass-1");
        Account.click(again, R.id.btn_login);
        Account.dialogShows("密码错误，请重试");
        Account.dismissDialogs();
        Account.type(again, R.id.et_password, "new-pass-2");
        Account.click(again, R.id.btn_login);
        // Success shows as the login screen finishing, because the current user is already 1302
        // and waiting on the user id would pass at once.
        Screens.waitUntil(() -> Account.finishing(again));
    }
}
