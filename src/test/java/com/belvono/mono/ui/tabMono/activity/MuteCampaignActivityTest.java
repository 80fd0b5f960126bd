/*
 * Opens the community tab as user 1001 and clicks the footer view that holds mute_campaign_layout.
 * It expects MuteCampaignActivity to open. It waits for the list to fill, then reads each item's
 * title: two campaigns must be present and a third absent. Tapping a listed campaign must start
 * CampaignContentActivity, carrying that Campaign as a serializable extra.
 */
package com.belvono.mono.ui.tabMono.activity;

import static com.belvono.mono.ui.tabMono.CommunityScreens.holding;
import static com.belvono.mono.ui.tabMono.CommunityScreens.openCommunity;
import static com.belvono.mono.ui.tabMono.CommunityScreens.row;
import static com.belvono.mono.ui.tabMono.CommunityScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.ui.campaign.CampaignContentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Closed or muted campaigns, reached from the footer of the community tab. */
@RunWith(RobolectricTestRunner.class)
public class MuteCampaignActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void listMyClosedAndMutedCampaigns() {
        Activity main = openCommunity("1001", "alice-token-0001");
        holding(main.findViewById(R.id.community_list_view), R.id.mute_campaign_layout).performClick();
        Activity muted = Screens.next(main);
        assertEquals(MuteCampaignActivity.class, muted.getClass());
        ListView list = muted.findViewById(R.id.mute_campaign_list);
        // Waits because the list may still be empty right after the screen opens.
        Screens.waitUntil(() -> list.getAdapter().getCount() > 0);

        List<String> titles = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            titles.add(((Campaign) list.getAdapter().getItem(p)).title);
        }
        assertTrue(titles.contains("早起挑战"));
        assertTrue(titles.contains("夏日书单"));
        // The third title is expected to be left out of this list.
        assertFalse(titles.contains("三行情诗"));

        row(list, "早起挑战").performClick();
        Intent campaign = started(muted);
        assertEquals(CampaignContentActivity.class.getName(), campaign.getComponent().getClassName());
        // The extra holds the whole Campaign, and its id must be 652 for the row that was tapped.
        assertEquals(652, ((Campaign) campaign.getSerializableExtra("campaign")).id);
    }
}
