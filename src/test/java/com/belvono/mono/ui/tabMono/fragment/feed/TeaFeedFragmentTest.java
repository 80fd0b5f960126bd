package com.belvono.mono.ui.tabMono.fragment.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** Today's tea on the first page of the feed tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TeaFeedFragmentTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static LocalDate today() {
        return LocalDate.now(ZoneId.of("GMT+8"));
    }

    private static RecyclerView teaList(FadeTabMonoActivity main) {
        return FeedTab.pageView(main, TeaFeedFragment.class, R.id.tea_list);
    }

    /** The tea list once the issue is in and the loading view has lifted. */
    private static RecyclerView loadedTea(FadeTabMonoActivity main) {
        RecyclerView list = teaList(main);
        View loading = FeedTab.pageView(main, TeaFeedFragment.class, R.id.tea_loading_view);
        Screens.waitUntil(() -> list.getAdapter().getItemCount() > 0 && loading.getVisibility() == View.GONE);
        return list;
    }

    private static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        FeedTab.idle(300);
    }

    @Test
    public void todaysTeaOpensAtTheAfternoonIssueWithTheGroupGlanceAndAMeowOpensFromIt() {
        Screens.phone();
        FeedTab.signIn("1403", "xiaoman-token-1403");
        int mark = FeedTab.mark();
        FadeTabMonoActivity main = FeedTab.mainScreen().get();
        RecyclerView list = loadedTea(main);

        // The afternoon issue comes first on screen, headed by its date and size.
        String date = today().toString().replace("-", ".");
        FeedTab.waitForText(list, date);
        FeedTab.waitForText(list, "3篇内容，约4分钟");
        FeedTab.waitForText(list, "午后的阳光刚好。");
        // Above it, the morning issue of the same day, fetched by date.
        assertEquals(1, FeedTab.requests(mark, "/api/v4/tea/0/"));
        assertEquals(1, FeedTab.requests(mark, "/api/v4/tea/" + today() + "/full/"));
        scrollTo(list, FeedTab.positionOfMeow(list, 401));
        FeedTab.waitForText(list, "晨光里的第一杯茶。");
        FeedTab.waitForText(list, "3篇内容，约5分钟");

        // The glance card of the groups with news sits second in the afternoon issue.
        scrollTo(list, FeedTab.positionOfMeow(list, 404) + 1);
        FeedTab.waitForText(list, "午后茶话");
        FeedTab.waitForText(list, "关注的小站有更新");

        // Tapping a meow records that it was opened and opens it.
        scrollTo(list, FeedTab.positionOfMeow(list, 404));
        View card = list.findViewHolderForAdapterPosition(FeedTab.positionOfMeow(list, 404)).itemView;
        card.performClick();
        Screens.waitUntil(() -> Screens.backend().all("stats").stream().anyMatch(s -> isDetailView(s, "404")));
        assertTrue(shadowOf(main).getNextStartedActivity() != null);
        assertTrue(PackageReadProgress.sharedInstance().hasTeaCache());
    }

    private static boolean isDetailView(JsonObject stat, String meowId) {
        return "detail_view".equals(stat.get("event").getAsString())
                && meowId.equals(stat.getAsJsonObject("data").get("id").getAsString());
    }

    /** The footer goes back one day per tap, both issues of the day, until a day has none. */
    @Test
    public void moreTeaGoesBackADayPerTapUntilThereIsNone() {
        Screens.phone();
        FeedTab.signIn("1404", "amu-token-1404");
        int mark = FeedTab.mark();
        FadeTabMonoActivity main = FeedTab.mainScreen().get();
        RecyclerView list = loadedTea(main);
        int today = list.getAdapter().getItemCount();

        for (int daysBack = 1; daysBack <= 4; daysBack++) {
            String day = today().minusDays(daysBack).toString();
            int before = list.getAdapter().getItemCount();
            scrollTo(list, before - 1);
            FeedTab.withText(list, "查看更早的早午茶").performClick();
            if (daysBack < 4) {
                // Both issues of the day go in before the footer: two meows each yesterday, one
                // each on the days before.
                int added = daysBack == 1 ? 4 : 2;
                Screens.waitUntil(() -> list.getAdapter().getItemCount() != before);
                Screens.waitUntil(() -> list.getAdapter().getItemCount() == before + added);
            } else {
                // Nothing before the first issue: the list stays and the user is told.
                Screens.waitUntil(() -> "加载内容失败".equals(FeedTab.toast()));
                assertEquals(before, list.getAdapter().getItemCount());
            }
            assertEquals(1, FeedTab.requests(mark, "/api/v4/tea/" + day + "/full/"));
        }
        assertTrue(FeedTab.positionOfMeow(list, 407) > FeedTab.positionOfMeow(list, 406));
        assertTrue(FeedTab.positionOfMeow(list, 410) > FeedTab.positionOfMeow(list, 409));
        assertEquals(today + 8, list.getAdapter().getItemCount());
    }

    /**
     * Before any issue is out the server answers 404 and the tea page offers a reload; once the
     * issues are out, the reload brings them.
     */
    @Test
    public void withNoIssueOutTheTeaPageOffersAReloadThatBringsTheTeaOnceItIsOut() {
        Screens.phone();
        FeedTab.signIn("1404", "amu-token-1404");
        Store store = Screens.backend().store();
        List<JsonObject> teas = new ArrayList<>(store.list("teas"));
        store.remove("teas", tea -> true);
        FadeTabMonoActivity main;
        try {
            main = FeedTab.mainScreen().get();
            View loading = FeedTab.pageView(main, TeaFeedFragment.class, R.id.tea_loading_view);
            FeedTab.waitForText(loading, "网速不给力啊，努力加载中...");
            assertEquals(0, teaList(main).getAdapter().getItemCount());
        } finally {
            teas.forEach(tea -> store.insert("teas", tea));
        }

        View loading = FeedTab.pageView(main, TeaFeedFragment.class, R.id.tea_loading_view);
        FeedTab.withText(loading, "重新加载").performClick();
        RecyclerView list = loadedTea(main);
        FeedTab.waitForText(list, "午后的阳光刚好。");
    }
}
