/*
 * Checks the old category tab screen against the shared backend after the app defaults have
 * loaded. The tabs come from category_info in those defaults, so the test first waits for that
 * field and only then launches the screen. It then checks three lists on the screen. The provider
 * list must show the expected first entry, the program grid must show the expected first program,
 * and the "all" list must match the backend's legacy_items sorted by create_at, newest first.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.model.ContentProvider;
import com.belvono.mono.model.Item;
import com.belvono.mono.model.Program;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.tabMono.Me;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The old category tabs: the tabs of the app defaults' category_info, opened on the second one;
 * the program, provider and "all" tabs each show their list from the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TabMonoActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void showsTheCategoryTabsAndTheirLists() {
        Screens.phone();
        Me.signIn("1601", "jiuyu-token-1601");
        // The defaults load asynchronously, and the tabs are built from category_info, so the wait
        // covers both the defaults object and that field.
        AppUserContext.sharedContext().loadAppDefaultJsonWhenAppLaunching();
        Screens.waitUntil(() -> AppUserContext.sharedContext().appDefault() != null
                && AppUserContext.sharedContext().appDefault().category_info != null);

        Activity tabs = Screens.show(new Intent(RuntimeEnvironment.getApplication(), TabMonoActivity.class));
        ViewPager pager = tabs.findViewById(R.id.pager);
        ListView providers = tabs.findViewById(R.id.monoList);
        // The screen opens on the second tab (index 1), and its provider list must have both
        // entries before any is read.
        Screens.waitUntil(() -> pager.getCurrentItem() == 1 && providers.getAdapter().getCount() == 2);
        assertEquals("纸上光阴", ((ContentProvider) providers.getAdapter().getItem(0)).screen_name);
        List<String> texts = Screens.texts(tabs.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("栏目", "读物", "全部", "慢读社", "读慢一点。")));

        GridView programs = tabs.findViewById(R.id.grid);
        Screens.waitUntil(() -> programs.getAdapter().getCount() == 2);
        assertEquals("夜读", ((Program) programs.getAdapter().getItem(0)).name);

        // The "all" tab: every old item the store holds, latest first.
        List<JsonObject> stored = Screens.backend().store().copyOf("legacy_items");
        // Sorting is newest first, and an item without create_at counts as 0 and goes last. For
        // example, create_at values 300, none and 100 sort to 300, 100, none. List.sort is stable,
        // so ties keep their store order.
        stored.sort(Comparator.comparingLong((JsonObject i) -> Store.num(i, "create_at", 0)).reversed());
        List<String> expected = new ArrayList<>();
        for (JsonObject item : stored) {
            expected.add(Store.str(item, "title"));
        }
        ListView items = tabs.findViewById(R.id.category_list_view);
        // The list fills asynchronously, so the test waits until it holds as many entries as the
        // store before comparing titles.
        Screens.waitUntil(() -> items.getAdapter().getCount() == expected.size());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The cast assumes every entry of this list is an Item; the "all" tab has no header
            // entries.
            titles.add(((Item) items.getAdapter().getItem(i)).title);
        }
        assertEquals(expected, titles);
    }
}
