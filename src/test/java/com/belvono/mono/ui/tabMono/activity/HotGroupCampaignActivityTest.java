/*
 * Walks from the community tab's search row into the hot groups and campaigns screen, which has
 * two list pages in a ViewPager. The groups page is scrolled until every discuss group has loaded.
 * The checks cover the number of page requests, the title rows, the join buttons and the intent
 * sent when a group is tapped. The campaigns page is then opened by its tab text, and tapping a
 * campaign must start its content screen. The helpers work out the expected counts from the
 * backend store.
 */
package com.belvono.mono.ui.tabMono.activity;

import static com.belvono.mono.ui.tabMono.CommunityScreens.holding;
import static com.belvono.mono.ui.tabMono.CommunityScreens.openCommunity;
import static com.belvono.mono.ui.tabMono.CommunityScreens.row;
import static com.belvono.mono.ui.tabMono.CommunityScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.group.GroupDiscussActivity;
import com.belvono.mono.ui.tabMono.adapter.HotGroupCampaignAdapter;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** Hot groups and campaigns, reached from the search bar of the community tab. */
@RunWith(RobolectricTestRunner.class)
public class HotGroupCampaignActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void discoverHotGroupsAndCampaigns() {
        Activity main = openCommunity("1001", "alice-token-0001");
        // Marks the request count, so only the hot screen's own page requests are counted later.
        int mark = Screens.backend().requests().size();
        // Taps the search layout inside the list row that holds it, which opens the hot screen
        // from main.
        holding(main.findViewById(R.id.community_list_view), R.id.search_layout).performClick();
        Activity hot = Screens.next(main);
        assertEquals(HotGroupCampaignActivity.class, hot.getClass());

        // Scrolling to the end fetches the next page of discuss groups, up to the last one.
        ListView groups = page(hot, 0);
        // The discuss groups in the store are the full number the list must finally show.
        int all = discussGroups().size();
        // Selecting the last row on each poll asks for the next page. The wait ends once the list
        // holds two title rows, today's recommended groups and every discuss group.
        Screens.waitUntil(() -> {
            groups.setSelection(groups.getCount() - 1);
            return groups.getAdapter().getCount() == 2 + today("groups") + all;
        });
        row(groups, groups.getCount() - 1);
        List<String> requests = Screens.backend().requests();
        // Pages hold six groups, so the number of requests is all divided by 6, rounded up; for
        // example, 13 groups give (13 + 5) / 6 = 3 requests.
        assertEquals((all + 5) / 6, requests.subList(mark, requests.size()).stream().filter(r -> r.contains("/all/discuss_group")).count());
        assertEquals("今日推荐", ((Group) groups.getAdapter().getItem(0)).name);
        // The second title row comes right after the first title and today's recommended groups.
        assertEquals("全部小组", ((Group) groups.getAdapter().getItem(1 + today("groups"))).name);
        // The appended page brings no second pair of title rows.
        int titles = 0;
        // Adding up the view types counts the title rows, since the assertion needs them to be of
        // type 1 and every other row of type 0.
        for (int p = 0; p < groups.getAdapter().getCount(); p++) {
            titles += groups.getAdapter().getItemViewType(p);
        }
        assertEquals(2, titles);
        // A group alice is in has no join button; one she is not in has one.
        assertEquals(View.INVISIBLE, row(groups, "读书会").findViewById(R.id.btn_join_group).getVisibility());
        View travel = row(groups, "旅行");
        assertEquals(View.VISIBLE, travel.findViewById(R.id.btn_join_group).getVisibility());
        travel.performClick();
        Intent group = started(hot);
        assertEquals(GroupDiscussActivity.class.getName(), group.getComponent().getClassName());
        // The tapped group is passed to the discuss screen as a Serializable extra, and its id
        // must be 607.
        assertEquals(607, ((Group) group.getSerializableExtra("group")).id);

        // Tapping the campaign tab text brings up the second page of the pager.
        hot.findViewById(R.id.hot_campaign_text).performClick();
        ListView campaigns = page(hot, 1);
        Screens.waitUntil(() -> campaigns.getAdapter() != null && campaigns.getAdapter().getCount() > 0);
        // Checks the campaign at adapter position 1 by its title.
        assertEquals("城市漫步", ((Campaign) campaigns.getAdapter().getItem(1)).title);
        row(campaigns, "一日一画").performClick();
        Intent campaign = started(hot);
        assertEquals(CampaignContentActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals(655, ((Campaign) campaign.getSerializableExtra("campaign")).id);
    }

    private static ListView page(Activity hot, int position) {
        ViewPager pager = hot.findViewById(R.id.hot_view_pager);
        HotGroupCampaignAdapter adapter = (HotGroupCampaignAdapter) pager.getAdapter();
        // The page's fragment has no view until the pager has created it, so the lookup waits for
        // that.
        Screens.waitUntil(() -> adapter.getItem(position).getView() != null);
        return adapter.getItem(position).getView().findViewById(R.id.hot_search_list_view);
    }

    private static List<JsonObject> discussGroups() {
        // Only groups of kind 2 with status A count as discuss groups.
        return Screens.backend().all("groups").stream()
                .filter(g -> g.get("kind").getAsInt() == 2 && "A".equals(g.get("status").getAsString()))
                .collect(Collectors.toList());
    }

    private static int today(String collection) {
        // Keeps the time in seconds, as recommended_at is stored; 86400 seconds is one day.
        long dayAgo = System.currentTimeMillis() / 1000 - 86400;
        return (int) Screens.backend().all(collection).stream()
                .filter(g -> g.has("recommended_at") && g.get("recommended_at").getAsLong() > dayAgo
                        && (!collection.equals("groups") || g.get("kind").getAsInt() == 2))
                .count();
    }
}
