/*
 * Tests the followers list reached from the me tab. The first test builds the expected follower
 * names by joining stored follows to stored users and waits for the list to hold them all. It
 * checks that the next page, requested at start equal to the follower count, was asked for exactly
 * once, that no name repeats, and that a row opens that user's profile. The second test waits for
 * paging to stop, refreshes and checks that scrolling to the end asks for the same page again. The
 * names helper reads each adapter item as a User.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.ui.user.activity.UserMemberListActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The people who follow me, from the me tab: paged to the end, each row opens that person's profile. */
@RunWith(RobolectricTestRunner.class)
public class UserMemberListTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void myFollowers() {
        Me.signIn("1001", "alice-token-0001");
        Activity main = Me.meTab();
        Set<String> followers = new HashSet<>();
        // Joins follows to users by user_id; a follow with no stored user adds nothing, and equal
        // names fold into one set entry.
        for (JsonObject follow : Me.stored("follows", f -> Me.is(f, "target_id", "1001"))) {
            for (JsonObject user : Me.stored("users", u -> Me.is(u, "user_id", follow.get("user_id").getAsString()))) {
                followers.add(user.get("name").getAsString());
            }
        }
        assertTrue(followers.containsAll(java.util.Arrays.asList("丁一", "冯二", "李三", "孙四", "周五", "白舟")));

        int mark = Me.mark();
        Me.tab(main).findViewById(R.id.follow_you_layout).performClick();
        Activity list = Screens.next(main);
        assertTrue(list instanceof UserMemberListActivity);
        assertEquals("关注你的人", ((android.widget.TextView) list.findViewById(R.id.feed_list_title)).getText().toString());

        // Pages follow one another until an empty one; no person is listed twice.
        ListView rows = list.findViewById(R.id.user_feed);
        // Waits on the count only; which names they are is checked after paging.
        Screens.waitUntil(() -> names(rows).size() == followers.size());
        // With 6 followers, for example, the next page is asked for at start=6, and that page is
        // expected to be empty.
        Me.waitForRequest(mark, "/people/1001/followers/?start=" + followers.size());
        // Scrolling to the last row lets the scroll listener try another load; the request count
        // below shows that none followed.
        rows.setSelection(rows.getCount() - 1);
        Screens.waitUntil(() -> true);
        // Set equality here and the size check below together mean every follower is listed once
        // and nothing else is.
        assertEquals(followers, new HashSet<>(names(rows)));
        rows.setSelection(0);
        Screens.waitUntil(() -> true);
        // Of the texts on screen after scrolling to the top, the first two that are follower names
        // must be the adapter's first two, in order.
        assertEquals(names(rows).subList(0, 2), Screens.texts(rows).stream().filter(followers::contains).limit(2).collect(java.util.stream.Collectors.toList()));
        assertEquals(followers.size(), names(rows).size());
        // Counted with endsWith over requests after the mark: exactly one call for the page after
        // the last.
        assertEquals(1, Me.since(mark).stream().filter(r -> r.endsWith("/people/1001/followers/?start=" + followers.size())).count());

        // A row opens that person's profile.
        int index = names(rows).indexOf("丁一");
        rows.performItemClick(rows.getAdapter().getView(index, null, rows), index, index);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(UserLineActivity.class.getName(), opened.getComponent().getClassName());
        // The USER extra holds the user as JSON; parsing it with Gson gives back the id.
        assertEquals("1701", new Gson().fromJson(opened.getStringExtra(UserLineActivity.USER), User.class).user_id);
    }

    /**
     * Once the empty page has stopped paging, a refresh must turn it back on, so the same
     * next-page request must appear again after the refresh mark.
     */
    @Test
    public void myFollowersAskForTheNextPageAgainAfterAPullToRefreshThatFollowsTheEmptyLastPage() {
        Me.signIn("1001", "alice-token-0001");
        Activity main = Me.meTab();
        int mark = Me.mark();
        Me.tab(main).findViewById(R.id.follow_you_layout).performClick();
        Activity list = Screens.next(main);
        ListView rows = list.findViewById(R.id.user_feed);
        int followers = Me.stored("follows", f -> Me.is(f, "target_id", "1001")).size();
        String next = "/people/1001/followers/?start=" + followers;
        Me.waitForRequest(mark, next);
        Screens.waitUntil(() -> names(rows).size() == followers);
        // The listener is reached through the shadow to read canLoadMore, which turns false once
        // the empty page has come back.
        EndlessScrollListener paging = (EndlessScrollListener) shadowOf(rows).getOnScrollListener();
        Screens.waitUntil(() -> !paging.canLoadMore);

        // The empty page ended paging; a pull to refresh starts it again.
        int refresh = Me.mark();
        ((UserMemberListActivity) list).onRefresh();
        // Only requests after the refresh mark count, so the earlier next-page request cannot
        // satisfy the final wait.
        Me.waitForRequest(refresh, "/people/1001/followers/");
        rows.setSelection(rows.getCount() - 1);
        Me.waitForRequest(refresh, next);
    }

    /** The names the list holds, in order. */
    static List<String> names(ListView rows) {
        // Reads the adapter, not the visible rows, so rows off screen are included; each item must
        // be a User or the cast throws.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add(((User) rows.getAdapter().getItem(i)).name);
        }
        return names;
    }
}
