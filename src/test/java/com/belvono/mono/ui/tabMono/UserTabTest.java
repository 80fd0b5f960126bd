package com.belvono.mono.ui.tabMono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The me tab (tab 3): my profile, the timeline of me and the people I follow, my magazines, and the messages entry. */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** My header, counts and unread notices, the moments with likes and deletes, and the magazines I bought. */
    @Test
    public void myProfileFeedAndMagazines() {
        Me.signIn("1001", "alice-token-0001");
        Activity main = Me.meTab();
        View tab = Me.tab(main);

        // The profile's answer sets the name, then the place and the counts.
        Screens.waitUntil(() -> "阿离".equals(Me.text(tab, R.id.user_name)));
        assertEquals("上海·女生·狮子座", Me.text(tab, R.id.user_location));
        assertEquals(String.valueOf(Me.stored("follows", f -> Me.is(f, "target_id", "1001")).size()), Me.text(tab, R.id.user_follower));
        assertEquals(String.valueOf(Me.stored("follows", f -> Me.is(f, "user_id", "1001")).size()), Me.text(tab, R.id.user_follow));
        int unread = Me.stored("notices", n -> Me.is(n, "to_user_id", "1001") && !Me.is(n, "is_read", true)).size();
        Screens.waitUntil(() -> String.valueOf(unread).equals(Me.text(tab, R.id.special_update_num)));
        Screens.waitUntil(() -> tab.findViewById(R.id.mine_buy_magazine).getVisibility() == View.VISIBLE);
        List<String> magazines = Screens.texts(tab.findViewById(R.id.mine_magazine_recycler));
        assertTrue(magazines.toString(), magazines.contains("MONO 杂志 · 冬") && magazines.contains("MONO 杂志 · 秋"));

        // The moments of the people I follow and mine, latest first; the deleted one is not among them.
        ListView list = tab.findViewById(R.id.user_tab_list_view);
        assertEquals("阿离 赞了猫贴", Me.actionText(Me.row(list, "9004")));
        assertEquals("陈墨 关注了站", Me.actionText(Me.row(list, "9005")));
        assertEquals(-1, Me.position(list, "9008"));

        // Like a moment: the bang is stored and counted on the row.
        Me.row(list, "9004").findViewById(R.id.btn_like).performClick();
        Screens.waitUntil(() -> "1".equals(Me.text(Me.row(list, "9004"), R.id.btn_like)));
        assertEquals(1, Me.stored("bangs", b -> Me.is(b, "object_type", 42) && Me.is(b, "object_id", "9004") && Me.is(b, "user_id", "1001")).size());

        // Delete my own moment: it is marked deleted and leaves the list.
        assertEquals(View.GONE, Me.row(list, "9005").findViewById(R.id.btn_delete).getVisibility());
        Me.row(list, "9002").findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> Me.position(list, "9002") < 0);
        assertTrue(Me.is(Me.stored("moments", m -> Me.is(m, "moment_id", "9002")).get(0), "status", "D"));
        Screens.waitUntil(() -> "删除成功".equals(Me.tip()));
    }

    /** Someone who logs in while the me tab is already open gets the magazines they bought, as after a launch. */
    @Test
    public void loggingInWhileTheMeTabIsOpenShowsTheMagazinesBought() {
        Me.signIn("1901", "anon-token-1901");
        Activity main = Me.main();
        View tab = Me.tab(main);
        assertEquals(View.GONE, tab.findViewById(R.id.mine_buy_magazine).getVisibility());

        Me.signIn("1001", "alice-token-0001");
        Me.await(() -> tab.findViewById(R.id.mine_buy_magazine).getVisibility() == View.VISIBLE);
        List<String> magazines = Screens.texts(tab.findViewById(R.id.mine_magazine_recycler));
        assertTrue(magazines.toString(), magazines.contains("MONO 杂志 · 冬") && magazines.contains("MONO 杂志 · 秋"));
    }

    /** Personal messages are suspended; the entry only says so. */
    @Test
    public void personalMessagesAreSuspended() {
        Me.signIn("1001", "alice-token-0001");
        Activity main = Me.meTab();
        int mark = Me.mark();
        Me.tab(main).findViewById(R.id.user_personal_message).performClick();
        Screens.waitUntil(() -> "该功能暂时暂停服务".equals(Me.tip()));
        assertFalse(Me.since(mark).stream().anyMatch(r -> r.contains("chat")));
    }
}
