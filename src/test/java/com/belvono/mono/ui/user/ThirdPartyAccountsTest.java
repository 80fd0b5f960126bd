/*
 * Signs in as a user with Weibo bound and opens the settings screen. There it unbinds Weibo
 * through its confirm dialog and checks the toggle, the shown name, the stored user, the stored
 * open_ids rows and the current account. It then taps the QQ toggle and checks that the toggle
 * stays off, that the latest dialog is closed and that no qq_bind request went out.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.app.SettingActivity;
import com.belvono.mono.ui.common.view.ToggleButton;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Unbind the Weibo account from the settings; binding QQ ends at its stand-in's cancel. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAccountsTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void unbindWeiboAndTryToBindQQ() {
        Me.signIn("1304", "boat-token-1304");
        Activity settings = Me.open(SettingActivity::launchSettingActivity);
        ToggleButton weibo = settings.findViewById(R.id.bind_weibo_state);
        assertTrue(weibo.getToggleState());
        assertEquals("沈舟的微博", Account.text(settings, R.id.weibo_name));

        Account.click(settings, R.id.bind_weibo_state);
        // Accepts the dialog showing this message; the toggle is waited on next because the unbind
        // answer comes later.
        Account.confirm("解绑后你将无法使用微博登录MONO了");
        Screens.waitUntil(() -> !weibo.getToggleState());
        assertEquals("尚未绑定", Account.text(settings, R.id.weibo_name));
        assertFalse(Me.is(Account.storedUser("1304"), "weibo_bound", true));
        assertTrue(Me.stored("open_ids", b -> Me.is(b, "user_id", "1304")).isEmpty());
        assertFalse(Account.current().weibo_bound);
        // The access token is unchanged, so unbinding keeps the session.
        assertEquals("boat-token-1304", Account.current().access_token);

        // QQ is not installed: its sign-in is cancelled, the loading closes and nothing is bound.
        int mark = Me.mark();
        ToggleButton qq = settings.findViewById(R.id.bind_qq_state);
        Account.click(settings, R.id.bind_qq_state);
        assertFalse(qq.getToggleState());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only requests after the mark are searched, so calls from the Weibo part cannot match.
        assertTrue(Me.since(mark).stream().noneMatch(r -> r.contains("qq_bind")));
    }
}
