/*
 * Signs in and reads the user's favourites from the backend store. It splits them into those with
 * object_type 2 to 4 and those with object_type 28, and their total must show as the collect badge
 * on the me tab. It opens the collect screen and checks that the first pager page lists every
 * favourite of the first group. It also checks that tapping a deleted one gives a tip instead of
 * opening it. It then switches to the second tab and finds a collection by title. It checks the
 * row's texts and that a tap starts the collection content screen with id 921.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.user.activity.UserCollectActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** My collected meows and collections, from the me tab. */
@RunWith(RobolectricTestRunner.class)
public class UserCollectTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void myCollections() {
        Me.signIn("1001", "alice-token-0001");
        Activity main = Me.meTab();
        // A favourite counts for the first tab when its object_type is 2, 3 or 4, both ends
        // included; type 28 below counts for the second tab.
        List<JsonObject> meowFavs = Me.stored("favs", f -> Me.is(f, "user_id", "1001")
                && f.get("object_type").getAsInt() >= 2 && f.get("object_type").getAsInt() <= 4);
        List<JsonObject> collectionFavs = Me.stored("favs", f -> Me.is(f, "user_id", "1001") && Me.is(f, "object_type", 28));
        // For example, 5 first-tab favourites and 2 collection favourites give the badge text "7".
        String badge = String.valueOf(meowFavs.size() + collectionFavs.size());
        Screens.waitUntil(() -> badge.equals(((android.widget.TextView) Me.tab(main).findViewById(R.id.collect_count)).getText().toString()));

        int mark = Me.mark();
        Me.tab(main).findViewById(R.id.user_collect_layout).performClick();
        Activity collect = Screens.next(main);
        assertTrue(collect instanceof UserCollectActivity);
        // The first tab is read only after its request, with content_type=3, has gone out after
        // the mark.
        Me.waitForRequest(mark, "/new_favlist/?content_type=3");
        ViewPager pager = collect.findViewById(R.id.user_collect_viewpager);
        assertTrue(Screens.texts(collect.findViewById(R.id.collect_tabs)).containsAll(java.util.Arrays.asList("内容收藏", "合集收藏")));

        // The meows: latest first, a deleted one tells why it can't be opened.
        ListView meows = pager.getChildAt(0).findViewById(R.id.user_feed);
        Screens.waitUntil(() -> meows.getAdapter() != null && meows.getAdapter().getCount() == meowFavs.size());
        List<String> titles = new ArrayList<>();
        // Stays -1 if no entity is marked ref_deleted, so the store is expected to hold at least
        // one. With several, the last one found wins.
        int deleted = -1;
        for (int i = 0; i < meows.getAdapter().getCount(); i++) {
            Entity entity = (Entity) meows.getAdapter().getItem(i);
            titles.add(entity.meow.title);
            if (entity.ref_deleted) {
                deleted = i;
            }
        }
        // titles.toString() is the failure message, so a failing run shows what was listed.
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("雨后的街道", "慢读：城市的声音")));
        // The row is built from the adapter, not taken from the ListView's children, so it exists
        // even if that position is not laid out.
        View deletedRow = meows.getAdapter().getView(deleted, null, meows);
        meows.performItemClick(deletedRow, deleted, deleted);
        Screens.waitUntil(() -> "该内容已被删除".equals(Me.tip()));

        // The collections: each tells its size; one opens its content.
        ((ViewGroup) ((ViewGroup) collect.findViewById(R.id.collect_tabs)).getChildAt(0)).getChildAt(1).performClick();
        // The click went to the second child of the tab strip's first child; the pager reaching
        // page 1 shows the switch took.
        Screens.waitUntil(() -> pager.getCurrentItem() == 1);
        Me.waitForRequest(mark, "/new_favlist/?content_type=28");
        ListView collections = pager.getChildAt(1).findViewById(R.id.user_feed);
        Screens.waitUntil(() -> collections.getAdapter() != null && collections.getAdapter().getCount() == collectionFavs.size());
        // Same search by title as above: the last match wins, and -1 means none was found.
        int rain = -1;
        for (int i = 0; i < collections.getAdapter().getCount(); i++) {
            if ("雨天读物".equals(((Entity) collections.getAdapter().getItem(i)).collection.title)) {
                rain = i;
            }
        }
        View row = collections.getAdapter().getView(rain, null, collections);
        // Screens.texts gathers the row's texts, which must include the title and the item-count
        // line.
        assertTrue(Screens.texts(row).containsAll(java.util.Arrays.asList("雨天读物", "共3篇内容")));
        collections.performItemClick(row, rain, rain);
        Intent opened = shadowOf(collect).getNextStartedActivity();
        assertEquals(CollectionContentActivity.class.getName(), opened.getComponent().getClassName());
        // -1 would mean the COLLECTION_ID extra is missing.
        assertEquals(921, opened.getIntExtra(CollectionContentActivity.COLLECTION_ID, -1));
    }
}
