/*
 * Checks the category screen launched from the explore tab in its group and ranking modes. In
 * group mode it checks the tab titles, the rows across two pages with their requests, the order by
 * subscribers, and joining a group. In ranking mode it checks the "hot" and "new" tabs and the
 * certified creator tab. The pages of the ViewPager stand side by side, so shown() and pageTexts()
 * pick the current page by its left edge. pageTexts() returns an empty list instead of failing, so
 * it can sit inside waitUntil while pages are still being laid out. The request log is sliced from
 * a count taken before launch, so only this test's requests are compared.
 */
package com.belvono.mono.ui.tabMono.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.activity.ClassifyTabActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The groups of a category chosen on the explore tab, page after page, and the rankings.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTabItemFragmentTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void listsTheGroupsOfACategoryPageByPageAndJoinsOne() {
        ExploreScreens.signIn();
        // The backend's request count before launch; requests() looks only at what comes after it.
        int from = Screens.backend().requests().size();
        Activity classify = ExploreScreens.launch(caller -> ClassifyTabActivity.launchClassifyTabActivity(caller,
                ClassifyTabActivity.CLASSIFY_TYPE_GROUP, 2));
        ViewPager pager = classify.findViewById(R.id.classify_view_pager);
        // Category 2 opens on the second tab, and its first group must be showing before anything
        // is read.
        Screens.waitUntil(() -> pager.getCurrentItem() == 1 && pageTexts(pager).contains("民谣小站"));

        List<String> texts = Screens.texts(classify.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("分类查看", "阅读", "音乐", "电影", "造物主")));
        // This group arrives only with the second page, so the wait also covers the second
        // request.
        Screens.waitUntil(() -> pageTexts(pager).contains("城市民谣"));
        List<String> rows = pageTexts(pager);
        assertTrue(rows.containsAll(Arrays.asList("民谣小站", "古典时间", "午夜电台", "合成器", "唱片收藏", "城市民谣")));
        assertMostMembersFirst(rows);
        // Exactly two requests for the category: the first page, then the next one continuing from
        // start=3.
        assertEquals(Arrays.asList("GET /api/v3/sorted/group/?cat_id=2", "GET /api/v3/sorted/group/?cat_id=2&start=3"),
                requests(from, "cat_id=2"));

        View join = ExploreScreens.itemShowing(shown(pager), "合成器").findViewById(R.id.btn_join_group);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        // The join button stops being visible once the join succeeds.
        Screens.waitUntil(() -> join.getVisibility() != View.VISIBLE);
        // The join is stored on the backend for group 704 and the signed-in user 1001.
        assertTrue(Screens.backend().all("group_members").stream().anyMatch(m ->
                m.get("group_id").getAsInt() == 704 && "1001".equals(m.get("user_id").getAsString())));
    }

    @Test
    public void rankingsOrderGroupsByMembersOrAgeAndTheCreatorTabHoldsCertifiedGroups() {
        ExploreScreens.signIn();
        Activity ranks = ExploreScreens.launch(caller -> ClassifyTabActivity.launchClassifyTabActivity(caller,
                ClassifyTabActivity.CLASSIFY_TYPE_RANK));
        ViewPager pager = ranks.findViewById(R.id.classify_view_pager);
        assertTrue(Screens.texts(ranks.getWindow().getDecorView()).containsAll(Arrays.asList("排行榜", "热门", "新晋")));
        // Rows ending in the subscriber suffix show that the hot ranking has loaded.
        Screens.waitUntil(() -> pageTexts(pager).stream().anyMatch(text -> text.endsWith("人订阅")));
        assertMostMembersFirst(pageTexts(pager));

        ExploreScreens.row(ranks.getWindow().getDecorView(), "新晋").performClick();
        // The "new" tab is at index 1, and the wait also needs a known group on it.
        Screens.waitUntil(() -> pager.getCurrentItem() == 1 && pageTexts(pager).contains("民谣小站"));
        List<String> newest = pageTexts(pager);
        int at = -1;
        for (String group : Arrays.asList("合成器", "唱片收藏", "午夜电台", "城市民谣", "古典时间", "民谣小站")) {
            // Each group must come later in the list than the one before it. Because at starts at
            // -1, a missing group (indexOf -1) fails too. For example, with indexes 0, 2, 5, each
            // is greater than the last and the check passes.
            assertTrue(group + " newer than the one after it in " + newest, newest.indexOf(group) > at);
            at = newest.indexOf(group);
        }

        Activity creators = ExploreScreens.launch(caller -> ClassifyTabActivity.launchClassifyTabActivity(caller,
                ClassifyTabActivity.CLASSIFY_TYPE_GROUP, 100022));
        ViewPager creatorPager = creators.findViewById(R.id.classify_view_pager);
        Screens.waitUntil(() -> creatorPager.getCurrentItem() == 3 && pageTexts(creatorPager).contains("古典时间"));
        List<String> certified = pageTexts(creatorPager);
        assertTrue(certified.contains("光影"));
        assertFalse(certified.contains("民谣小站"));
    }

    /** The rows' subscriber counts ("3人订阅") never grow down the list. */
    private static void assertMostMembersFirst(List<String> rows) {
        // Only texts ending in "人订阅" are counts; the three suffix characters are cut off, so
        // "12人订阅" gives 12.
        List<Integer> members = new ArrayList<>();
        for (String text : rows) {
            if (text.endsWith("人订阅")) {
                members.add(Integer.parseInt(text.substring(0, text.length() - 3)));
            }
        }
        // At least two counts are needed, or the order check below would pass on nothing.
        assertTrue(members.size() > 1);
        for (int i = 1; i < members.size(); i++) {
            // Equal neighbours pass, so 5, 5, 3 is accepted and 3, 5 fails.
            assertTrue("most members first: " + members, members.get(i) <= members.get(i - 1));
        }
    }

    /** The list of the page the pager shows (pages stand side by side, the current one at its width times its index). */
    private static ListView shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page's left edge is its index times the pager width, e.g. index 1 with width 1080
            // starts at 1080.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return page.findViewById(R.id.classify_list_view);
            }
        }
        // Unlike pageTexts(), a missing page here fails the test.
        throw new AssertionError("no page shown");
    }

    /** The texts of the rows of the page the pager shows, none while it has no such page yet. */
    private static List<String> pageTexts(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The same page test as shown(), done first so that shown() is only called when it
            // will find a page.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return ExploreScreens.scrollThrough(shown(pager));
            }
        }
        return new ArrayList<>();
    }

    private static List<String> requests(int from, String path) {
        // The request path is matched as a substring, so any request whose text contains it
        // counts.
        return ExploreScreens.requestsSince(from).stream().filter(r -> r.contains(path)).collect(Collectors.toList());
    }
}
