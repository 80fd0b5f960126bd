/*
 * Checks the grid of past packages for a signed-in reader, a cell per day. The default time zone
 * is switched to GMT+8 before each test and restored after, so the dates the test computes match
 * the days the screen labels. The first test reads the day labels and the morning and evening
 * icons, then clicks cells and checks which activity, if any, is started. The second inserts a
 * package one year back into the backend's store and removes it in finally, so later tests still
 * see three cells.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.ui.tabMono.Me;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.TimeZone;

/**
 * The past packages of the signed-in reader, a day a cell, newest first, with what she has
 * opened of each day's morning and evening package; a package opens in the package reader.
 */
@RunWith(RobolectricTestRunner.class)
public class PastPackageActivityTest {
    /**
     * Captured when the class loads, before any test changes the default, so restoreTime can put
     * the original back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** The phone keeps the time of the packages' days (UTC+8), so today reads as today. */
    @Before
    public void chinaTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * Returns the drawable resource id the cell's image was created from, via its Robolectric
     * shadow, so icons compare against R.drawable ids.
     */
    private static int icon(View cell, int id) {
        return shadowOf(((ImageView) cell.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheDaysWithWhatWasOpenedAndOpensAPackage() {
        Me.signIn("2701", "wanqing-token-2701");
        int mark = Me.mark();
        Activity screen = Screens.show(new Intent(RuntimeEnvironment.getApplication(), PastPackageActivity.class));
        GridView grid = screen.findViewById(R.id.grid);
        // Both counts are needed: the adapter holding three items does not yet mean three cells
        // are laid out to be read.
        Screens.waitUntil(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
        // The stats answer decides the read icons, so it must have been requested before they are
        // checked.
        Me.waitForRequest(mark, "/api/v3/package/stats/?user_id=2701");

        View today = grid.getChildAt(0);
        View yesterday = grid.getChildAt(1);
        View dayBefore = grid.getChildAt(2);
        // Uses the same zone as chinaTime so the expected labels fall on the same days as the
        // screen's.
        LocalDate now = LocalDate.now(ZoneId.of("GMT+8"));
        // Month and day, two digits each, followed by the characters the screen uses.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("MM月dd日");
        // Today's cell shows a word instead of its date.
        assertTrue(Screens.texts(today).contains("今天"));
        assertTrue(Screens.texts(yesterday).contains(now.minusDays(1).format(format)));
        assertTrue(Screens.texts(dayBefore).contains(now.minusDays(2).format(format)));
        // yesterday's morning package was read, it had no evening one; the day before only an evening one, unread
        assertEquals(R.drawable.icon_readit, icon(yesterday, R.id.morning));
        assertEquals(R.drawable.icon_afternoon_disable, icon(yesterday, R.id.afternoon));
        assertEquals(R.drawable.icon_morning_disable, icon(dayBefore, R.id.morning));
        assertEquals(R.drawable.icon_afternoon, icon(dayBefore, R.id.afternoon));
        assertEquals(R.drawable.icon_afternoon, icon(today, R.id.afternoon));

        // a day without a package opens nothing; today's morning package opens in the reader
        dayBefore.findViewById(R.id.morning).performClick();
        // A null next-started activity means the click on a day without a morning package started
        // nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        today.findViewById(R.id.morning).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReadHistoryLineActivity.class.getName(), started.getComponent().getClassName());
        // The -1 default makes a missing id extra fail rather than pass.
        assertEquals(2711L, started.getLongExtra("id", -1));
    }

    @Test
    public void theSameDayOfAnEarlierYearShowsItsDateRatherThanToday() {
        Me.signIn("2701", "wanqing-token-2701");
        LocalDate now = LocalDate.now(ZoneId.of("GMT+8"));
        JsonObject lastYear = new JsonObject();
        lastYear.addProperty("id", 2799);
        lastYear.addProperty("kind", "D");
        // The day offset from today is negative for the past: DAYS.between(now minus one year,
        // now) is 365, or 366 across a leap day, so this stores -365 or -366.
        lastYear.addProperty("release_day", -ChronoUnit.DAYS.between(now.minusYears(1), now));
        lastYear.add("meows", new JsonArray());
        Store store = Screens.backend().store();
        // The row goes into the shared store, so the finally below must take it out again.
        store.insert("packages", lastYear);
        try {
            Activity screen = Screens.show(new Intent(RuntimeEnvironment.getApplication(), PastPackageActivity.class));
            GridView grid = screen.findViewById(R.id.grid);
            // The year-old package is the oldest, so with newest first it takes the fourth cell.
            Screens.waitUntil(() -> grid.getAdapter().getCount() == 4 && grid.getChildCount() == 4);
            List<String> texts = Screens.texts(grid.getChildAt(3));
            // Month and day match today's, so the cell showing the date instead of the today word
            // proves the year is compared too.
            assertTrue(texts.toString(), texts.contains(now.minusYears(1).format(DateTimeFormatter.ofPattern("MM月dd日"))));
        } finally {
            store.remove("packages", p -> Store.num(p, "id", 0) == 2799);
        }
    }
}
