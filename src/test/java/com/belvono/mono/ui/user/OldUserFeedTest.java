/*
 * Opens the old personal feed for a signed-in user and checks the row count, the title and the
 * order of rows by matching text fragments with indexOf. The second test exercises the paging
 * listener. Reaching the end of the two rows asks for the page at start=2, which comes back empty
 * and turns canLoadMore off. A refresh must then turn paging back on, so the same start=2 request
 * is sent again after the new mark.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The old personal feed shows what the signed-in user did, latest first, each row naming the
 * user and what they did with which meow.
 */
@RunWith(RobolectricTestRunner.class)
public class OldUserFeedTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Linear search for the first text containing part; -1 when none does, e.g. with ["x分享了",
     * "y发布了"] and "发布了" it returns 1.
     */
    private static int indexOf(List<String> texts, String part) {
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void showsTheUsersOwnActionsLatestFirst() {
        Me.signIn("1601", "jiuyu-token-1601");
        Activity screen = Me.open(from -> UserFeedActivity.launchUserFeedActivity(from));
        ListView list = screen.findViewById(R.id.user_feed_list_view);
        // Waits for at least two rows, then asserts exactly two, so an extra row fails instead of
        // being waited past.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertEquals(2, list.getAdapter().getCount());
        List<String> texts = Screens.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("我的动态"));
        // latest first: the share of half an hour ago above the post of an hour and a half ago
        int shared = indexOf(texts, "分享了");
        int posted = indexOf(texts, "发布了");
        // Relies on the collected texts following the list's top-to-bottom order: the share must
        // be found and sit before the post.
        assertTrue(texts.toString(), shared >= 0 && posted > shared);
        assertTrue(texts.get(shared), texts.get(shared).startsWith("旧雨"));
        // Uses the backend's full request log rather than a mark, since only the path with the
        // user id matters here.
        assertTrue(Screens.backend().requests().stream().anyMatch(r -> r.toString().contains("/personal_feed/1601")));
    }

    @Test
    public void aPullToRefreshAfterTheLastPageLetsTheListAskForMoreAgain() {
        Me.signIn("1601", "jiuyu-token-1601");
        int opened = Me.mark();
        UserFeedActivity screen = (UserFeedActivity) Me.open(from -> UserFeedActivity.launchUserFeedActivity(from));
        ListView list = screen.findViewById(R.id.user_feed_list_view);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Reaching the end of the list asks for the next page, which is empty.
        Screens.waitUntil(() -> {
            list.setSelection(list.getCount() - 1);
            return Me.since(opened).stream().anyMatch(r -> r.endsWith("/personal_feed/1601/?start=2"));
        });
        // Reads the list's scroll listener through its Robolectric shadow to see the paging flag
        // directly.
        EndlessScrollListener paging = (EndlessScrollListener) shadowOf(list).getOnScrollListener();
        Screens.waitUntil(() -> !paging.canLoadMore);
        int mark = Me.mark();
        // Calls the refresh handler directly instead of simulating a pull gesture.
        screen.onRefresh();
        // Waits for the refresh request first so the start=2 request looked for below is one sent
        // after the refresh.
        Me.waitForRequest(mark, "/personal_feed/1601/");
        Screens.waitUntil(() -> {
            list.setSelection(list.getCount() - 1);
            return Me.since(mark).stream().anyMatch(r -> r.endsWith("/personal_feed/1601/?start=2"));
        });
    }
}
