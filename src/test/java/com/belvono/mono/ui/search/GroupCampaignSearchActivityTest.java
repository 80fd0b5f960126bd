/*
 * Searches groups and campaigns by keyword from the hot groups and campaigns screen, then checks
 * what the result list shows and which /search/ requests are sent. openSearch opens the search
 * screen from the hot screen's search bar. search types a keyword and presses the keyboard's
 * search key; unlike SearchActivityTest.search, it returns the list at once without waiting, so
 * each test waits for its own end state. Requests are counted from the size the backend's request
 * log had before the action, and SearchActivityTest's helpers filter them and check their order.
 */
package com.belvono.mono.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.activity.CreateGroupActivity;
import com.belvono.mono.ui.tabMono.activity.HotGroupCampaignActivity;
import com.belvono.mono.ui.tabMono.fragment.ExploreScreens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Search discuss groups and campaigns from the hot groups and campaigns screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupCampaignSearchActivityTest {
    /**
     * The keyword's query parameter in the percent-encoded form the request log holds; it is
     * compared verbatim, so it must change together with the word searched in the first test.
     */
    private static final String KEYWORD_QUERY = "q=%E7%9D%A1%E5%89%8D";

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void findsDiscussGroupsAndCampaignsThenAllMatchingCampaigns() {
        ExploreScreens.signIn();
        Activity search = openSearch();
        // The log size before the search marks where this test's requests begin, so earlier
        // traffic is ignored.
        int from = Screens.backend().requests().size();
        AbsListView list = search(search, "睡前");
        // 搜索更多活动 is expected last, so once it is listed the whole grouped result has arrived.
        Screens.waitUntil(() -> ExploreScreens.scrollThrough(list).contains("搜索更多活动"));
        SearchActivityTest.assertInOrder(ExploreScreens.scrollThrough(list), "小组", "夜聊", "搜索更多小组", "活动", "夏夜读诗", "搜索更多活动");
        // Exactly one request: the combined group and campaign endpoint, asked once for this
        // search.
        assertEquals(Arrays.asList("GET /api/v3/search/discuss_group_campaign/?" + KEYWORD_QUERY),
                SearchActivityTest.requests(from, "/search/"));

        int before = Screens.backend().requests().size();
        // The 搜索更多活动 row opens a new screen listing every matching campaign.
        ExploreScreens.row(ExploreScreens.itemShowing(list, "搜索更多活动"), "搜索更多活动").performClick();
        Activity campaigns = Screens.next(search);
        AbsListView campaignList = campaigns.findViewById(R.id.search_response_list);
        String campaignPage = "GET /api/v3/search/campaign/?" + KEYWORD_QUERY + "&start=";
        // The first page is asked once, then the next one, which is past the end.
        Screens.waitUntil(() -> SearchActivityTest.requests(before, "/search/").contains(campaignPage + "2"));
        // The rows are read only after start=2 has been asked for; 夏夜读诗 must appear exactly once,
        // so the empty second page adds no duplicate row.
        List<String> rows = ExploreScreens.scrollThrough(campaignList);
        assertTrue(rows.contains("活动"));
        assertEquals(rows.toString(), 1, Collections.frequency(rows, "夏夜读诗"));
        // Exactly two pages, 1 then 2, in that order; once the end is reached, no third page is
        // requested.
        assertEquals(Arrays.asList(campaignPage + "1", campaignPage + "2"), SearchActivityTest.requests(before, "/search/"));
    }

    @Test
    public void campaignsFoundWithNoDiscussGroupAreHeadedAsCampaigns() {
        ExploreScreens.signIn();
        Activity search = openSearch();
        AbsListView list = search(search, "读诗");
        Screens.waitUntil(() -> ExploreScreens.scrollThrough(list).contains("搜索更多活动"));
        List<String> rows = ExploreScreens.scrollThrough(list);
        // No group matched 读诗, so the 小组 header must be absent and the campaign section opens the
        // list.
        SearchActivityTest.assertInOrder(rows, "活动", "夏夜读诗", "搜索更多活动");
        assertFalse(rows.toString(), rows.contains("小组"));
    }

    @Test
    public void whenNothingMatchesItOffersToCreateAGroup() {
        ExploreScreens.signIn();
        Activity search = openSearch();
        AbsListView list = search(search, "没有这种东西");
        View notFound = search.findViewById(R.id.not_found_layout);
        // With no result, the not-found view is shown and the list is set to GONE.
        Screens.waitUntil(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        notFound.performClick();
        // getNextStartedActivity gives the intent the click started, checked here by its target
        // class.
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(CreateGroupActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The search screen as the hot groups and campaigns screen's search bar opens it. */
    private static Activity openSearch() {
        Activity hot = ExploreScreens.launch(HotGroupCampaignActivity::launchHotGroupCampaignActivity);
        hot.findViewById(R.id.search_layout).performClick();
        // Screens.next gives the activity the search bar's click started.
        return Screens.next(hot);
    }

    private static AbsListView search(Activity search, String keyword) {
        EditText field = search.findViewById(R.id.et_search);
        field.setText(keyword);
        // IME_ACTION_SEARCH stands in for the keyboard's search key, which starts the search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search.findViewById(R.id.list_view);
    }
}
