/*
 * Opens the package reader for package 2711 through an ActivityController, so the test can later
 * drive its lifecycle. It checks that the first meow shows alone and that a pull puts the next
 * meow at the top. Pausing the screen must then record a view_content stat for the meow shown,
 * while the earlier meow keeps exactly one stat row.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.homeline.view.HomeLineListView;
import com.belvono.mono.ui.tabMono.Me;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A past package opens on its first meow, each pull brings the next one to the top, and the
 * meows shown count as read once the reader leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadHistoryLineActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void showsThePackagesMeowsOneByOneAndReportsThemRead() {
        Me.signIn("2701", "wanqing-token-2701");
        // a finger on the screen: no row stays selected, as a keyboard would keep one
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        int mark = Me.mark();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadHistoryLineActivity.class);
        intent.putExtra("id", 2711L);
        // Built through a controller rather than a helper so the test can pause the activity
        // later.
        ActivityController<ReadHistoryLineActivity> controller = Robolectric.buildActivity(ReadHistoryLineActivity.class, intent).setup();
        Activity screen = controller.get();
        HomeLineListView list = screen.findViewById(R.id.home_list_view);
        Screens.waitUntil(() -> list.getAdapter().getCount() == 1);
        // Waits for the package request so the items checked below come from package 2711.
        Me.waitForRequest(mark, "/api/v3/package/?package_id=2711");

        // The newest meow sits at position 0, so after the pull below 403 takes that place.
        assertEquals(402, ((Entity) list.getAdapter().getItem(0)).meow.id);
        // The background view is hidden once a meow is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.bg_view).getVisibility());
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("窗台上的花"));

        ((ReadHistoryLineActivity) screen).listViewLoadNextEvent();
        Screens.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(403, ((Entity) list.getAdapter().getItem(0)).meow.id);
        Screens.waitUntil(() -> Screens.texts(list).contains("重看一部老电影"));

        // Pausing is what makes the reader report the meows shown.
        controller.pause();
        // The stat for 403 is awaited; 402 must then have one row in all, so it is not counted
        // twice.
        Me.await(() -> Me.stored("stats", s -> Me.is(s, "user_id", "2701") && Me.is(s, "event", "view_content")
                && s.getAsJsonObject("data").get("id").getAsString().equals("403")).size() == 1);
        assertEquals(1, Me.stored("stats", s -> Me.is(s, "user_id", "2701")
                && s.getAsJsonObject("data").get("id").getAsString().equals("402")).size());
    }
}
