package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Notice;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The unread count over the me tab and beside its notice entry follows what I read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NoticeBadgeTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void markingAllReadClearsTheBadges() {
        Activity main = NoticeScreens.meTab();
        // 4 notices and 4 likes are unread.
        Screens.waitUntil(() -> "8".equals(NoticeScreens.mainBadge(main)) && "8".equals(NoticeScreens.tabBadge(main)));

        Activity notices = NoticeScreens.notices(main);
        int mark = Me.mark();
        notices.findViewById(R.id.notice_ignore_all).performClick();
        Screens.waitUntil(() -> NoticeScreens.unread() == 0);
        Screens.waitUntil(() -> NoticeScreens.shown(NoticeScreens.likesRow(notices).findViewById(R.id.praise_num)).isEmpty());
        for (Notice notice : NoticeScreens.held(notices)) {
            assertTrue(notice.is_read);
        }

        // The count is asked for again, and nothing is left to show.
        Me.waitForRequest(mark, "/notice/unread_num/");
        Screens.waitUntil(() -> NoticeScreens.mainBadge(main).isEmpty() && NoticeScreens.tabBadge(main).isEmpty());
    }
}
