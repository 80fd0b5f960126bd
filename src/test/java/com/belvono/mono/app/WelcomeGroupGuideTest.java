/*
 * Robolectric tests of the welcome guide, where a signed-in member sees recommended groups, picks
 * some and presses Done to join them. Each test opens the guide and waits until a known group
 * title is shown before touching the list. Results are checked against the shared backend: its
 * group_members rows show who joined, and its request log shows how many multi_join calls were
 * made. The second test removes the member's token after loading, so the join fails; Done must
 * then stay usable, and with nothing picked it must close the screen without sending a request.
 */
package com.belvono.mono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.ui.group.Member;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recommended groups of the welcome guide, picked and joined in one request. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeGroupGuideTest {
    @BeforeClass
    public static void start() {
        Screens.backend();
    }

    /**
     * Scans every group_members row for one with this group id and user "1001"; a row without
     * group_id reads as -1 and so never matches group 3.
     */
    private static boolean joined(int groupId) {
        return Screens.backend().all("group_members").stream().anyMatch(m ->
                Store.num(m, "group_id", -1) == groupId && "1001".equals(Store.str(m, "user_id")));
    }

    @Test
    public void picksGroupsAndJoinsThem() {
        Member.signIn("1001", "alice-token-0001");
        Activity guide = Member.open(from -> WelcomeGroupGuideActivity.launchWelcomeGroupGuideActivity(from, false));
        Screens.waitUntil(() -> Screens.texts(guide.getWindow().getDecorView()).contains("光影"));
        // Groups alice is already in are not offered.
        assertFalse(Screens.texts(guide.getWindow().getDecorView()).contains("今日读物"));

        RecyclerView list = guide.findViewById(R.id.recommend_groups_recyclerview);
        // Clicking the second row picks it; the later checks expect that row to be group 3.
        list.getChildAt(1).performClick();
        // Picking alone sends nothing; the join waits for Done.
        assertFalse(joined(3));
        // The backend is shared across tests, so requests are counted from here and exactly one
        // more is expected.
        long before = joinRequests();
        guide.findViewById(R.id.btn_done).performClick();
        // The guide finishes once the join has been handled, so membership is checked only after
        // that.
        Screens.waitUntil(guide::isFinishing);
        assertTrue(joined(3));
        assertEquals(before + 1, joinRequests());
    }

    private static long joinRequests() {
        // Matches on the start of the logged line, so anything after the path still counts as a
        // join request.
        return Screens.backend().requests().stream().filter(r -> r.startsWith("POST /api/v3/group/multi_join")).count();
    }

    @Test
    public void aFailedJoinCanBeRetriedAndNoPickJoinsNothing() {
        // The token stops working between loading and joining: a tip, and Done works again.
        JsonObject token = new JsonObject();
        // A token of its own lets the test delete it later without touching alice's.
        token.addProperty("access_token", "h16a-short-token");
        token.addProperty("user_id", "1002");
        token.addProperty("expire_at", Store.now() + 3600);
        Screens.backend().store().insert("tokens", token);
        Member.signIn("1002", "h16a-short-token");
        Activity guide = Member.open(from -> WelcomeGroupGuideActivity.launchWelcomeGroupGuideActivity(from, false));
        Screens.waitUntil(() -> Screens.texts(guide.getWindow().getDecorView()).contains("光影"));
        ((RecyclerView) guide.findViewById(R.id.recommend_groups_recyclerview)).getChildAt(1).performClick();
        // Deleting the token after the groups have loaded makes only the join request fail.
        Screens.backend().store().remove("tokens", t -> "h16a-short-token".equals(Store.str(t, "access_token")));
        long before = joinRequests();
        guide.findViewById(R.id.btn_done).performClick();
        Member.waitForTip("网络错误，请重试");
        assertEquals(before + 1, joinRequests());
        assertTrue(guide.findViewById(R.id.btn_done).isClickable());
        assertFalse(guide.isFinishing());

        // Nothing picked: Done leaves without a request.
        guide.findViewById(R.id.btn_unselect).performClick();
        guide.findViewById(R.id.btn_done).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(before + 1, joinRequests());
    }
}
