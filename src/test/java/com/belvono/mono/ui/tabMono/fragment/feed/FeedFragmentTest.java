/*
 * Puts the feed fragment into a bare activity on a phone-sized screen, with a user signed in
 * through FeedTab so its requests carry that user's token. It then waits for the first page,
 * checks the order of the entities, waits for a post's text and checks the page title.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Entity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The old home's subscribed feed (a fragment with no host in the app, shown here in a plain
 * activity): what followed people and groups posted, from the backend replacement's home feed,
 * page by page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FeedFragmentTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test in the class.
        Screens.backend();
    }

    @Test
    public void showsTheSubscribedFeedPageByPage() {
        Screens.phone();
        FeedTab.signIn("1401", "dora-token-1401");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its feed_list view exists when the next line
        // looks it up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FeedFragment()).commitNow();
        ListView list = host.findViewById(R.id.feed_list);
        // The expected list below has seven meows and one other entity, so waiting for eight items
        // means the whole page has arrived.
        Screens.waitUntil(() -> list.getAdapter().getCount() == 8);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Entity entity = (Entity) list.getAdapter().getItem(i);
            // Entities that are not meows are recorded as 0, so each keeps its place; the last
            // expected 0 is such an entity.
            ids.add(entity.isMeow() ? entity.meow.id : 0);
        }
        assertEquals(Arrays.asList(421, 422, 423, 424, 425, 426, 427, 0), ids);
        FeedTab.waitForText(list, "今天泡的是白茶。");
        // Reads the texts of the whole window, not only the list, so the title outside the list is
        // found too.
        assertTrue(Screens.texts(host.getWindow().getDecorView()).contains("我的订阅"));
    }
}
