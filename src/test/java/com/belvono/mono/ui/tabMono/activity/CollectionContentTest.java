/*
 * Opens curated collections by id through
 * CollectionContentActivity.launchCollectionContentActivity, from a plain screen made by
 * Reader.open. Collection 821 must list a header plus three meows and its title and count line.
 * Collecting it must show a tip, hide the button and store one fav. Id 822 must hand over to
 * MagazineActivity with that id and finish its own screen. Id 9999 must show a load-failure tip
 * and leave the list empty.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.comment.Reader;
import com.belvono.mono.ui.magazine.activity.MagazineActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A curated collection, as explore, search or "my collections" opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CollectionContentTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void showsTheCollectionAndCollectsIt() {
        // Signs in as user 1002, whose id the fav check below expects.
        Reader.signIn("1002", "bob-token-0002", "白舟");
        Activity collection = Reader.open(from -> CollectionContentActivity.launchCollectionContentActivity(from, 821, -1));
        ListView list = collection.findViewById(R.id.collection_content_list);
        // A count above 1 means content arrived beyond the first item.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        List<String> screen = Screens.texts(collection.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("周末慢读"));
        assertTrue(screen.toString(), screen.stream().anyMatch(t -> t.startsWith("3篇内容 ")));
        // Three meows under the header.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("慢读：城市的声音", ((com.belvono.mono.model.Meow) list.getAdapter().getItem(1)).title);

        collection.findViewById(R.id.collect_button).performClick();
        // The button hiding and the store are checked only after the tip, so the request has been
        // answered by then.
        Reader.waitForTip("收藏成功");
        assertEquals(View.GONE, collection.findViewById(R.id.collect_button).getVisibility());
        // Type 28 with object id 821 is the fav of this collection by 1002; exactly one must be
        // stored. getAsInt means the stored id must read as a number.
        assertEquals(1, Screens.backend().all("favs").stream().filter(f -> f.get("object_type").getAsInt() == 28
                && f.get("object_id").getAsInt() == 821 && "1002".equals(f.get("user_id").getAsString())).count());
    }

    @Test
    public void aMagazineGoesToItsReaderAndAMissingOneFails() {
        Reader.signIn();
        Activity magazine = Reader.open(from -> CollectionContentActivity.launchCollectionContentActivity(from, 822, -1));
        // For 822 the collection screen starts MagazineActivity instead of listing content.
        Activity reader = Screens.next(magazine);
        assertTrue(reader instanceof MagazineActivity);
        assertEquals(822, reader.getIntent().getIntExtra("magazine_id", -1));
        // The collection screen finishes itself after handing over.
        assertTrue(magazine.isFinishing());

        Activity missing = Reader.open(from -> CollectionContentActivity.launchCollectionContentActivity(from, 9999, -1));
        Reader.waitForTip("加载失败，请检查网络是否正常");
        // The failure leaves the list with no items at all, header included.
        assertEquals(0, ((ListView) missing.findViewById(R.id.collection_content_list)).getCount());
    }
}
