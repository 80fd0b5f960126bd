/*
 * Drives the tea page's history through Robolectric against the test backend. Each test signs in,
 * opens the history screen from the tea page's button, and then checks three things: what the grid
 * holds, the paging requests logged since a mark, and the issue screen that a tap or a direct
 * launch opens. historyFromTheTeaPage is the shared path into the history screen, and issue finds
 * a grid cell by its tag. The second test edits a stored tea and puts it back in a finally block,
 * so later tests see the store unchanged.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.ui.dailyhistory.NewDailyHistoryActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.TeaFeedActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;

/** The past issues behind the tea page's history button, and one of them opened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TeaHistoryTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static LocalDate today() {
        // Dates are taken in GMT+8, so the day numbers checked below follow that zone and not the
        // machine's.
        return LocalDate.now(ZoneId.of("GMT+8"));
    }

    private static Activity historyFromTheTeaPage() {
        FadeTabMonoActivity main = FeedTab.mainScreen().get();
        RecyclerView tea = FeedTab.pageView(main, TeaFeedFragment.class, R.id.tea_list);
        // The history button is clicked only after the tea list has items, so the tea page has
        // loaded by then.
        Screens.waitUntil(() -> tea.getAdapter().getItemCount() > 0);
        FeedTab.pageView(main, TeaFeedFragment.class, R.id.btn_daily_history).performClick();
        Activity history = Screens.next(main);
        assertTrue(history instanceof NewDailyHistoryActivity);
        return history;
    }

    private static View issue(RecyclerView grid, int teaId) {
        // Only cells laid out on screen are children, so an issue scrolled out of view is reported
        // as missing. The tag must be an Integer equal to the id, and a cell with no tag just
        // fails the comparison.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (Integer.valueOf(teaId).equals(child.getTag())) {
                return child;
            }
        }
        throw new AssertionError("issue " + teaId + " not on screen");
    }

    @Test
    public void theHistoryButtonListsPastIssuesAndAnIssueOpensWithItsMeows() {
        Screens.phone();
        FeedTab.signIn("1404", "amu-token-1404");
        int mark = FeedTab.mark();
        Activity history = historyFromTheTeaPage();
        RecyclerView grid = history.findViewById(R.id.daily_recycler_view);
        // Newest first, afternoon before morning; the first page asks for the next.
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 8);
        FeedTab.idle(300);
        LocalDate yesterday = today().minusDays(1);
        FeedTab.waitForText(grid, String.format("%02d", today().getDayOfMonth()));
        FeedTab.waitForText(grid, String.format("%02d", yesterday.getDayOfMonth()));
        FeedTab.waitForText(grid, "下午茶");
        FeedTab.waitForText(grid, "早茶");
        // The follow-up page at offset 6 was asked for exactly once.
        assertEquals(1, FeedTab.requests(mark, "/api/v3/tea/history/?start=6"));

        issue(grid, 404).performClick();
        Activity tea = Screens.next(history);
        assertTrue(tea instanceof TeaFeedActivity);
        View screen = tea.getWindow().getDecorView();
        FeedTab.waitForText(screen, "下午茶｜听雨");
        // The issue screen shows yesterday with a two-digit year and dots. The ISO YYYY-MM-DD
        // string has its dashes swapped for dots and loses its first two characters, which gives
        // YY.MM.DD.
        FeedTab.waitForText(screen, yesterday.toString().replace("-", ".").substring(2));
        FeedTab.waitForText(screen, "昨天下午的雨。");
        // The issue's own content is fetched exactly once, from the v4 endpoint.
        assertEquals(1, FeedTab.requests(mark, "/api/v4/tea/404/"));
        assertEquals(View.VISIBLE, tea.findViewById(R.id.btn_share).getVisibility());
    }

    /**
     * Paging stops at the first empty page; before today's afternoon issue is out a dimmed,
     * untappable afternoon slot leads the grid; an issue that is not out opens to a reload offer.
     */
    @Test
    public void pagingEndsAtTheFirstEmptyPageAndAnAfternoonNotOutYetIsADimmedSlot() {
        Screens.phone();
        FeedTab.signIn("1404", "amu-token-1404");
        Store store = Screens.backend().store();
        JsonObject afternoon = store.find("teas", "id", 402);
        // Setting release_day to 1 on tea 402 keeps today's afternoon issue from being out. The
        // mark is taken after this change, so only this history's requests are counted.
        afternoon.addProperty("release_day", 1);
        int mark = FeedTab.mark();
        Activity history;
        RecyclerView grid;
        try {
            history = historyFromTheTeaPage();
            grid = history.findViewById(R.id.daily_recycler_view);
            // 7 issues are out now, plus the slot of the afternoon to come.
            Screens.waitUntil(() -> FeedTab.requests(mark, "/api/v3/tea/history/?start=7") == 1);
            FeedTab.idle(1000);
        } finally {
            // The tea is restored before the checks below, so even a failed wait leaves the store
            // as other tests expect. The grid keeps what it has already loaded.
            afternoon.addProperty("release_day", 0);
        }
        assertEquals(8, grid.getAdapter().getItemCount());
        // Seven issues make the next offset 7, and that page came back empty, so no page at 8 is
        // ever asked for.
        assertEquals(0, FeedTab.requests(mark, "/api/v3/tea/history/?start=8"));
        grid.scrollToPosition(7);
        FeedTab.idle(300);
        // Scrolling to the last item does not ask again for the empty page at 7.
        assertEquals(1, FeedTab.requests(mark, "/api/v3/tea/history/?start=7"));

        grid.scrollToPosition(0);
        FeedTab.idle(300);
        View slot = grid.findViewHolderForAdapterPosition(0).itemView;
        // The slot's content is drawn at 0.3 alpha, within 0.01, and the slot takes no taps.
        assertEquals(0.3f, slot.findViewById(R.id.content_layout).getAlpha(), 0.01f);
        assertFalse(slot.isClickable());
        assertTrue(FeedTab.texts(slot).contains("下午茶"));
        assertTrue(FeedTab.texts(slot).contains(String.format("%02d", today().getDayOfMonth())));

        // Tea 409 is launched directly rather than from the grid, which opens an issue that is not
        // out.
        TeaFeedActivity.launchTeaFeedActivity(history, 409);
        Activity notOut = Screens.next(history);
        View screen = notOut.getWindow().getDecorView();
        FeedTab.waitForText(screen, "加载失败，点击重新加载");
        Screens.waitUntil(() -> "加载失败，请检查网络是否正常".equals(FeedTab.toast()));
        assertEquals(View.GONE, notOut.findViewById(R.id.btn_share).getVisibility());
    }
}
