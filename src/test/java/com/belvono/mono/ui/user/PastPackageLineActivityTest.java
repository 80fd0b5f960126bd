/*
 * Opens past tea 401 on a phone-sized screen, waits for the cover to show and the tea request to
 * go out, then checks the cover's date, title, summary and count texts. It then calls
 * listViewLoadNextEvent and waits until the list holds two items, after which the cover is hidden
 * and the first meow's text is shown.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.homeline.view.HomeLineListView;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

/** A past tea opens on its cover; each pull brings its next meow to the top. */
@RunWith(RobolectricTestRunner.class)
public class PastPackageLineActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void showsTheCoverThenTheMeowsOneByOne() {
        // Sets the phone screen configuration before the activity is created.
        Screens.phone();
        int mark = Me.mark();
        Activity screen = Me.open(from -> PastPackageLineActivity.launchPastPackage(from, 401));
        View cover = screen.findViewById(R.id.mono_tea_cover);
        Screens.waitUntil(() -> cover.getVisibility() == View.VISIBLE);
        Me.waitForRequest(mark, "/api/v3/tea/401/");

        List<String> texts = Screens.texts(cover);
        // LocalDate.toString gives yyyy-MM-dd in ISO form; swapping the dashes for dots gives the
        // yyyy.MM.dd form the cover shows.
        String date = LocalDate.now(ZoneId.of("GMT+8")).toString().replace("-", ".");
        assertTrue(texts.toString(), texts.contains(date) && texts.contains("/ 今天的第一杯 /")
                && texts.contains("早茶｜晨光") && texts.contains("三篇小文，配一杯早茶。")
                && texts.contains("共3篇内容, 约5分钟"));

        // The list wraps its adapter to add headers, so item counts below come from the wrapped
        // adapter.
        HomeLineListView list = screen.findViewById(R.id.home_list_view);
        ((PastPackageLineActivity) screen).listViewLoadNextEvent();
        // the list slides down to make room for the meow, which goes in once the slide has ended
        Screens.waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        // After the first pull the cover is hidden for good.
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("晨光里的第一杯茶。"));
    }
}
