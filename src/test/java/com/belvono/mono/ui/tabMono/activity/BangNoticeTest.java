/*
 * Reaches the notices screen through NoticeScreens from the me tab and checks the likes count on
 * its likes row. It then opens the list of received likes, BangNoticeActivity, and checks the
 * rows' texts. Opening that list must leave no unread type-1 notice to the user in the store. The
 * count on the notices screen, which is still held from before, must become empty. Clicking the
 * first row must start the meow detail with meow id 2601. The Config qualifier fixes the screen at
 * 411 by 891 dp.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.comment.activity.BangNoticeActivity;
import com.belvono.mono.ui.comment.activity.NoticeMeowDetailActivity;
import com.belvono.mono.ui.meow.Acting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The likes I received, opened from the first row of my notices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BangNoticeTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void readsMyLikes() {
        Activity main = NoticeScreens.meTab();
        Activity notices = NoticeScreens.notices(main);
        // The seed holds four unread likes for the user, shown as "4".
        assertEquals("4", NoticeScreens.shown(NoticeScreens.likesRow(notices).findViewById(R.id.praise_num)));

        NoticeScreens.likesRow(notices).findViewById(R.id.praise_layout).performClick();
        // Screens.next gives the screen started from the notices screen.
        Activity likes = Screens.next(notices);
        assertTrue(likes instanceof BangNoticeActivity);
        ListView list = likes.findViewById(R.id.mList);
        // Both checks are needed: the adapter may still be null until the answer arrives, or set
        // but empty.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        List<String> screen = Screens.texts(likes.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("你收到的赞"));
        assertTrue(screen.toString(), screen.contains("南星 赞了你的帖子： 今晚的歌单。"));
        assertTrue(screen.toString(), screen.contains("阿青 赞了你的评论： 欢迎南星。"));
        assertTrue(screen.toString(), screen.stream().anyMatch(t -> t.endsWith(" 晚风电台 主题站")));

        // Opening the list reads every like: stored, and no longer counted on my notices.
        Screens.waitUntil(() -> Acting.stored("notices", n -> Acting.is(n, "to_user_id", NoticeScreens.LIN)
                && Acting.is(n, "notice_type", 1) && !Acting.is(n, "is_read", true)).isEmpty());
        // Once all likes are read, the count shows empty text rather than "0".
        Screens.waitUntil(() -> NoticeScreens.shown(NoticeScreens.likesRow(notices).findViewById(R.id.praise_num)).isEmpty());

        // A like of my meow opens the meow.
        list.getChildAt(0).performClick();
        // The click only records the intent; it is read here, not launched.
        Intent next = shadowOf(likes).getNextStartedActivity();
        assertEquals(NoticeMeowDetailActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the default, so a missing MEOW_ID extra fails this check.
        assertEquals(2601, next.getIntExtra(NoticeMeowDetailActivity.MEOW_ID, -1));
    }
}
