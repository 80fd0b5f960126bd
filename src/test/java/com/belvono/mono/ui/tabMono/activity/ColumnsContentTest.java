/*
 * Opens column 9331 with ColumnsContentActivity and checks its header texts and its two meows in
 * order. The second test counts read events: every stat the backend stored after a mark whose
 * event is view_content, turned into "id:type" strings and sorted. Opening the column must record
 * the column itself as read. Resting the list on each meow and then calling
 * PackageReadProgress.markContentAsRead must add the two meows, giving exactly three reads.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.meow.Acting;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

/** Explore v1: a column (collection) page, its header and the meows it holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ColumnsContentTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void showsTheColumnAndItsMeows() {
        Acting.signIn("1002");
        Activity screen = Acting.open(from -> ColumnsContentActivity.launchCollectionContentActivity(from, 9331));
        ListView list = screen.findViewById(R.id.collection_content_list);
        // The header and the column's two meows.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // Item 0 is the header, so the meows sit at 1 and 2 in this order.
        assertEquals("海边的黄昏", ((Meow) list.getAdapter().getItem(1)).title);
        assertEquals("街角的旧书店", ((Meow) list.getAdapter().getItem(2)).title);
        List<String> texts = Screens.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("看见远方"));
        // The count line must agree with the two meows listed.
        assertTrue(texts.toString(), texts.contains("共2篇内容"));
        assertTrue(texts.toString(), texts.contains("海边的黄昏"));
    }

    /** The "id:type" of the reads the backend stored from the mark on, sorted. */
    private static List<String> reads(int mark) {
        // The mark is an index into this list, so only stats added after it are read.
        List<JsonObject> stats = Screens.backend().all("stats");
        // A stat with data id 9301 and type group_meow becomes "9301:group_meow". Sorting makes
        // the result independent of the order the reads were sent in.
        return stats.subList(mark, stats.size()).stream().filter(s -> "view_content".equals(s.get("event").getAsString()))
                .map(s -> s.getAsJsonObject("data").get("id").getAsString() + ":" + s.getAsJsonObject("data").get("type").getAsString())
                .sorted().collect(Collectors.toList());
    }

    @Test
    public void restingOnTheColumnMarksEveryMeowInViewAsRead() {
        Acting.signIn("1002");
        // Marking before the screen opens keeps earlier tests' and sign-in's stats out.
        int mark = Screens.backend().all("stats").size();
        Activity screen = Acting.open(from -> ColumnsContentActivity.launchCollectionContentActivity(from, 9331));
        ListView list = screen.findViewById(R.id.collection_content_list);
        // Opening the column records a read of the column itself before any scrolling.
        Screens.waitUntil(() -> reads(mark).contains("9331:collection"));
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // The user scrolls down the column a meow at a time, letting it rest on each: what rests in view counts as read.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The scroll listener is the one the list holds, read by reflection and called directly,
        // since setSelection alone reports no idle state. Rows 1 and 2 are the two meows; shown is
        // a final copy for the lambda.
        for (int row = 1; row <= 2; row++) {
            int shown = row;
            list.setSelection(row);
            // The list must have moved before idle is reported, so the listener sees that row at
            // the top.
            Screens.waitUntil(() -> list.getFirstVisiblePosition() == shown);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        // Read events are then waited for in the store.
        PackageReadProgress.markContentAsRead();
        // More than one read means something beyond the column's own read has arrived.
        Screens.waitUntil(() -> reads(mark).size() > 1);
        // Sorted as text, the two meow reads come before the collection read.
        assertEquals("[9301:group_meow, 9304:group_meow, 9331:collection]", reads(mark).toString());
    }
}
