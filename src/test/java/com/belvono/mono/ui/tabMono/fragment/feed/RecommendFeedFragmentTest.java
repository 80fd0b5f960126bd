package com.belvono.mono.ui.tabMono.fragment.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

/** The recommended page of the feed tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RecommendFeedFragmentTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static RecyclerView recommendList(FadeTabMonoActivity main) {
        return FeedTab.pageView(main, RecommendFeedFragment.class, R.id.recommend_list);
    }

    private static TextView tipText(FadeTabMonoActivity main) {
        return FeedTab.pageView(main, RecommendFeedFragment.class, R.id.tip_text);
    }

    private static List<JsonObject> exposures(String adId) {
        return Screens.backend().all("ad_monitor").stream()
                .filter(ping -> "exposure".equals(ping.get("kind").getAsString()) && adId.equals(ping.get("ad_id").getAsString()))
                .collect(Collectors.toList());
    }

    @Test
    public void theRecommendedPageShowsTheBannerAndPicksAndReportsTheBannerSeen() {
        Screens.phone();
        FeedTab.signIn("1404", "amu-token-1404");
        int seen = exposures("401").size();
        int mark = FeedTab.mark();
        FadeTabMonoActivity main = FeedTab.mainScreen().get();
        FeedTab.openPage(main, "推荐");
        RecyclerView list = recommendList(main);
        Screens.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        FeedTab.waitForSaying(tipText(main), "MONO为你推荐了5条新内容");
        assertEquals(1, FeedTab.requests(mark, "/api/v3/recommendation/?init=1"));

        // The large banner leads, the editors' picks follow in their order.
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        Object first = ((com.belvono.mono.ui.tabMono.adapter.RecommendListAdapter) adapter).getItem(0);
        assertTrue(((Entity) first).isLargeBanner());
        FeedTab.waitForText(list, "晨光里的第一杯茶。");

        // The banner's exposure reaches its monitor with the device's values filled in (os 0 is
        // Android).
        Screens.waitUntil(() -> exposures("401").size() > seen);
        JsonObject ping = exposures("401").get(seen);
        assertEquals("0", ping.getAsJsonObject("query").get("os").getAsString());
        assertTrue(ping.getAsJsonObject("query").get("ts").getAsString().matches("\\d{13}"));
    }

    /**
     * Paging ends at the first empty page with the end-of-feed row; a refresh then finds nothing
     * new, and one that finds a new pick lets paging go on; the banner seen again is reported once a quarter of an hour unless refreshed; the pages
     * are kept and shown again on the next start without asking the server.
     */
    @Test
    public void pagingEndsWithTheEndRowARefreshThenFindsNothingAndTheNextStartShowsTheKeptPages() {
        Screens.phone();
        FeedTab.signIn("1404", "amu-token-1404");
        int mark = FeedTab.mark();
        int seen = exposures("401").size();
        FadeTabMonoActivity main = FeedTab.mainScreen().get();
        FeedTab.openPage(main, "推荐");
        RecyclerView list = recommendList(main);
        // Near the end of a page the next one is asked for: 5 entities, then 3, then none, which
        // ends the paging with the end-of-feed row.
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 8);
        assertEquals(1, FeedTab.requests(mark, "/api/v3/recommendation/?start=5"));
        // The first page's banner is reported once it is shown.
        Screens.waitUntil(() -> exposures("401").size() == seen + 1);
        list.scrollToPosition(7);
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 9);
        assertEquals(1, FeedTab.requests(mark, "/api/v3/recommendation/?start=8"));
        list.scrollToPosition(8);
        FeedTab.waitForText(list, "今日推荐内容已读完，去发现其他内容");
        list.scrollToPosition(7);
        FeedTab.idle(300);
        list.scrollToPosition(8);
        FeedTab.idle(500);
        assertEquals(1, FeedTab.requests(mark, "/api/v3/recommendation/?start=8"));

        // Back at the top the banner is in sight again, but within 15 minutes of its report it
        // is not reported again; a refresh reports it anew.
        list.scrollToPosition(0);
        FeedTab.idle(1000);
        assertEquals(seen + 1, exposures("401").size());
        main.findViewById(R.id.tab_scroll_top).performClick();
        Screens.waitUntil(() -> FeedTab.requests(mark, "/api/v3/recommendation/?start=8") == 2);
        FeedTab.waitForSaying(tipText(main), "暂时没有新内容= =");
        assertEquals(9, list.getAdapter().getItemCount());
        Screens.waitUntil(() -> exposures("401").size() == seen + 2);

        // A pick added later comes with the next refresh, and paging goes on after it.
        JsonObject pick = new JsonObject();
        pick.addProperty("meow_id", 403);
        Screens.backend().store().insert("recommendations", pick);
        main.findViewById(R.id.tab_scroll_top).performClick();
        FeedTab.waitForSaying(tipText(main), "MONO为你推荐了1条新内容");
        list.scrollToPosition(8);
        Screens.waitUntil(() -> FeedTab.requests(mark, "/api/v3/recommendation/?start=9") == 1);
        Screens.backend().store().remove("recommendations", kept -> kept == pick);

        // The next start shows the kept pages at once instead of a refresh with its tip.
        FadeTabMonoActivity next = FeedTab.mainScreen().get();
        FeedTab.openPage(next, "推荐");
        RecyclerView kept = recommendList(next);
        assertTrue(kept.getAdapter().getItemCount() >= 5);
        FeedTab.waitForText(kept, "晨光里的第一杯茶。");
        FeedTab.idle(1000);
        assertEquals("", tipText(next).getText().toString());
    }
}
