/*
 * Checks that the account flows refuse what they must, driving the screens on Robolectric through
 * the Account helpers against the backend that Screens.backend() prepares once for the class. The
 * flows covered are login with the privacy box unticked, an unknown number or a wrong password;
 * register and password reset with a taken or unknown number and a code never sent; binding a
 * number that is taken or using a wrong code; QQ login and Weibo binding of open ids; and
 * unbinding the last way to log in. After each refusal a test checks both the stored backend
 * records and the current user, so a refused step must leave both as they were.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.app.SettingActivity;
import com.belvono.mono.backend.Store;
import com.belvono.mono.ui.common.view.ToggleButton;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.user.activity.BindPhoneActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.ui.user.qq.QQAuthInfo;
import com.belvono.mono.ui.user.qq.QQUser;
import com.belvono.mono.ui.user.sina.WeiboUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the account jobs rest on: wrong passwords, bad codes, numbers and accounts taken, the last way to log in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * JUnit runs this once, before any test of the class, so all the tests here work against what
     * Screens.backend() prepared and whatever earlier tests left in it.
     */
    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void phoneLoginIsRefused() {
        Account.anonymous();
        // The screen is opened with Me.open rather than Account.loginScreen, because loginScreen
        // ticks the privacy box and this first click needs it unticked.
        LoginActivity login = (LoginActivity) Me.open(LoginActivity::launchLoginActivity);
        Account.type(login, R.id.et_phone, "13800001301");
        Account.type(login, R.id.et_password, "lilac-2024");
        // The mark is taken just before the click, so the empty Me.since(mark) below shows that
        // the unticked box stops the login before anything the mark would catch.
        int mark = Me.mark();
        Account.click(login, R.id.btn_login);
        Account.tipShows("请确认隐私协议");
        assertTrue(Me.since(mark).isEmpty());

        login.findViewById(R.id.privacy_checkbox).performClick();
        // After the box is ticked, a number the backend has no user for is tried, as the dialog
        // that follows shows.
        Account.type(login, R.id.et_phone, "13800001398");
        Account.click(login, R.id.btn_login);
        Account.dialogShows("用户不存在，快去注册吧");
        // The shown dialogs are dropped and reset so the next dialogShows cannot match this dialog
        // again.
        Account.dismissDialogs();
        Account.type(login, R.id.et_phone, "13800001301");
        // This goes back to the number that has an account, this time with a password the backend
        // refuses.
        Account.type(login, R.id.et_password, "lilac-2025");
        Account.click(login, R.id.btn_login);
        Account.dialogShows("密码错误，请重试");
        // A refused login keeps the anonymous user from Account.anonymous and leaves the login
        // screen open.
        assertTrue(Account.current().is_anonymous);
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerNeedsAFreeNumberAndTheCodeSentToIt() {
        Account.anonymous();
        LoginActivity login = Account.loginScreen();
        Account.click(login, R.id.btn_register);
        Activity register = Screens.next(login);
        Account.type(register, R.id.et_phone, "13800001301");
        Account.click(register, R.id.action_verify_code);
        Account.dialogShows("手机号码已被注册");
        // The taken number gets no entry in the verify_codes store that Account.codes reads.
        assertTrue(Account.codes("13800001301").isEmpty());
        Account.dismissDialogs();

        // A code again within 25 seconds is not asked for.
        int mark = Me.mark();
        // The earlier request for the taken number counts toward the limit even though it was
        // refused, so a different number asked for moments later is still held back.
        Account.type(register, R.id.et_phone, "13800001397");
        Account.click(register, R.id.action_verify_code);
        Account.tipShows("操作过于频繁，请稍后再试！");
        assertTrue(Me.since(mark).isEmpty());

        // A code never sent to the number registers nothing.
        Account.type(register, R.id.et_verify_code, "000000");
        // No code was ever stored for this number, so any code typed is refused, no user is made
        // with the number, and the app stays anonymous.
        Account.type(register, R.id.et_password, "fresh-2024");
        Account.click(register, R.id.btn_register);
        Account.dialogShows("验证码错误或失效,请重新获取");
        assertNull(Account.storedUserWithPhone("13800001397"));
        assertTrue(Account.current().is_anonymous);
    }

    @Test
    public void passwordResetNeedsAnAccountAndItsCode() {
        Account.anonymous();
        LoginActivity login = Account.loginScreen();
        Account.click(login, R.id.btn_forgot);
        Activity forgot = Screens.next(login);
        Account.type(forgot, R.id.et_phone, "13800001396");
        Account.click(forgot, R.id.action_verify_code);
        Account.dialogShows("账号不存在，请先注册");
        Account.dismissDialogs();

        // The stored password is read before the attempt so the refused reset can be compared with
        // it afterwards; the test never needs the value itself.
        String password = Store.str(Account.storedUser("1301"), "password");
        Account.type(forgot, R.id.et_phone, "13800001301");
        // This test asks for no code for the number, so the code typed cannot match one sent to
        // it.
        Account.type(forgot, R.id.et_verify_code, "123456");
        Account.type(forgot, R.id.et_password, "taken-over");
        Account.click(forgot, R.id.btn_register);
        Account.dialogShows("验证码错误或失效,请重新获取");
        assertEquals(password, Store.str(Account.storedUser("1301"), "password"));
        assertTrue(Account.current().is_anonymous);
    }

    @Test
    public void bindingANumberNeedsAFreeNumberAndItsCode() {
        Me.signIn("1306", "tao-token-1306");
        Activity bind = Me.open(BindPhoneActivity::launchBindPhoneActivity);
        Account.type(bind, R.id.phone_edit_text, "13800001304");
        Account.click(bind, R.id.btn_next);
        Account.dialogShows("手机号码已被其他账号绑定");
        Account.dismissDialogs();

        Account.type(bind, R.id.phone_edit_text, "13800001366");
        Account.click(bind, R.id.btn_next);
        Activity verify = Screens.next(bind);
        // The code that was really sent is read only so that a different one can be typed: the
        // test picks whichever of 111111 and 222222 the sent code is not. For example, if 111111
        // was sent, 222222 is typed. This makes the typed code wrong whatever the backend sent.
        String code = Account.smsCode("13800001366");
        Account.type(verify, R.id.et_verify_code, code.equals("111111") ? "222222" : "111111");
        Account.type(verify, R.id.et_password, "tao-2024");
        Account.click(verify, R.id.btn_bind);
        Account.dialogShows("验证码错误或失效,请重新获取");
        // The refused bind must leave user 1306 unmarked as phone_bound, both in the store and in
        // the current user.
        assertFalse(Me.is(Account.storedUser("1306"), "phone_bound", true));
        assertFalse(Account.current().phone_bound);
    }

    /** The QQ and Weibo results, handed to the screens as their sign-in helpers hand them on. */
    @Test
    public void openIdsLogInOnceAndBindToOneAccount() {
        Account.anonymous();
        // Gson fills QQAuthInfo and QQUser from these JSON keys, so the keys must match the field
        // names those classes map. onQQAuthSucceed is then called with them directly.
        QQAuthInfo auth = new Gson().fromJson("{\"openid\": \"qq-openid-new\", \"access_token\": \"qq-access-new\", \"expires_in\": \"7776000\"}", QQAuthInfo.class);
        QQUser qqUser = new Gson().fromJson("{\"nickname\": \"阿竹\", \"figureurl_qq_2\": \"http://qq.example/a.png\"}", QQUser.class);
        LoginActivity login = Account.loginScreen();
        login.onQQAuthSucceed(auth, qqUser);
        // A new account is made for the QQ account and takes its name.
        Screens.waitUntil(() -> "阿竹".equals(Account.current().name));
        // The new user's id is not known in advance. It is taken from the current user once the QQ
        // name shows, and is then used to find the user and its open_ids row.
        String userId = Account.current().user_id;
        JsonObject made = Account.storedUser(userId);
        assertTrue(Me.is(made, "qq_bound", true));
        assertEquals("阿竹", Store.str(made, "name"));
        // Exactly one open_ids row may link the QQ open id to the new user.
        assertEquals(1, Me.stored("open_ids", b -> Me.is(b, "open_id", "qq-openid-new") && Me.is(b, "user_id", userId)).size());
        // The same QQ account logs in to it again.
        Account.anonymous();
        LoginActivity again = Account.loginScreen();
        again.onQQAuthSucceed(auth, qqUser);
        // A second login with the same open id must land on the same user id rather than make
        // another account.
        Screens.waitUntil(() -> userId.equals(Account.current().user_id));

        // In the settings, a Weibo account another account holds is refused; a new one binds.
        Me.signIn("1305", "su-token-1305");
        SettingActivity settings = (SettingActivity) Me.open(SettingActivity::launchSettingActivity);
        // This Weibo uid already belongs to another account, so the bind is refused with a tip.
        settings.onWeiboAuthSucceed(weibo("wb-uid-1306", "陶然的微博"), new WeiboUser());
        Account.tipShows("微博账号已被其他账户绑定");
        // The screen name set here must show up later in the weibo_name row.
        WeiboUser screenName = new WeiboUser();
        screenName.screen_name = "苏禾的微博";
        settings.onWeiboAuthSucceed(weibo("wb-uid-1305", "苏禾的微博"), screenName);
        Account.tipShows("绑定成功");
        // A successful bind shows in four places: the toggle, the name row, the stored weibo_bound
        // flag and exactly one open_ids row for the uid and user 1305.
        assertTrue(((ToggleButton) settings.findViewById(R.id.bind_weibo_state)).getToggleState());
        assertEquals("苏禾的微博", Account.text(settings, R.id.weibo_name));
        assertTrue(Me.is(Account.storedUser("1305"), "weibo_bound", true));
        assertEquals(1, Me.stored("open_ids", b -> Me.is(b, "open_id", "wb-uid-1305") && Me.is(b, "user_id", "1305")).size());
    }

    @Test
    public void theLastWayToLogInIsNotUnbound() {
        Me.signIn("1306", "tao-token-1306");
        Activity settings = Me.open(SettingActivity::launchSettingActivity);
        int mark = Me.mark();
        // Clicking the bound Weibo toggle is refused with a dialog. The toggle stays on, and the
        // stored weibo_bound stays true.
        Account.click(settings, R.id.bind_weibo_state);
        Account.dialogShows("不能解绑当前账号");
        assertTrue(((ToggleButton) settings.findViewById(R.id.bind_weibo_state)).getToggleState());
        // No unbinding is asked for (the app's other requests may still be arriving on a busy machine).
        assertFalse(Me.since(mark).toString(), Me.since(mark).stream().anyMatch(r -> r.contains("/accountsv2/unbind/")));
        assertTrue(Me.is(Account.storedUser("1306"), "weibo_bound", true));
    }

    /**
     * Builds the token the settings screen receives, with the uid and screen name as given and an
     * access token derived from the uid. For example, wb-uid-1305 gives wb-access-wb-uid-1305.
     */
    static Oauth2AccessToken weibo(String uid, String screenName) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(uid);
        token.setScreenName(screenName);
        token.setAccessToken("wb-access-" + uid);
        return token;
    }
}
