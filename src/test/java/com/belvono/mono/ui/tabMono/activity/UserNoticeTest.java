/*
 * Checks the notice list opened from the me tab: newest notices first, the likes count on the
 * likes row, and a dot on each unread notice. NoticeScreens opens the screens, finds rows by their
 * text and asks the backend whether a notice id is read. Tapping a follow notice starts that
 * user's profile and hides the dot at once. The read state reaches the backend asynchronously, so
 * the test waits for it there. The second test opens the likes, which redraws the rows, and checks
 * that the tapped notice keeps its dot hidden.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.User;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reading my notices from the me tab's notice entry, and opening what one is about. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class UserNoticeTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void readsMyNoticesAndOpensAFollower() {
        Activity main = NoticeScreens.meTab();
        Activity notices = NoticeScreens.notices(main);

        // Newest first, each told as it happened, unread ones marked with a dot.
        assertEquals(2603, NoticeScreens.held(notices).get(0).id);
        assertEquals("4", NoticeScreens.shown(NoticeScreens.likesRow(notices).findViewById(R.id.praise_num)));
        // An unread comment notice shows its dot, and a notice already read does not.
        assertEquals(View.VISIBLE, NoticeScreens.row(notices, "阿青 评论了你的广播: 这首歌我也喜欢。").findViewById(R.id.notice_dot).getVisibility());
        assertEquals(View.GONE, NoticeScreens.row(notices, "南星 评论了你的帖子: 收藏了。").findViewById(R.id.notice_dot).getVisibility());
        // These calls only look the rows up; finding them is the check that the two notices are
        // listed with this wording.
        NoticeScreens.row(notices, "南星 回复了你的评论: “谢谢你。”");
        NoticeScreens.row(notices, "阿青 赞了你的广播");

        // Tapping who followed me opens their profile, and the notice is read from then on.
        View follower = NoticeScreens.row(notices, "关注了你，快去和他成为朋友");
        follower.findViewById(R.id.notice_layout).performClick();
        Intent next = shadowOf(notices).getNextStartedActivity();
        assertEquals(UserLineActivity.class.getName(), next.getComponent().getClassName());
        // The profile screen receives the user as a JSON string under UserLineActivity.USER,
        // parsed here to check its id.
        assertEquals("2603", new Gson().fromJson(next.getStringExtra(UserLineActivity.USER), User.class).user_id);
        assertEquals(View.GONE, follower.findViewById(R.id.notice_dot).getVisibility());
        // The backend marks the notice read asynchronously, while 2601 must stay unread.
        Screens.waitUntil(() -> NoticeScreens.read(2603));
        assertFalse(NoticeScreens.read(2601));
    }

    @Test
    public void aTappedNoticeKeepsItsDotHiddenWhenTheListIsDrawnAgain() {
        Activity main = NoticeScreens.meTab();
        Activity notices = NoticeScreens.notices(main);
        NoticeScreens.row(notices, "关注了你，快去和他成为朋友").findViewById(R.id.notice_layout).performClick();
        assertEquals(UserLineActivity.class.getName(), shadowOf(notices).getNextStartedActivity().getComponent().getClassName());
        Screens.waitUntil(() -> NoticeScreens.read(2603));

        // Opening the likes reads them all, and every row of the notice list is drawn again.
        NoticeScreens.likesRow(notices).findViewById(R.id.praise_layout).performClick();
        // The likes screen started by the tap is taken off the queue before the list is checked
        // again.
        Screens.next(notices);
        // After the likes are read, the count text is empty.
        Screens.waitUntil(() -> NoticeScreens.shown(NoticeScreens.likesRow(notices).findViewById(R.id.praise_num)).isEmpty());
        assertEquals(View.GONE, NoticeScreens.row(notices, "关注了你，快去和他成为朋友").findViewById(R.id.notice_dot).getVisibility());
    }
}
