/*
 * Opens the daily history screen after the backend is set up once for the class, and waits until
 * the list holds rows and the history request has been made. It then checks the page size, the
 * date and the labels of the first two rows. Last, it clicks the second row and checks that this
 * opens PastPackageLineActivity and requests that tea by its id.
 */
package com.belvono.mono.ui.dailyhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.user.PastPackageLineActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

/** The old daily history lists the released teas, newest first; a row opens that tea. */
@RunWith(RobolectricTestRunner.class)
public class DailyHistoryActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void listsTheReleasedTeasAndOpensOne() {
        Screens.phone();
        int mark = Me.mark();
        Activity screen = Me.open(from -> DailyHistoryActivity.launchDailyHistoryActivity(from));
        ListView list = screen.findViewById(R.id.list_view);
        // Both conditions are needed: the adapter can hold items before layout has produced views,
        // and the asserts below read getChildAt(0) and getChildAt(1), which are null until at
        // least two rows are laid out.
        Screens.waitUntil(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 1);
        Me.waitForRequest(mark, "/api/v3/tea/history/");

        // one page of the history: today's afternoon tea first, then its morning tea
        assertEquals(6, list.getAdapter().getCount());
        // The date is taken in GMT+8, not in the JVM's default zone, so it matches release_date at
        // any hour. For example, at 20:00 UTC it is already the next day in GMT+8.
        String today = LocalDate.now(ZoneId.of("GMT+8")).toString();
        TeaItem first = (TeaItem) list.getAdapter().getItem(0);
        // The second item is captured before the click because its id builds the tea request path
        // that the last wait expects.
        TeaItem second = (TeaItem) list.getAdapter().getItem(1);
        assertEquals(today, first.release_date);
        List<String> row = Screens.texts(list.getChildAt(0));
        // For an ISO date such as yyyy-MM-dd, substring(8) is the two-digit day of the month. The
        // row's texts are the failure message, so a failing run shows what the row held.
        assertTrue(row.toString(), row.contains(today.substring(8)) && row.contains("下午茶"));
        assertTrue(Screens.texts(list.getChildAt(1)).contains("早茶"));

        View secondRow = list.getChildAt(1);
        list.performItemClick(secondRow, 1, list.getAdapter().getItemId(1));
        Activity tea = Screens.next(screen);
        assertTrue(tea instanceof PastPackageLineActivity);
        Me.waitForRequest(mark, "/api/v3/tea/" + second.id + "/");
    }
}
