/*
 * Checks that each "search more" row of the search results opens a second screen that lists one
 * kind of result, loaded page by page from the test backend. Before each tap the test records how
 * many requests the backend has already logged, so the request checks only see what the new screen
 * asked for. requests(from) narrows that tail to search paths. The group screen is closed with
 * back before the content row is tapped, so both screens are opened from the same results list.
 */
package com.belvono.mono.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.fragment.ExploreScreens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** More results of one kind, page after page, from the search screen's "search more" rows. */
@RunWith(RobolectricTestRunner.class)
public class SearchMoreActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void seesAllMatchingGroupsThenAllMatchingContent() {
        ExploreScreens.signIn();
        Activity search = SearchActivityTest.openSearch();
        AbsListView results = SearchActivityTest.search(search, SearchActivityTest.KEYWORD);
        // Request count before the tap; later checks read only the requests logged after this
        // index, so the searches made while opening the search screen are not counted.
        int from = Screens.backend().requests().size();

        ExploreScreens.itemShowing(results, "搜索更多站").performClick();
        Activity groups = Screens.next(search);
        AbsListView groupList = groups.findViewById(R.id.search_response_list);
        // Waits until the last expected group shows up over a full scroll, because later pages
        // load only as the list reaches its end.
        Screens.waitUntil(() -> ExploreScreens.scrollThrough(groupList).contains("城市民谣"));
        List<String> rows = ExploreScreens.scrollThrough(groupList);
        assertTrue(rows.containsAll(Arrays.asList("主题站/小组", "民谣小站", "午夜电台", "唱片收藏", "城市民谣")));
        // A group appearing twice would mean a page was fetched or appended twice.
        assertEquals(1, Collections.frequency(rows, "民谣小站"));
        List<String> pages = requests(from);
        // Each page is asked by its number: the first one once, none without a start.
        assertEquals(pages.toString(), 1, Collections.frequency(pages, "GET /api/v3/search/group/?" + SearchActivityTest.KEYWORD_QUERY + "&start=1"));
        assertTrue(pages.toString(), pages.stream().allMatch(r -> r.startsWith("GET /api/v3/search/group/?" + SearchActivityTest.KEYWORD_QUERY + "&start=")));

        // Back closes the group screen, so the next tap lands on the same search results list.
        groups.onBackPressed();
        int before = Screens.backend().requests().size();
        ExploreScreens.itemShowing(results, "搜索更多内容").performClick();
        Activity content = Screens.next(search);
        AbsListView contentList = content.findViewById(R.id.search_response_list);
        Screens.waitUntil(() -> ExploreScreens.scrollThrough(contentList).contains("第一张黑胶"));
        List<String> items = ExploreScreens.scrollThrough(contentList);
        assertTrue(items.containsAll(Arrays.asList("内容", "民谣精选", "民谣里的城市", "第一张黑胶")));
        // Content only: no group shows up as a row of its own.
        assertFalse(items.contains("城市民谣"));
        assertTrue(requests(before).contains("GET /api/v3/search/collection_meow/?" + SearchActivityTest.KEYWORD_QUERY + "&start=1"));
    }

    /**
     * Requests logged since index from whose text contains "/search/", filtered the same way
     * SearchActivityTest does.
     */
    private static List<String> requests(int from) {
        return SearchActivityTest.requests(from, "/search/");
    }
}
