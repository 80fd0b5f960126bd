/*
 * Searches everything by keyword from the category screen and checks suggestions, grouped results,
 * joining a group from the results, and the blank, no-match and offline cases. openSearch opens
 * the search screen from the category screen's search bar. search types a keyword, presses the
 * keyboard's search key and waits until 搜索更多内容, the last section's link, is listed.
 * GroupCampaignSearchActivityTest also uses assertInOrder and requests: the first checks the
 * relative order of texts in a list, the second filters the requests logged since a given index by
 * path.
 */
package com.belvono.mono.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.category.CategoryActivity;
import com.belvono.mono.ui.tabMono.fragment.ExploreScreens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Search everything by keyword from the category screen's search bar. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    static final String KEYWORD = "民谣";
    /**
     * KEYWORD as the search request carries it, percent-encoded; the two constants must change
     * together.
     */
    static final String KEYWORD_QUERY = "q=%E6%B0%91%E8%B0%A3";

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void searchesEverythingByKeywordAndJoinsAGroupFromTheResults() {
        ExploreScreens.signIn();
        Activity search = openSearch();
        EditText field = search.findViewById(R.id.et_search);
        View suggestions = search.findViewById(R.id.search_list);
        // Typing without pressing the search key only fills the suggestion list, here with names
        // that contain the typed character.
        field.setText("民");
        Screens.waitUntil(() -> Screens.texts(suggestions).contains("民谣精选"));
        assertTrue(Screens.texts(suggestions).containsAll(Arrays.asList("民谣小站", "城市民谣", "民谣里的城市")));

        int from = Screens.backend().requests().size();
        AbsListView results = search(search, KEYWORD);
        List<String> texts = ExploreScreens.scrollThrough(results);
        assertInOrder(texts, "唱片收藏", "搜索更多站", "民谣精选", "民谣里的城市", "第一张黑胶", "搜索更多内容");
        assertTrue(texts.containsAll(Arrays.asList("民谣小站", "午夜电台")));
        // Only one request is expected, for the first page of the search/all endpoint; scrolling
        // through the results asks for no further page.
        assertEquals(Arrays.asList("GET /api/v3/search/all/?" + KEYWORD_QUERY + "&start=1"), requests(from, "/search/"));

        // 唱片收藏's row offers a join button; after the click it hides, and the backend's
        // group_members table gains user 1001 in group 705.
        View join = ExploreScreens.itemShowing(results, "唱片收藏").findViewById(R.id.join_group);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        Screens.waitUntil(() -> join.getVisibility() != View.VISIBLE);
        assertTrue(Screens.backend().all("group_members").stream().anyMatch(m ->
                m.get("group_id").getAsInt() == 705 && "1001".equals(m.get("user_id").getAsString())));
    }

    @Test
    public void aBlankKeywordIsNotSearchedNothingFoundIsSaidAndOfflineItOffersToRetry() {
        ExploreScreens.signIn();
        Activity search = openSearch();
        EditText field = search.findViewById(R.id.et_search);
        int from = Screens.backend().requests().size();
        // A keyword made only of spaces counts as blank: a toast asks for input and no /search/
        // request is sent.
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitUntil(() -> "请输入要搜索的内容".equals(ExploreScreens.lastToast()));
        assertEquals(0, requests(from, "/search/").size());

        field.setText("没有这种东西");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitUntil(() -> "抱歉，没有找到匹配的内容".equals(ExploreScreens.lastToast()));
        // With nothing found, the results list is hidden and the category block is shown in its
        // place.
        assertEquals(View.GONE, search.findViewById(R.id.expandablelist).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_category).getVisibility());

        // Offline, the search fails and the screen shows a retry row; tapping it once back online
        // loads the results.
        ExploreScreens.online(false);
        field.setText(KEYWORD);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View content = search.findViewById(android.R.id.content);
        Screens.waitUntil(() -> Screens.texts(content).contains("加载失败，点击重新加载"));
        ExploreScreens.online(true);
        ExploreScreens.row(content, "加载失败，点击重新加载").performClick();
        AbsListView results = search.findViewById(R.id.expandablelist);
        Screens.waitUntil(() -> ExploreScreens.scrollThrough(results).contains("民谣精选"));
    }

    /** The search screen as the category screen's search bar opens it. */
    static Activity openSearch() {
        Activity category = ExploreScreens.launch(CategoryActivity::launchCategoryActivity);
        category.findViewById(R.id.search_bar).performClick();
        return Screens.next(category);
    }

    /** Types the keyword, presses the keyboard's search key and waits for the grouped results. */
    static AbsListView search(Activity search, String keyword) {
        EditText field = search.findViewById(R.id.et_search);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AbsListView results = search.findViewById(R.id.expandablelist);
        // 搜索更多内容 is the last item of the grouped results, so once it is listed the results are
        // filled in.
        Screens.waitUntil(() -> ExploreScreens.scrollThrough(results).contains("搜索更多内容"));
        return results;
    }

    static void assertInOrder(List<String> texts, String... expected) {
        // Each expected text must be found at an index past the previous one. indexOf gives the
        // first occurrence, or -1 when the text is missing, so a missing text fails. A repeated
        // text is judged by its first place: with texts [a, b, a], expecting b then a fails, since
        // a's index 0 is not past 1.
        int at = -1;
        for (String text : expected) {
            assertTrue(text + " in order in " + texts, texts.indexOf(text) > at);
            at = texts.indexOf(text);
        }
    }

    static List<String> requests(int from, String path) {
        // requestsSince(from) gives the requests logged from that index on; contains keeps those
        // whose line holds the path anywhere.
        return ExploreScreens.requestsSince(from).stream().filter(r -> r.contains(path)).collect(Collectors.toList());
    }
}
