/*
 * Opens the campaign list of group 2 and taps the share button on the campaign's card. It then
 * checks that the "more" share hands out the campaign title and a campaign link built from the id
 * the test backend stored for that campaign.
 */
package com.belvono.mono.ui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.group.GroupCampaignActivity;
import com.belvono.mono.ui.meow.Acting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A post that stands for a campaign shares the campaign, not itself. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ShareRulesTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void aCampaignPostSharesTheCampaign() {
        Acting.signIn(Acting.SHITOU);
        // The group is fetched from the backend client and blocks until it arrives, because the
        // campaign screen is launched with the group object itself.
        Group group = ApiClient.init().groupInfo(2).toBlocking().first();
        Activity campaigns = Acting.open(from -> GroupCampaignActivity.launchGroupCampaignActivity(from, group));
        RecyclerView list = campaigns.findViewById(R.id.recycler_view);
        Screens.waitUntil(() -> Acting.find(list, "夏日夜话") != null);

        Acting.tap(Acting.find(list, "夏日夜话").findViewById(R.id.btn_share));
        Activity sheet = Screens.next(campaigns);
        sheet.findViewById(R.id.share_more).performClick();
        Intent send = shadowOf(sheet).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The id is read from the backend's stored campaigns, not written in, so the expected link
        // follows whatever id the seed gave this campaign.
        String campaignId = Acting.stored("campaigns", c -> Acting.is(c, "title", "夏日夜话")).get(0).get("id").getAsString();
        assertEquals("夏日夜话 https://app.example/campaign/" + campaignId, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
