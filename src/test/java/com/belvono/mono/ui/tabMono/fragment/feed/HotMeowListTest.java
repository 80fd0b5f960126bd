/*
 * Opens the main screen on the following page (关注) and waits until the feed's last entity is the
 * random card. It copies the meows the card shows, scrolls to the card and taps 更多. Then it checks
 * that the activity started by that tap is the hot list, that its first rows are those same meows,
 * and that a single explore request filled it. It also checks that the list is sorted by bang
 * count. Request counts come from a mark taken before the main screen opens.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.HotMeowListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The hot meows behind the random card that ends the following page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HotMeowListTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Casts every adapter item to Entity, so an item of any other type fails the test with a
     * ClassCastException.
     */
    private static List<Meow> meows(ListView list) {
        List<Meow> meows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            meows.add(((Entity) list.getAdapter().getItem(i)).meow);
        }
        return meows;
    }

    /** The hot list as the random card's explore button opens it. */
    private static Activity hotListFromTheRandomCard(Meow[] shownInCard) {
        FadeTabMonoActivity main = FeedTab.mainScreen().get();
        FeedTab.openPage(main, "关注");
        ListView feed = FeedTab.pageView(main, UserFollowingFeedFragment.class, R.id.feed_list);
        // The count check comes first, so getItem(count - 1) is never called on an empty list.
        Screens.waitUntil(() -> feed.getAdapter().getCount() > 0
                && ((Entity) feed.getAdapter().getItem(feed.getAdapter().getCount() - 1)).isRandom());
        Entity card = (Entity) feed.getAdapter().getItem(feed.getAdapter().getCount() - 1);
        // Fills the caller's array with as many meows as it has slots: four in the test. A card
        // that holds fewer throws an IndexOutOfBoundsException.
        System.arraycopy(card.random, 0, shownInCard, 0, shownInCard.length);
        feed.setSelection(feed.getAdapter().getCount() - 1);
        // Three 100 ms steps of the main looper let the selected card lay out before its texts are
        // read.
        FeedTab.idle(300);
        FeedTab.waitForText(feed, "随机喵");
        FeedTab.waitForText(feed, card.random[0].user.name + " 发表");
        // withText returns null when 更多 is not shown, so this line then fails with a
        // NullPointerException.
        FeedTab.withText(feed, "更多").performClick();
        Activity hot = Screens.next(main);
        assertTrue(hot instanceof HotMeowListActivity);
        return hot;
    }

    /** The card shows the first hot meows; its explore button lists them all, most banged first. */
    @Test
    public void theRandomCardOpensTheHotMeowListHeadedByTheMeowsItShowed() {
        Screens.phone();
        FeedTab.signIn("1405", "qinghe-token-1405");
        int mark = FeedTab.mark();
        Meow[] card = new Meow[4];
        Activity hot = hotListFromTheRandomCard(card);
        ListView list = hot.findViewById(R.id.list);
        Screens.waitUntil(() -> list.getAdapter().getCount() > 0);
        FeedTab.waitForText(hot.getWindow().getDecorView(), "热门喵");
        // Identifies the card's first meow by its title, or by its text when it has no title.
        FeedTab.waitForText(list, card[0].title != null ? card[0].title : card[0].text);
        List<Meow> meows = meows(list);
        // The first four hot meows must match the card's meows one for one and in the same order.
        for (int i = 0; i < card.length; i++) {
            assertEquals(card[i].id, meows.get(i).id);
        }
        assertEquals(1, FeedTab.requests(mark, "/api/v3/explore/mod/0/"));
        // Hot means most bangs first, deleted meows left out, ten at most.
        assertTrue(meows.size() <= 10);
        for (int i = 0; i < meows.size(); i++) {
            assertTrue(meows.get(i).bang_count > 0);
            assertFalse(meows.get(i).id == 428);
            if (i > 0) {
                // The order may not increase: bang counts 12, 12, 9 pass, while 9, 12 fails.
                assertTrue(meows.get(i - 1).bang_count >= meows.get(i).bang_count);
            }
        }

        hot.findViewById(R.id.btn_back).performClick();
        assertTrue(hot.isFinishing());
    }
}
