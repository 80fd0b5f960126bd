/*
 * Checks that a provider read from the backend's category endpoint opens on a list of its items,
 * and that the list's header leads to the provider's info screen. providers() reads the raw JSON
 * over HTTP and parses it with Gson, so the test passes the launcher the same provider object the
 * server sends. titles() keeps only Item entries of the adapter, so the header does not count
 * toward the item totals. After the list, the test clicks through to the info screen, copies the
 * weibo name to the clipboard and closes that screen.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.ContentProvider;
import com.belvono.mono.model.Item;
import com.belvono.mono.model.ProvidersResponse;
import com.belvono.mono.ui.tabMono.Me;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * A content provider of a category list, as the server sends it, opens on its item list
 * (latest first, under a header with its name); the header opens the provider dialog with only
 * the links the provider has, and copying its weibo name puts it on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderItemsTest {

    @BeforeClass
    public static void backend() {
        // Called once before any test so the backend is in place before the first request; its
        // return value is not used here.
        Screens.backend();
    }

    private static List<ContentProvider> providers(String key) throws Exception {
        // The URL is the backend root plus the category key, e.g. key "12" gives root +
        // "/api/v3/category/12/". The "\A" delimiter makes the whole body one token, so next()
        // returns all of it, and try-with-resources closes the scanner and its stream.
        try (Scanner in = new Scanner(new URL(Screens.backend().root() + "/api/v3/category/" + key + "/").openStream(), "UTF-8")) {
            // Only the providers field of the parsed response is returned to the caller.
            return new Gson().fromJson(in.useDelimiter("\\A").next(), ProvidersResponse.class).providers;
        }
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Adapter entries that are not Item are skipped, so a header entry never shows up
            // among the titles.
            if (item instanceof Item) {
                titles.add(((Item) item).title);
            }
        }
        return titles;
    }

    @Test
    public void listsTheProvidersItemsAndShowsItsInfo() throws Exception {
        Me.signIn("1601", "jiuyu-token-1601");
        List<ContentProvider> providers = providers("12");
        // Category 12 holds two providers on the backend; the first one is used from here on.
        assertEquals(2, providers.size());
        ContentProvider paper = providers.get(0);
        Activity items = Me.open(from -> ItemsListActivity.launchProviderItemsList(from, paper));
        ListView list = items.findViewById(R.id.category_list_view);
        // The items load asynchronously, so the test waits for both titles before it checks their
        // order, latest first.
        Screens.waitUntil(() -> titles(list).size() == 2);
        assertEquals(Arrays.asList("巷口的修表匠", "城南的老茶馆"), titles(list));
        assertTrue(Screens.texts(items.getWindow().getDecorView()).containsAll(Arrays.asList("纸上光阴", "每天一篇旧报纸上的故事。")));

        // Child 0 is the header row, whose click opens the provider's info screen.
        list.getChildAt(0).performClick();
        Activity screen = Screens.next(items);
        List<String> texts = Screens.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("纸上光阴", "纸上光阴微博", "zhishangguangyin")));
        // The provider has a web link but no store link, so only the web row is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cp_layout_web).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cp_layout_store).getVisibility());

        screen.findViewById(R.id.cp_txt_weibocopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the weibo name on the clipboard, as the first item of the
        // primary clip.
        assertEquals("纸上光阴微博", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.cp_exit).performClick();
        assertTrue(screen.isFinishing());
    }
}
