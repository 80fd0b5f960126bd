/*
 * Opens special 41 as user 1601 and checks three things: the list fills from two pages, the header
 * shows the title and counts, and tapping subscribe stores exactly one subscription and relabels
 * the button. titles() reads only the Item entries of the adapter. subscriptions() counts the
 * stored subscriptions matching this special and user.
 */
package com.belvono.mono.ui.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.model.Item;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A special shows its contents a page at a time, latest first, with its numbers in the header;
 * subscribing stores the subscription and the button says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialContentTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Adapter entries that are not Item instances are skipped, so an index in the result need
        // not match a list position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Item) {
                titles.add(((Item) item).title);
            }
        }
        return titles;
    }

    private static int subscriptions() {
        return Screens.backend().store().count("special_subscriptions",
                s -> Store.num(s, "special_id", -1) == 41 && "1601".equals(Store.str(s, "user_id")));
    }

    @Test
    public void showsContentsAndSubscribes() {
        Me.signIn("1601", "jiuyu-token-1601");
        Activity screen = Me.open(from -> SpecialContentActivity.launchSpecialContentActivity(from, 41));
        ListView list = screen.findViewById(R.id.special_content_list);
        // a page of three, then the next page as the short list reaches its end
        Screens.waitUntil(() -> list.getAdapter() != null && titles(list).size() == 4);
        assertEquals(Arrays.asList("河边的早市", "消失的电车", "巷口的修表匠", "城南的老茶馆"), titles(list));
        List<String> texts = Screens.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("旧城记忆", "4 篇内容", "1 订阅")));

        // Zero before the tap, so the count of one afterwards shows the tap stored exactly one
        // subscription.
        assertEquals(0, subscriptions());
        TextView subscribe = screen.findViewById(R.id.special_item_subscribe);
        subscribe.performClick();
        Screens.waitUntil(() -> "已订阅".contentEquals(subscribe.getText()));
        assertEquals(1, subscriptions());
    }
}
