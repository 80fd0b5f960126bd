/*
 * Browses categories from the explore tab: it picks a category tab, opens one of its tags, then
 * the tag's full group list, checking the texts shown and the backend requests made at each step.
 * The request log size is taken before each step, and the requests helper keeps only later
 * requests for a path, so paging shows as a second request with start=3. The pager helpers find
 * the shown page by its left offset. The second test checks the offline error and which tab a
 * given category id opens.
 */
package com.belvono.mono.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.fragment.ExploreScreens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** A category (the explore tab's search bar opens them), one of its tags, and the groups of that tag. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void browsesACategoryOneOfItsTagsAndTheGroupsOfTheTag() {
        ExploreScreens.signIn();
        // Request log size before launch, so only the requests this test causes are compared.
        int from = Screens.backend().requests().size();
        Activity category = ExploreScreens.launch(CategoryActivity::launchCategoryActivity);
        ViewPager pager = category.findViewById(R.id.view_pager);
        assertTrue(Screens.texts(category.findViewById(R.id.tabs)).containsAll(Arrays.asList("阅读", "音乐", "电影")));

        ExploreScreens.row(category.findViewById(R.id.tabs), "音乐").performClick();
        // Index 1 is the second tab; the wait lasts until the last row of its page has loaded.
        Screens.waitUntil(() -> pager.getCurrentItem() == 1 && pageTexts(pager).contains("第一张黑胶"));
        List<String> page = pageTexts(pager);
        assertInOrder(page, "民谣", "古典", "电子", "民谣里的城市", "午夜的歌单", "音乐厅", "模块合成器入门", "第一张黑胶");
        // The category page takes two requests, the first page and then the next one from offset
        // 3.
        assertEquals(Arrays.asList("GET /api/v3/domain_category/2/", "GET /api/v3/domain_category/2/?start=3"),
                requests(from, "/domain_category/2/"));

        from = Screens.backend().requests().size();
        // Finds the tag's row in the list the pager currently shows, then taps it.
        ExploreScreens.row(ExploreScreens.itemShowing(shown(pager), "民谣"), "民谣").performClick();
        Activity tag = Screens.next(category);
        AbsListView tagList = tag.findViewById(R.id.list);
        Screens.waitUntil(() -> ExploreScreens.scrollThrough(tagList).contains("第一张黑胶"));
        assertTrue(Screens.texts(tag.findViewById(R.id.tag_name)).contains("民谣"));
        List<String> tagPage = ExploreScreens.scrollThrough(tagList);
        assertInOrder(tagPage, "MONO站", "民谣小站", "午夜电台", "唱片收藏", "查看更多民谣站",
                "内容", "民谣里的城市", "午夜的歌单", "第一张黑胶");
        // The tag's fourth group is left off the tag page and appears only in the full list below.
        assertFalse(tagPage.contains("城市民谣"));
        // Filtering on the broader path shows that the tag page makes exactly one category
        // request, the one with tag_id=201.
        assertEquals(Arrays.asList("GET /api/v3/domain_category/2/?tag_id=201"), requests(from, "/domain_category/"));

        from = Screens.backend().requests().size();
        ExploreScreens.itemShowing(tagList, "查看更多民谣站").performClick();
        Activity groups = Screens.next(tag);
        RecyclerView groupList = groups.findViewById(R.id.more_detail_recyclerview);
        Screens.waitUntil(() -> groupList.getAdapter() != null && ExploreScreens.scrollThrough(groupList).contains("城市民谣"));
        assertTrue(Screens.texts(groups.findViewById(R.id.feed_list_title)).contains("民谣"));
        assertInOrder(ExploreScreens.scrollThrough(groupList), "民谣小站", "午夜电台", "唱片收藏", "城市民谣");
        List<String> pages = requests(from, "/domain_category/2/");
        assertEquals(2, pages.size());
        // Both pages of the full list ask for tag 201 with kind=5, and the second starts at offset
        // 3, after the three groups the tag page showed.
        assertTrue(pages.stream().allMatch(r -> r.contains("tag_id=201") && r.contains("kind=5")));
        assertTrue(pages.get(1).contains("start=3"));
    }

    @Test
    public void offlineTheCategorySaysLoadingFailedAndTheCategoryItWasOpenedWithIsShownFirst() {
        ExploreScreens.signIn();
        // Launching offline makes the load fail, reported by a toast.
        ExploreScreens.online(false);
        ExploreScreens.launch(CategoryActivity::launchCategoryActivity);
        Screens.waitUntil(() -> "加载失败，请检查网络是否正常".equals(ExploreScreens.lastToast()));

        ExploreScreens.online(true);
        Activity film = ExploreScreens.launch(caller -> CategoryActivity.launchCategoryActivityWithId(caller, 3));
        ViewPager filmPager = film.findViewById(R.id.view_pager);
        // Category id 3 opens at pager index 2, the third tab.
        Screens.waitUntil(() -> filmPager.getCurrentItem() == 2 && pageTexts(filmPager).contains("电影"));
        // An id no category has opens the first one.
        Activity unknown = ExploreScreens.launch(caller -> CategoryActivity.launchCategoryActivityWithId(caller, 99));
        ViewPager unknownPager = unknown.findViewById(R.id.view_pager);
        Screens.waitUntil(() -> pageTexts(unknownPager).contains("文章"));
        // Id 99 matches no category, and the pager stays on index 0.
        assertEquals(0, unknownPager.getCurrentItem());
    }

    /** The list of the page the pager shows (pages stand side by side, the current one at its width times its index). */
    static AbsListView shown(ViewPager pager) {
        // Only children the pager has laid out are checked; with width 1080 and current item 1,
        // the child at left 1080 is chosen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return page.findViewById(R.id.category_list_lv);
            }
        }
        // No child at that offset means the current page isn't laid out yet, which fails the
        // caller.
        throw new AssertionError("no page shown");
    }

    /** The texts of the rows of the page the pager shows, none while it has no such page yet. */
    private static List<String> pageTexts(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Checking the offset here first keeps shown from throwing, so callers can poll before
            // the page exists.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return ExploreScreens.scrollThrough(shown(pager));
            }
        }
        return new ArrayList<>();
    }

    static void assertInOrder(List<String> texts, String... expected) {
        // at holds the index of the previous match, starting at -1 so the first text only needs to
        // be present.
        int at = -1;
        for (String text : expected) {
            // indexOf gives the first occurrence, and -1 for a missing text, which fails since -1
            // is never greater than at. Example: texts [a, b, c] with expected a, c pass as 0 > -1
            // and 2 > 0, while expected c, a fail at 0 > 2.
            assertTrue(text + " in order in " + texts, texts.indexOf(text) > at);
            at = texts.indexOf(text);
        }
    }

    private static List<String> requests(int from, String path) {
        // Keeps the requests made since from whose text contains the path.
        return ExploreScreens.requestsSince(from).stream().filter(r -> r.contains(path)).collect(Collectors.toList());
    }
}
