/*
 * Follows group 2's master from the group's campaign list into the applications screen and on to a
 * new application. The list's first child is the status header; tapping it opens the applications
 * screen. That screen loads its rows from the group's applications request and shows each
 * application's review state.
 */
package com.belvono.mono.ui.campaign;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.group.CampaignStatusActivity;
import com.belvono.mono.ui.group.Member;
import com.belvono.mono.ui.group.view.CampaignStatusHeader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The master of a discuss group checks the state of the campaigns the group applied for. */
@RunWith(RobolectricTestRunner.class)
public class CampaignStatusTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void theMasterSeesTheReviewStateOfEachApplication() {
        Member.signIn("1002", "bob-token-0002");
        Activity page = Member.openGroup(2);
        Member.click(page, R.id.group_campaign);
        Activity campaigns = Screens.next(page);
        RecyclerView list = campaigns.findViewById(R.id.recycler_view);
        // Waits until the list's first child is the status header row.
        Screens.waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0) instanceof CampaignStatusHeader);

        // Mark taken before the tap, so the awaited request is the one the new screen makes.
        int mark = Member.mark();
        list.getChildAt(0).performClick();
        Activity status = Screens.next(campaigns);
        assertTrue(status instanceof CampaignStatusActivity);
        Member.waitForRequest(mark, "/campaign/get_applications/in_group/2");
        Screens.waitUntil(() -> Member.row(status.findViewById(R.id.campaign_list), "秋夜读诗") != null);

        RecyclerView applications = status.findViewById(R.id.campaign_list);
        List<String> reading = Screens.texts(Member.row(applications, "秋夜读诗"));
        // Each row carries its state text: one application is still in review, and the other below
        // was rejected.
        assertTrue(reading.toString(), reading.contains("审核中"));
        assertTrue(reading.contains("读一首诗"));
        assertTrue(Screens.texts(Member.row(applications, "深夜食堂")).contains("审核未通过"));

        // The applications screen has its own apply button, which starts the application form.
        Member.click(status, R.id.apply_campaign);
        assertTrue(Screens.next(status) instanceof ApplyCampaignActivity);
    }
}
