package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.meow.Acting;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.tabMono.adapter.SortGroupAdapter;
import com.belvono.mono.ui.tabMono.fragment.feed.MyGroupFragment;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Comparator;
import java.util.List;

/**
 * The old "my groups" lists the user's favourite groups in their order and the other joined
 * ones; its sort screen reorders the favourites and the new order is what the server keeps;
 * quitting the last other group empties its grid.
 */
@RunWith(RobolectricTestRunner.class)
public class OldMyGroupsTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** The user's favourite group ids as the server orders them (latest pin first). */
    private static long[] favOrder() {
        List<JsonObject> pins = Screens.backend().store().filter("fav_groups", f -> "1601".equals(Store.str(f, "user_id")));
        pins.sort(Comparator.comparingLong((JsonObject f) -> Store.num(f, "created_at", 0)).reversed());
        return pins.stream().mapToLong(f -> Store.num(f, "group_id", -1)).toArray();
    }

    @Test
    public void listsFavouritesSavesTheirNewOrderAndQuitsTheLastOther() {
        Me.signIn("1601", "jiuyu-token-1601");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyGroupFragment()).commitNow();
        RecyclerView fav = host.findViewById(R.id.fav_group);
        RecyclerView others = host.findViewById(R.id.other_group);
        Screens.waitUntil(() -> fav.getAdapter().getItemCount() == 2);
        assertEquals(Screens.texts(host.getWindow().getDecorView()).toString(), 1, others.getAdapter().getItemCount());
        assertTrue(Screens.texts(host.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("今日读物", "光影", "夜聊")));
        assertEquals(1L, favOrder()[0]);

        host.findViewById(R.id.sort_group).performClick();
        Activity sort = Screens.next(host);
        RecyclerView grid = sort.findViewById(R.id.recycler_view);
        Screens.waitUntil(() -> grid.getChildCount() == 2);
        // the drag of the second group onto the first place
        ((SortGroupAdapter) grid.getAdapter()).onItemMove(1, 0);
        sort.findViewById(R.id.btn_confirm).performClick();
        Screens.waitUntil(sort::isFinishing);
        assertEquals(3L, favOrder()[0]);
        assertEquals(1L, favOrder()[1]);

        // the long press on the one other group, and "quit" in its menu
        others.getChildAt(0).performLongClick();
        Acting.dialog().findViewById(R.id.quit_group).performClick();
        Screens.waitUntil(() -> others.getAdapter().getItemCount() == 0);
        assertFalse(Screens.texts(host.getWindow().getDecorView()).contains("夜聊"));
        assertTrue(Acting.stored("group_members", m -> Acting.is(m, "group_id", 2) && Acting.is(m, "user_id", "1601")).isEmpty());
    }
}
