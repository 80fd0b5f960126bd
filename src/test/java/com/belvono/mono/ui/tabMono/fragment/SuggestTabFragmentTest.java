/*
 * One test hosts the suggest fragment in a plain FragmentActivity and polls the list adapter,
 * sorting its items into Entity rows and String date headers until six rows are there. From those
 * rows it builds the titles and the expected headers: each distinct day other than today, in the
 * order the rows first show it. It then checks the titles, the headers, some rendered texts, and
 * the first two entries of the banner pager at the top of the list.
 */
package com.belvono.mono.ui.tabMono.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.tabMono.fragment.suggest_banner.BannerPagerAdapter;
import com.belvono.mono.ui.tabMono.fragment.suggest_banner.BannerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The old home's suggest tab (a fragment with no host in the app, shown here in a plain
 * activity): the home banners head the waterfall, whose pages come from the backend replacement,
 * latest day first, each day but today under its date.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestTabFragmentTest {

    /**
     * Runs once before the test so the backend is up before the fragment's first request.
     */
    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void showsTheBannersAndTheWaterfallByDay() {
        // Screens.phone() comes before the user is signed in and the fragment is created.
        Screens.phone();
        Me.signIn("1601", "jiuyu-token-1601");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SuggestTabFragment()).commitNow();
        ListView list = host.findViewById(R.id.suggest_list);
        List<Entity> rows = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        // Both lists are rebuilt from scratch on each check, so an earlier pass adds no
        // duplicates; items that are neither Entity nor String are ignored.
        Screens.waitUntil(() -> {
            rows.clear();
            headers.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof Entity) {
                    rows.add((Entity) row);
                } else if (row instanceof String) {
                    headers.add((String) row);
                }
            }
            return rows.size() == 6;
        });

        List<String> titles = new ArrayList<>();
        List<String> days = new ArrayList<>();
        // today is formatted the same way as the row dates, so rows from today can be matched and
        // left without a header.
        String today = DateUtil.getFormatDate(System.currentTimeMillis());
        for (Entity row : rows) {
            titles.add(row.isSpecial() ? row.special.title : row.item.title);
            // current_date is multiplied by 1000L so the millisecond value is worked out in long
            // arithmetic.
            String day = DateUtil.getFormatDate(row.current_date * 1000L);
            // Rows come latest day first, so the days in order of first appearance give the
            // expected order of the headers.
            if (!day.equals(today) && !days.contains(day)) {
                days.add(day);
            }
        }
        // Both pages: the second asked for with the first page's w_datetime, so the entry dated
        // after it stays out.
        assertEquals(Arrays.asList("山里的邮差", "旧城记忆", "河边的早市", "消失的电车", "海边的灯塔", "城南的老茶馆"), titles);
        // Equality of the lists checks the headers' order and count, not just their presence.
        assertEquals(days, headers);
        assertTrue(Screens.texts(list).containsAll(Arrays.asList("旧城记忆", "老城里的街巷和人。")));

        // Child 0 is the banner only while the list is at its top; the test does not scroll it
        // before this point.
        BannerView banner = (BannerView) list.getChildAt(0);
        BannerPagerAdapter banners = (BannerPagerAdapter) ((ViewPager) banner.getChildAt(0)).getAdapter();
        assertEquals("山里的邮差", banners.getEntityByPosition(0).item.title);
        assertEquals("河边的早市", banners.getEntityByPosition(1).item.title);
        // Position 2 holds no entity, so only the first two positions carry banners, and both are
        // home entries that also head the waterfall.
        assertEquals(null, banners.getEntityByPosition(2));
    }
}
