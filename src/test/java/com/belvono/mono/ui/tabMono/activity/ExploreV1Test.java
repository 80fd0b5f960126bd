package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.meow.Acting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Q9, explore v1: the category overview shows each category with its biggest groups, and the
 * special collections list pages through a module's collections.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ExploreV1Test {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void categoryOverviewShowsGroupsOfEachCategory() {
        Acting.signIn("1001");
        Activity screen = Acting.open(ClassifyModActivity::launchClassifyModActivity);
        RecyclerView list = screen.findViewById(R.id.mod_recycler_view);
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        List<String> music = Screens.texts(Acting.find(list, "音乐"));
        // Three of the store's music groups, each in its slot.
        long shown = Acting.stored("groups", g -> Acting.is(g, "category_id", 2)).stream()
                .filter(g -> music.contains(g.get("name").getAsString())).count();
        assertEquals(music.toString(), 3, shown);
        assertTrue(Acting.find(list, "阅读") != null && Acting.find(list, "电影") != null);
    }

    @Test
    public void specialCollectionsPageThroughTheModule() {
        Acting.signIn("1001");
        int mark = Acting.mark();
        Activity screen = Acting.open(from -> SpecialCollectionsActivity.launchSpecialCollectionsActivity(from, 45));
        ListView list = screen.findViewById(R.id.collections_list);
        // The first page (three) leaves the short list at its end, which asks for the rest.
        Acting.waitForRequest(mark, "/explore/mod/45/?start=3");
        Screens.waitUntil(() -> list.getAdapter().getCount() == 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Entity) list.getAdapter().getItem(i)).collection.title);
        }
        assertEquals("[民谣精选, 古典入门, 电子声音, 夜晚的音乐]", titles.toString());
    }
}
