/*
 * Drives the login screen under Robolectric against the backend that Screens.backend sets up
 * before the class runs. Each test first resets to an anonymous account with Account.anonymous and
 * opens a fresh LoginActivity. It then types and clicks through the Account helpers and checks
 * three things: the resulting current account, the rows the backend stored, and the requests
 * logged after a Me.mark. The tests cover phone-and-password login, the eye icon that reveals the
 * password while held, and the three third-party sign-in buttons.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.user.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with a phone number and password; QQ, Weibo and WeChat are not installed on the phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs once for the class; each test resets its own account state with Account.anonymous
     * instead of restarting the backend.
     */
    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void logInWithPhoneAndPassword() {
        Account.anonymous();
        LoginActivity login = Account.loginScreen();
        Account.type(login, R.id.et_phone, "13800001301");
        // With only the phone filled in, the button must still be disabled, so the enable seen
        // after the password shows it needs both fields.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        Account.type(login, R.id.et_password, "lilac-2024");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        // Marks the request log here so Me.since below sees only what the click sent, not what
        // opening the screen sent.
        int mark = Me.mark();
        Account.click(login, R.id.btn_login);

        // The login answer arrives asynchronously and the screen finishes once the account is
        // switched, so the asserts below read the new account.
        Screens.waitUntil(() -> Account.finishing(login));
        assertEquals("1301", Account.current().user_id);
        assertEquals("丁香", Account.current().name);
        assertFalse(Account.current().is_anonymous);
        // The token it holds now is a new one the server handed to this account.
        String token = Account.current().access_token;
        // Exactly one stored token row must pair this token with this user id, tying the token to
        // the account.
        assertEquals(1, Me.stored("tokens", t -> Me.is(t, "access_token", token) && Me.is(t, "user_id", "1301")).size());
        assertTrue(Me.since(mark).contains("POST /api/v3/accountsv2/phone_login/"));
    }

    @Test
    public void theShownPasswordIsMaskedAgainWhenTheHoldOnTheEyeIconIsCancelled() {
        Account.anonymous();
        LoginActivity login = Account.loginScreen();
        Account.type(login, R.id.et_password, "lilac-2024");
        EditText password = login.findViewById(R.id.et_password);
        View eye = login.findViewById(R.id.action_password_show);
        // Pressing the eye removes the transformation method, which is what shows the password as
        // plain text.
        eye.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(password.getTransformationMethod());
        // A parent takes the gesture over, as a scroll does: the icon gets a cancel, not a release.
        eye.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // After the cancel, the mask must be back and the cursor still visible, the same state a
        // normal release leaves.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(password.isCursorVisible());
    }

    /** Each sign-in service ends at its stand-in's answer: no account is asked for, the screen closes. */
    @Test
    public void signInServicesThatAreNotInstalled() {
        Account.anonymous();
        int mark = Me.mark();
        LoginActivity qq = Account.loginScreen();
        Account.click(qq, R.id.logon_qq);
        // QQ and Weibo both end with the same cancel tip; WeChat is checked with tipAmong rather
        // than tipShows.
        Account.tipShows("取消登录");
        assertTrue(Account.finishing(qq));

        LoginActivity weibo = Account.loginScreen();
        Account.click(weibo, R.id.logon_weibo);
        Account.tipShows("取消登录");
        assertTrue(Account.finishing(weibo));

        LoginActivity wechat = Account.loginScreen();
        Account.click(wechat, R.id.logon_wechat);
        Account.tipAmong("未安装微信客户端，请先安装");
        assertTrue(Account.finishing(wechat));

        // No request containing a login path was sent after the mark, so the account stays
        // anonymous and no open id row names its user id.
        assertTrue(Me.since(mark).stream().noneMatch(r -> r.contains("_login/")));
        assertTrue(Account.current().is_anonymous);
        assertEquals(0, Me.stored("open_ids", b -> Store.str(b, "user_id").equals(Account.current().user_id)).size());
    }
}
