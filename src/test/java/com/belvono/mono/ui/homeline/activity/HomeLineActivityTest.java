package com.belvono.mono.ui.homeline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The old tea package reader. Opened on a tea, it shows the tea's cover; each pull brings the
 * next item of the package to the top of the list, and the reader keeps its place in the tea.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLineActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The ids of the meows the list shows, top first (the blank head has none). */
    private static List<Integer> meows(ListView list) {
        return IntStream.range(0, list.getAdapter().getCount()).mapToObj(i -> list.getAdapter().getItem(i))
                .filter(item -> item instanceof Entity && ((Entity) item).meow != null)
                .map(item -> ((Entity) item).meow.id).collect(Collectors.toList());
    }

    /**
     * What the user does to read on: pull the list down past its top and let go (the list then
     * calls listViewLoadNextEvent), then scroll to the top of the new item, which is taller than
     * the test's small screen.
     */
    private static void pull(Activity screen, int shown) {
        ListView list = screen.findViewById(R.id.home_list_view);
        ((HomeLineActivity) screen).listViewLoadNextEvent();
        Screens.waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == shown);
        list.setSelection(0);
        Screens.waitUntil(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0);
    }

    @Test
    public void showsTheTeaCoverAndPullsItsItemsInOneByOne() {
        Screens.phone();
        int mark = Me.mark();
        Activity screen = Me.open(from -> HomeLineActivity.launchMonoTea(from, 403));
        Screens.waitUntil(() -> "早茶｜起雾".equals(text(screen, R.id.mono_tea_title)));

        String yesterday = LocalDate.now(ZoneId.of("GMT+8")).minusDays(1).toString().replace("-", ".");
        assertEquals(yesterday, text(screen, R.id.mono_tea_date));
        assertEquals("共2篇内容, 约3分钟", text(screen, R.id.mono_tea_read_time));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mono_tea_cover).getVisibility());
        assertTrue(Me.since(mark).toString(), Me.since(mark).stream().anyMatch(r -> r.contains("/api/v3/tea/403/")));

        ListView list = screen.findViewById(R.id.home_list_view);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        pull(screen, 2);
        assertEquals(View.GONE, screen.findViewById(R.id.mono_tea_cover).getVisibility());
        assertEquals(List.of(407), meows(list));
        pull(screen, 3);
        assertEquals(List.of(408, 407), meows(list));
        // The last item of the package says so above it.
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("谢谢品尝今日的猫弄早茶", "雾中的小城", "一篇游记。")));

        // The progress of the package: 3 of its 3 entries (blank head included) shown.
        assertEquals(3, PackageReadProgress.sharedInstance().getTotalCount());
        assertEquals(3, PackageReadProgress.sharedInstance().getReadPosition());
    }

    private static TeaItem tea(int id, int kind, String releaseDate) {
        TeaItem tea = new TeaItem();
        tea.id = id;
        tea.kind = kind;
        tea.release_date = releaseDate;
        return tea;
    }

    @Test
    public void aTeaLeftHalfwayReopensWhereItWasAndAnotherTeaIsFetchedAnew() {
        Screens.phone();
        // Today's two teas are held, so no new package is due and the reader may restore its own.
        String today = LocalDate.now(ZoneId.of("GMT+8")).toString();
        PackageReadProgress.sharedInstance().setTeaCache(tea(401, 0, today), tea(402, 2, today));
        PackageReadProgress.sharedInstance().setLastFetchDate(new Date());

        Activity first = Me.open(from -> HomeLineActivity.launchMonoTea(from, 404));
        Screens.waitUntil(() -> "下午茶｜听雨".equals(text(first, R.id.mono_tea_title)));
        pull(first, 2);
        assertEquals(List.of(409), meows(first.findViewById(R.id.home_list_view)));

        // Opened again on the same tea: what was shown is there at once, without asking the server.
        int mark = Me.mark();
        Activity again = Me.open(from -> HomeLineActivity.launchMonoTea(from, 404));
        ListView list = again.findViewById(R.id.home_list_view);
        Screens.waitUntil(() -> List.of(409).equals(meows(list)));
        assertTrue(Me.since(mark).toString(), Me.since(mark).stream().noneMatch(r -> r.contains("/tea/")));
        assertFalse(PackageReadProgress.sharedInstance().isPackageReadToEnd());
        pull(again, 3);
        assertEquals(List.of(410, 409), meows(list));
        Screens.waitUntil(() -> Screens.texts(list).contains("谢谢品尝今日的猫弄下午茶"));
        assertTrue(PackageReadProgress.sharedInstance().isPackageReadToEnd());

        // Another tea is not the one held: it is fetched, and starts unread.
        Activity other = Me.open(from -> HomeLineActivity.launchMonoTea(from, 403));
        Screens.waitUntil(() -> "早茶｜起雾".equals(text(other, R.id.mono_tea_title)));
        assertTrue(Me.since(mark).toString(), Me.since(mark).stream().anyMatch(r -> r.contains("/api/v3/tea/403/")));
        assertFalse(PackageReadProgress.sharedInstance().isPackageReadToEnd());
        // Only its blank head is shown so far.
        assertEquals(1, PackageReadProgress.sharedInstance().getReadPosition());
    }
}
