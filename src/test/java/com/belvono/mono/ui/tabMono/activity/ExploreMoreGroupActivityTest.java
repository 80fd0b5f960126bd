/*
 * Opens the "more" pages of explore modules through ExploreScreens and checks two things: the rows
 * each page collects while it is scrolled, and the module requests recorded by the backend since a
 * mark. A group module is read in pages from offset 0, and a collection module goes on from the
 * offset passed to its launcher. Offline, the page shows a failure toast and stays empty. With
 * module id 0, it finishes without asking for anything.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.fragment.ExploreScreens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** All the groups, or the other collections, of an explore module, page after page. */
@RunWith(RobolectricTestRunner.class)
public class ExploreMoreGroupActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void seesAllGroupsAndTheOtherCollectionsOfAModule() {
        ExploreScreens.signIn();
        // Only requests after this index are compared below.
        int from = Screens.backend().requests().size();
        Activity groups = ExploreScreens.launch(caller ->
                ExploreMoreGroupActivity.launchExploreMoreGroupActivity(caller, "音乐小站", 43, 0));
        RecyclerView groupList = groups.findViewById(R.id.more_detail_recyclerview);
        // Waits until the last expected group has been collected, so that every page has loaded
        // before the order is checked.
        Screens.waitUntil(() -> ExploreScreens.scrollThrough(groupList).contains("城市民谣"));
        assertTrue(Screens.texts(groups.findViewById(R.id.feed_list_title)).contains("音乐小站"));
        List<String> rows = ExploreScreens.scrollThrough(groupList);
        // Each name must appear later than the one before it. Because at starts at -1, a missing
        // name, whose index is -1, fails too.
        int at = -1;
        for (String group : Arrays.asList("民谣小站", "古典时间", "午夜电台", "合成器", "唱片收藏", "城市民谣")) {
            assertTrue(group + " in module order in " + rows, rows.indexOf(group) > at);
            at = rows.indexOf(group);
        }
        // Two requests at offsets 0 and 3 show that the module is read three groups at a time,
        // until a page comes back short.
        assertEquals(Arrays.asList("GET /api/v3/explore/mod/43/?start=0", "GET /api/v3/explore/mod/43/?start=3"),
                requests(from, "/explore/mod/"));

        int before = Screens.backend().requests().size();
        Activity collections = ExploreScreens.launch(caller ->
                ExploreMoreCollectionActivity.launchExploreMoreCollectionActivity(caller, "推荐合集", 45, 2));
        RecyclerView collectionList = collections.findViewById(R.id.more_detail_recyclerview);
        Screens.waitUntil(() -> ExploreScreens.scrollThrough(collectionList).contains("夜晚的音乐"));
        List<String> shown = ExploreScreens.scrollThrough(collectionList);
        assertTrue(shown.contains("电子声音"));
        // The module shows its first two collections itself; its "more" goes on from there.
        assertFalse(shown.contains("民谣精选"));
        // A single request at start=2 means the first two collections are never fetched here.
        assertEquals(Arrays.asList("GET /api/v3/explore/mod/45/?start=2"), requests(before, "/explore/mod/"));
    }

    @Test
    public void offlineTheMorePageSaysItFailedAndWithoutAModuleItClosesAtOnce() {
        ExploreScreens.signIn();
        // Turns the network off, so the first load fails.
        ExploreScreens.online(false);
        Activity groups = ExploreScreens.launch(caller ->
                ExploreMoreGroupActivity.launchExploreMoreGroupActivity(caller, "音乐小站", 43, 0));
        Screens.waitUntil(() -> "加载失败，请检查网络是否正常".equals(ExploreScreens.lastToast()));
        RecyclerView groupList = groups.findViewById(R.id.more_detail_recyclerview);
        // After the failure the adapter holds nothing.
        assertEquals(0, groupList.getAdapter().getItemCount());

        ExploreScreens.online(true);
        int from = Screens.backend().requests().size();
        Activity none = ExploreScreens.launch(caller ->
                ExploreMoreGroupActivity.launchExploreMoreGroupActivity(caller, "音乐小站", 0, 0));
        assertTrue(none.isFinishing());
        // No module request is made before it closes.
        assertEquals(0, requests(from, "/explore/mod/").size());
    }

    private static List<String> requests(int from, String path) {
        return ExploreScreens.requestsSince(from).stream().filter(r -> r.contains(path)).collect(Collectors.toList());
    }
}
