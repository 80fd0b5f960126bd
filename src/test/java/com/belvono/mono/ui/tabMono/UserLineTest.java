/*
 * Signs in as 1001 and opens the profile of user 1002 from a plain activity via Me.open. It waits
 * for the two requests for that user's account and personal feed. Header texts are checked against
 * counts recomputed from the seed store. The steps then run in order on the same screen: follow,
 * which must store one follow and a type-12 notice to 1002; report through item 2 of the more
 * menu; and unfollow through item 0. The unfollow check relies on the follow made earlier.
 */
package com.belvono.mono.ui.tabMono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Another user's profile (user line): header, album strip, their moments; follow, report, unfollow. */
@RunWith(RobolectricTestRunner.class)
public class UserLineTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void anotherUsersProfile() {
        Me.signIn("1001", "alice-token-0001");
        // Only the id and name are set; the screen fills the rest from the requests waited on
        // below.
        User bob = new User();
        bob.user_id = "1002";
        bob.name = "白舟";
        // Marking before the launch keeps requests from sign-in out of the waits.
        int mark = Me.mark();
        Activity line = Me.open(from -> UserLineActivity.launchUserLine(from, bob));
        Me.waitForRequest(mark, "/people/social_account/1002/");
        Me.waitForRequest(mark, "/personal_feed/1002/");
        View screen = line.getWindow().getDecorView();
        // The name arriving shows the profile answer is in, so the other header fields can be read
        // at once.
        Screens.waitUntil(() -> "白舟".equals(Me.text(screen, R.id.user_name)));

        assertEquals("男生·射手座", Me.text(screen, R.id.user_area));
        // Followers are counted before this test follows 1002, so the count matches the header as
        // first shown.
        int followers = Me.stored("follows", f -> Me.is(f, "target_id", "1002")).size();
        assertEquals(followers + " 关注TA", Me.text(screen, R.id.user_follower));
        assertEquals("2", Me.text(screen, R.id.album_count));
        assertEquals(View.VISIBLE, line.findViewById(R.id.view_user_album).getVisibility());
        assertEquals("白舟关注的站", Me.text(screen, R.id.join_group_title));
        assertEquals(String.valueOf(Me.stored("group_members", m -> Me.is(m, "user_id", "1002")).size()),
                Me.text(screen, R.id.user_joined_group_num));
        ListView list = line.findViewById(R.id.user_line_list);
        // Me.position gives -1 for a missing moment, so this waits until 9007 has been loaded at a
        // position after 0.
        Screens.waitUntil(() -> Me.position(list, "9007") > 0);
        assertTrue(Me.position(list, "9006") < Me.position(list, "9007"));
        // Me.row scrolls, and lets the list page on, until the row has a view.
        assertEquals("白舟 收藏了文章", Me.actionText(Me.row(list, "9007")));

        // Follow: stored, the followed user is told, and the button goes away.
        View follow = line.findViewById(R.id.follow_user_layout);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals("关注 白舟", Me.text(screen, R.id.follow_user_text));
        follow.performClick();
        Screens.waitUntil(() -> follow.getVisibility() == View.GONE);
        // Exactly one follow must exist, so a duplicate stored by the click fails here.
        assertEquals(1, Me.stored("follows", f -> Me.is(f, "user_id", "1001") && Me.is(f, "target_id", "1002")).size());
        // At least one notice must exist; more than one is allowed.
        assertTrue(Me.stored("notices", n -> Me.is(n, "to_user_id", "1002") && Me.is(n, "from_user_id", "1001")
                && Me.is(n, "notice_type", 12)).size() > 0);

        // The more menu: report the user, then unfollow.
        line.findViewById(R.id.btn_more).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The item order is pinned here, so that index 2 below means report and index 0 means
        // unfollow.
        assertEquals("[取消关注, 推荐给其他人, 举报, 取消]", Arrays.toString(shadowOf(menu).getItems()));
        shadowOf(menu).clickOnItem(2);
        // Me.tip reads the latest toast and gives "" before any.
        Screens.waitUntil(() -> "举报成功".equals(Me.tip()));
        // Object type 22 with object id 1002 is the report of this user; exactly one must be
        // stored.
        assertEquals(1, Me.stored("reports", r -> Me.is(r, "object_type", 22) && Me.is(r, "object_id", "1002") && Me.is(r, "user_id", "1001")).size());

        // The menu is opened again, and the newest dialog is taken for the second choice.
        line.findViewById(R.id.btn_more).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.waitUntil(() -> follow.getVisibility() == View.VISIBLE);
        // No follow from 1001 to 1002 may remain after the unfollow.
        assertEquals(0, Me.stored("follows", f -> Me.is(f, "user_id", "1001") && Me.is(f, "target_id", "1002")).size());
    }
}
