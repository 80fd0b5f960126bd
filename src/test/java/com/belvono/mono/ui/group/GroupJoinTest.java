/*
 * Follows a user who is not yet a member through joining group 1101, switching its push on, and
 * leaving it from the "more" popup menu. After each step it waits for the page to change, then
 * checks the matching group_members record in the backend store.
 */
package com.belvono.mono.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Join a group from its page, turn its push on, then leave it from the page's menu. */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    static List<JsonObject> membership(int groupId, String userId) {
        // The default -1 means a record without group_id never matches a real group id.
        return Member.stored("group_members", m -> Store.num(m, "group_id", -1) == groupId && userId.equals(Store.str(m, "user_id")));
    }

    /** The menu the page's "more" button drops down. */
    static PopupWindow menu() {
        // This returns the most recently shown popup, so it must be called right after the click
        // that opens the menu.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void joinTurnPushOnAndLeave() {
        Member.signIn("1104", "wutong-token-1104");
        Activity page = Member.openGroup(1101);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_join_group).getVisibility());

        Member.click(page, R.id.btn_join_group);
        // The test waits on the push control appearing, which happens after joining, before it
        // reads the store.
        Screens.waitUntil(() -> page.findViewById(R.id.push_control).getVisibility() == View.VISIBLE);
        assertEquals(1, membership(1101, "1104").size());
        // A new membership starts with push off (0). A value of -1 would mean the field is
        // missing.
        assertEquals(0, Store.num(membership(1101, "1104").get(0), "allow_push", -1));

        Member.click(page, R.id.push_switch);
        Screens.waitUntil(() -> page.findViewById(R.id.push_status).getVisibility() == View.VISIBLE);
        assertEquals(1, Store.num(membership(1101, "1104").get(0), "allow_push", -1));

        Member.click(page, R.id.more_setting);
        // The menu's first text item is the leave action, labelled "取消关注".
        TextView leave = menu().getContentView().findViewById(R.id.first_text);
        assertEquals("取消关注", leave.getText().toString());
        leave.performClick();
        Screens.waitUntil(() -> page.findViewById(R.id.btn_join_group).getVisibility() == View.VISIBLE);
        // Leaving removes the membership record rather than flagging it, and the page hides the
        // push control again.
        assertTrue(membership(1101, "1104").isEmpty());
        assertEquals(View.GONE, page.findViewById(R.id.push_control).getVisibility());
    }
}
