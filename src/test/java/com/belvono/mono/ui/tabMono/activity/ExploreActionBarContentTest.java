/*
 * Opens the explore list for the video action type as user 1001. It checks that the list asks the
 * pool endpoint for that type, then shows the two stored videos in order and leaves out the
 * deleted one.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.meow.Acting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Explore v1: the video meows of the explore channel's pool, the latest pooled first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ExploreActionBarContentTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void listsThePooledVideos() {
        Acting.signIn("1001");
        // Requests made before this mark are ignored by the wait below.
        int mark = Acting.mark();
        Activity screen = Acting.open(from -> ExploreActionBarContentActivity.launchExploreActionBarContentActivity(from,
                ExploreActionBarContentActivity.ACTION_TYPE_VIDEO));
        // The video action type turns into meow_type=7 and the explore channel in the pool
        // request.
        Acting.waitForRequest(mark, "/meow/pool/?meow_type=7&channel=explore");
        ListView list = screen.findViewById(R.id.action_detail_list_view);
        // The pool holds a deleted video too, so a count of exactly 2 already shows it was left
        // out.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // The deleted video of the pool is left out.
        assertEquals("雪落在山谷", ((Meow) list.getAdapter().getItem(0)).title);
        assertEquals("海边的黄昏", ((Meow) list.getAdapter().getItem(1)).title);
        List<String> texts = Screens.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("看视频"));
        assertTrue(texts.toString(), texts.contains("雪落在山谷"));
        assertFalse(texts.toString(), texts.contains("被删掉的视频"));
    }
}
