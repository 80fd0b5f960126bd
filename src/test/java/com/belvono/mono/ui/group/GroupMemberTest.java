/*
 * Signs in as the master of group 1 (user 1003), opens the member list from the group page, and
 * checks the role labels shown on rows. It then uses the long-press menu to promote a member,
 * demote them and expel another. manage() walks each action through its confirmation dialog. After
 * each action the test checks the tip, the role stored in group_members, and the row as updated on
 * screen.
 */
package com.belvono.mono.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The master sees the admins and members of the group and promotes, demotes and expels. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** The row of the member list that shows the name, or null. */
    static View row(Activity screen, String name) {
        // The row is looked up by its visible name, so a null result means that name is not on
        // screen.
        return Member.row(screen.findViewById(R.id.group_member_list), name);
    }

    static String role(String userId) {
        // The group id 1 is fixed here. A missing record gives null, which the expel check relies
        // on. If there is more than one record, the first one's role is used.
        List<JsonObject> member = Member.stored("group_members", m -> Store.num(m, "group_id", -1) == 1 && userId.equals(Store.str(m, "user_id")));
        return member.isEmpty() ? null : Store.str(member.get(0), "role");
    }

    /** Long-presses the row, picks the menu item and confirms. */
    static void manage(Activity screen, String name, int item) {
        // A long press that is consumed keeps the lift of the finger from also opening the member's page.
        assertTrue(row(screen, name).performLongClick());
        // The menu dialog may not be showing straight after the long press, so the test waits
        // until the latest dialog is showing and contains the wanted item.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(item) != null);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        // Clicking the item makes a support AlertDialog the latest dialog. The wait tells that
        // confirmation apart from the menu before the cast.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation must name the member, which shows that the action targets the row that
        // was pressed.
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).toString().contains(name));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theMasterPromotesDemotesAndExpelsMembers() {
        Member.signIn("1003", "chen-token-0003");
        Activity page = Member.openGroup(1);
        int mark = Member.mark();
        Member.click(page, R.id.group_member);
        Activity members = Screens.next(page);
        Member.waitForRequest(mark, "/group/1/admins_members");
        Screens.waitUntil(() -> row(members, "周末") != null);

        assertTrue(Screens.texts(row(members, "陈墨")).contains("站长"));
        assertTrue(Screens.texts(row(members, "阿离")).contains("管理员"));
        assertFalse(Screens.texts(row(members, "周末")).contains("管理员"));

        // The same menu item, move_group, toggles the admin role: the first use promotes 周末 (user
        // 1102) and the second use below demotes them.
        manage(members, "周末", R.id.move_group);
        Member.waitForTip("添加管理员成功");
        assertEquals("admin", role("1102"));
        Screens.waitUntil(() -> Screens.texts(row(members, "周末")).contains("管理员"));

        manage(members, "周末", R.id.move_group);
        Member.waitForTip("撤销管理员成功");
        assertEquals("member", role("1102"));
        Screens.waitUntil(() -> !Screens.texts(row(members, "周末")).contains("管理员"));

        // quit_group expels 林间 (user 1101). Their membership record disappears, so role() returns
        // null and the row leaves the list.
        manage(members, "林间", R.id.quit_group);
        Member.waitForTip("踢出成功");
        assertNull(role("1101"));
        Screens.waitUntil(() -> row(members, "林间") == null);
    }
}
