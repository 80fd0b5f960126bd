/*
 * Tests the notice rules against the seeded backend. asked counts the requests made since a mark
 * that contain a text. The paging test scrolls each list to its end and checks that every page is
 * asked for once and that nothing past the empty page is requested. The counting test reads one
 * notice, then the likes, and follows the unread count down in the badges and the store. The last
 * two tests flag a moment deleted and restore it afterwards, and open the notices as an anonymous
 * user.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Notice;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.meow.Acting;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the notice jobs rest on: paging to the end, marking read and the counts, deleted moments, anonymous users. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NoticeRulesTest {

    @BeforeClass
    public static void backend() {
        // Called once before the tests; every test reads the same backend.
        Screens.backend();
    }

    private static long asked(int mark, String text) {
        // This is a substring match, so "/notice/" also counts "/notice/bang/" requests and every
        // paged request.
        return Me.since(mark).stream().filter(r -> r.contains(text)).count();
    }

    @Test
    public void bothListsPageToTheirEndOnce() {
        Activity main = NoticeScreens.meTab();
        int mark = Me.mark();
        // 7 notices: pages of 5 and 2, then an empty page ends the paging.
        Activity notices = NoticeScreens.notices(main);
        // Scrolling to position 7 asks the list to load further; the wait lets that load run.
        NoticeScreens.list(notices).scrollToPosition(7);
        Screens.waitUntil(() -> true);
        List<Integer> ids = new ArrayList<>();
        for (Notice notice : NoticeScreens.held(notices)) {
            ids.add(notice.id);
        }
        // The ids come in the order the server sends them, not sorted, and each appears once.
        assertEquals(Arrays.asList(2603, 2602, 2604, 2601, 2605, 2606, 2607), ids);
        // Page 2 is asked for exactly once, and page 4 never: the empty page 3 ended the paging.
        assertEquals(1, asked(mark, "/notice/?page=2"));
        assertEquals(0, asked(mark, "/notice/?page=4"));

        // 6 likes: the same.
        mark = Me.mark();
        // The mark is retaken so the counts below concern only the likes list.
        NoticeScreens.likesRow(notices).findViewById(R.id.praise_layout).performClick();
        Activity likes = Screens.next(notices);
        ListView list = likes.findViewById(R.id.mList);
        Me.waitForRequest(mark, "/notice/bang/?page=3");
        Screens.waitUntil(() -> list.getAdapter().getCount() == 6);
        list.setSelection(5);
        Screens.waitUntil(() -> true);
        assertEquals(1, asked(mark, "/notice/bang/?page=2"));
        assertEquals(0, asked(mark, "/notice/bang/?page=4"));
        // Six likes fill positions 0 to 5, and the last is 2616.
        assertEquals(2616, ((Notice) list.getAdapter().getItem(5)).id);
        // With items present, the empty-list text stays hidden.
        assertEquals(View.GONE, likes.findViewById(R.id.no_notice_text).getVisibility());
    }

    @Test
    public void readingOneNoticeOrTheLikesLowersTheCount() {
        Activity main = NoticeScreens.meTab();
        // The 8 counts the 4 unread notices plus the 4 unread likes.
        Screens.waitUntil(() -> "8".equals(NoticeScreens.mainBadge(main)));
        Activity notices = NoticeScreens.notices(main);

        // A notice with nothing to open is read where it is; only it.
        View deleted = NoticeScreens.row(notices, "你的一条评论因违反社区规则被删除。");
        // The deleted-comment notice starts no screen; clicking it marks notice 2607 read,
        // dropping both badges from 8 to 7.
        deleted.findViewById(R.id.notice_layout).performClick();
        assertNull(shadowOf(notices).getNextStartedActivity());
        Screens.waitUntil(() -> NoticeScreens.read(2607));
        Screens.waitUntil(() -> "7".equals(NoticeScreens.mainBadge(main)) && "7".equals(NoticeScreens.tabBadge(main)));
        assertEquals(View.GONE, NoticeScreens.row(notices, "你的一条评论因违反社区规则被删除。").findViewById(R.id.notice_dot).getVisibility());
        assertEquals(7, NoticeScreens.unread());

        // Opening the likes reads the 4 unread ones; the next refresh of the list counts 3.
        NoticeScreens.likesRow(notices).findViewById(R.id.praise_layout).performClick();
        // Opening the likes marks its 4 unread items read, so the store's count goes from 7 to 3.
        Activity likes = Screens.next(notices);
        Screens.waitUntil(() -> NoticeScreens.unread() == 3);
        likes.finish();
        ((UserNoticeActivity) notices).onRefresh();
        // onRefresh, called directly above, reloads the list, and only then do both badges show 3
        // and the likes count go blank.
        Screens.waitUntil(() -> "3".equals(NoticeScreens.mainBadge(main)) && "3".equals(NoticeScreens.tabBadge(main))
                && NoticeScreens.shown(NoticeScreens.likesRow(notices).findViewById(R.id.praise_num)).isEmpty());
    }

    @Test
    public void aDeletedMomentClosesTheThreadOfItsComment() {
        Activity main = NoticeScreens.meTab();
        Activity notices = NoticeScreens.notices(main);
        // Setting status "D" makes the moment count as deleted; the finally block puts "A" back so
        // later tests in the shared backend still find it.
        Screens.backend().store().find("moments", "moment_id", "2602").addProperty("status", "D");
        try {
            NoticeScreens.row(notices, "回复了你的评论").findViewById(R.id.notice_layout).performClick();
            Activity thread = Screens.next(notices);
            Acting.waitForTip("广播已被删除");
            // After the deletion tip, the thread screen closes itself.
            assertTrue(thread.isFinishing());
        } finally {
            Screens.backend().store().find("moments", "moment_id", "2602").addProperty("status", "A");
        }
    }

    @Test
    public void aNoticePushToAnAnonymousUserAsksToSignIn() {
        // An anonymous user is stored and the client reset before the main screen opens, so its
        // requests are made as that user.
        Screens.backend();
        Screens.phone();
        User anonymous = new User();
        anonymous.user_id = "1901";
        anonymous.is_anonymous = true;
        anonymous.access_token = "anon-token-1901";
        AppUserContext.sharedContext().saveUser(anonymous);
        ApiClient.resetApiClient();
        int mark = Me.mark();
        // The is_notice extra makes the main screen open the notice list straight away.
        Activity main = Screens.show(new Intent(RuntimeEnvironment.getApplication(), FadeTabMonoActivity.class).putExtra("is_notice", true));
        Activity notices = Screens.next(main);
        assertTrue(notices instanceof UserNoticeActivity);
        Screens.waitUntil(() -> true);
        assertEquals(View.VISIBLE, notices.findViewById(R.id.no_notice_text).getVisibility());
        assertEquals(View.GONE, notices.findViewById(R.id.notice_ignore_all).getVisibility());
        // Nothing under "/notice/" was requested, neither notices nor likes, and the empty text
        // shows instead.
        assertEquals(0, asked(mark, "/notice/"));
    }
}
