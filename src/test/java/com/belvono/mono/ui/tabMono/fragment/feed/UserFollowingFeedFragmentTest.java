package com.belvono.mono.ui.tabMono.fragment.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.common.vender.PushHelper;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.fragment.FeedTabFragment;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The following page of the feed tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class UserFollowingFeedFragmentTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static ListView feedList(FadeTabMonoActivity main) {
        return FeedTab.pageView(main, UserFollowingFeedFragment.class, R.id.feed_list);
    }

    /** The meow ids of the list in order; 0 for an entry that is no meow. */
    private static List<Integer> meowIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Entity entity = (Entity) list.getAdapter().getItem(i);
            ids.add(entity.isMeow() ? entity.meow.id : 0);
        }
        return ids;
    }

    @Test
    public void theFollowingPageShowsWhatFollowedPeopleAndGroupsPostedPageByPage() {
        Screens.phone();
        FeedTab.signIn("1401", "dora-token-1401");
        long readBefore = Store.num(Screens.backend().store().find("users", "user_id", "1401"), "feed_read_at", 0);
        int mark = FeedTab.mark();
        FadeTabMonoActivity main = FeedTab.mainScreen().get();
        // The page title carries the number of new posts until the page is read.
        View badge = main.findViewById(R.id.following_update_num);
        Screens.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("5", FeedTab.texts(badge).get(0));

        FeedTab.openPage(main, "关注");
        ListView list = feedList(main);
        Screens.waitUntil(() -> list.getAdapter().getCount() == 8);
        FeedTab.waitForText(list, "今天泡的是白茶。");
        // Newest first; neither a deleted post nor the reader's own; the end of the feed closes
        // with a card of hot meows.
        assertEquals(java.util.Arrays.asList(421, 422, 423, 424, 425, 426, 427, 0), meowIds(list));
        assertTrue(((Entity) list.getAdapter().getItem(7)).isRandom());
        assertEquals(1, FeedTab.requests(mark, "/api/v3/pure_home_feed/?start=5"));
        assertEquals(View.GONE, badge.getVisibility());
        long readAfter = Store.num(Screens.backend().store().find("users", "user_id", "1401"), "feed_read_at", 0);
        assertTrue(readAfter > readBefore);

        list.setSelection(7);
        FeedTab.idle(300);
        FeedTab.waitForText(list, "随机喵");
        FeedTab.waitForText(list, "很久以前的一条。");
    }

    /**
     * A group push that names a meow opens the following page: the open is reported, and a meow
     * beyond the first page is put on top; a push without a meow id reports nothing.
     */
    @Test
    public void aGroupPushOpensTheFollowingPageWithItsMeowOnTopAndIsReported() {
        Screens.phone();
        FeedTab.signIn("1405", "qinghe-token-1405");
        ActivityController<FadeTabMonoActivity> controller = FeedTab.mainScreen();
        FadeTabMonoActivity main = controller.get();
        ListView list = feedList(main);
        FeedTabFragment feedTab = FeedTab.feedTab(main);
        assertEquals(FeedTabFragment.POSITION_TEA, feedTab.getCurrentTabPosition());
        int hits = Screens.backend().all("group_push_hits").size();

        push(controller, "g/0");
        Screens.waitUntil(() -> feedTab.getCurrentTabPosition() == FeedTabFragment.POSITION_FOLLOWING);
        Screens.waitUntil(() -> list.getAdapter().getCount() > 0);
        FeedTab.idle(1000);
        assertEquals(hits, Screens.backend().all("group_push_hits").size());
        assertEquals(421, (int) meowIds(list).get(0));

        int mark = FeedTab.mark();
        push(controller, "g/426");
        Screens.waitUntil(() -> Screens.backend().all("group_push_hits").size() == hits + 1);
        JsonObject hit = Screens.backend().all("group_push_hits").get(hits);
        assertEquals("1405", hit.get("user_id").getAsString());
        assertEquals(426, hit.get("object_id").getAsInt());
        assertEquals("g/meow", hit.get("object_type").getAsString());
        Screens.waitUntil(() -> meowIds(list).get(0) == 426);
        assertEquals(1, FeedTab.requests(mark, "/api/v3/g/meow/426/"));
        assertEquals(1, meowIds(list).stream().filter(id -> id == 426).count());
    }

    /** The push as the push service hands it to the app, while the main screen is up. */
    private static void push(ActivityController<FadeTabMonoActivity> controller, String value) {
        PushHelper.getHelper().onPushClick(RuntimeEnvironment.getApplication(),
                "{\"t\":\"meow\",\"v\":\"" + value + "\",\"push_action_id\":1}");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(value, intent.getStringExtra("group_push"));
        controller.newIntent(intent);
    }

    /** Someone who follows nobody sees the blank page, whose button leads to the explore tab. */
    @Test
    public void followingNobodyShowsTheBlankPageThatLeadsToExplore() {
        Screens.phone();
        FeedTab.signIn("1404", "amu-token-1404");
        FadeTabMonoActivity main = FeedTab.mainScreen().get();
        FeedTab.openPage(main, "关注");
        View blank = FeedTab.pageView(main, UserFollowingFeedFragment.class, R.id.blank_layout);
        FeedTab.waitForText(blank, "还没有关注的人和小站");
        assertEquals(View.GONE, FeedTab.pageView(main, UserFollowingFeedFragment.class, R.id.pull_to_refresh).getVisibility());
        assertFalse(main.findViewById(R.id.following_update_num).getVisibility() == View.VISIBLE);

        FeedTab.withText(blank, "去发现").performClick();
        Screens.waitUntil(() -> main.getCurrentTabPosition() == 1);
    }
}
