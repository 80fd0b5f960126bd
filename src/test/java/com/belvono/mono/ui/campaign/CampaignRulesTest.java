/*
 * Covers the edges of campaigns: ended campaign 1102 refuses joins and posts, the application form
 * stops at the first empty required part without calling the backend, and a group's applications
 * show only to its admins. The openCampaign helper opens a campaign page, then waits for its
 * content request and for the title it expects. Several users sign in one after another within a
 * test, and each opens fresh screens.
 */
package com.belvono.mono.ui.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.backend.Store;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.group.CampaignStatusActivity;
import com.belvono.mono.ui.group.Member;
import com.belvono.mono.ui.group.view.CampaignStatusHeader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the campaign jobs rest on: ended campaigns, the application form's checks, who sees applications. */
@RunWith(RobolectricTestRunner.class)
public class CampaignRulesTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Waits for one fixed title, so this helper only fits campaigns whose page shows that text, as
     * 1102 does.
     */
    static Activity openCampaign(int id) {
        int mark = Member.mark();
        Activity campaign = Member.open(from -> CampaignContentActivity.launchCampaignContentActivity(from, id));
        Member.waitForRequest(mark, "/campaign/" + id + "/content");
        Screens.waitUntil(() -> Member.texts(campaign).contains("夏日夜话"));
        return campaign;
    }

    @Test
    public void anEndedCampaignTakesNoNewParticipantsOrPosts() {
        Member.signIn("1104", "wutong-token-1104");
        Activity campaign = openCampaign(1102);
        int mark = Member.mark();
        Member.click(campaign, R.id.join_campaign);
        // The join request does go out, yet the button stays visible and no member row is stored
        // for this user.
        Member.waitForRequest(mark, "/campaign/1102/join");
        // A condition that is already true, used to let queued work settle before the checks.
        Screens.waitUntil(() -> true);
        assertEquals(View.VISIBLE, campaign.findViewById(R.id.join_campaign).getVisibility());
        assertTrue(Member.stored("campaign_members", m -> Store.num(m, "campaign_id", -1) == 1102
                && "1104".equals(Store.str(m, "user_id"))).isEmpty());

        // Alice took part while it ran: she may open the publish button, but not post any more.
        Member.signIn("1001", "alice-token-0001");
        Activity joined = openCampaign(1102);
        // A past participant still sees the publish button on the ended campaign, but tapping it
        // only brings the ended tip.
        assertEquals(View.VISIBLE, joined.findViewById(R.id.btn_published).getVisibility());
        Member.click(joined, R.id.btn_published);
        Member.waitForTip("活动已结束");
    }

    @Test
    public void theApplicationFormAsksForEachMissingPartFirst() {
        Member.signIn("1002", "bob-token-0002");
        // The launcher needs a Group model, so group 2 is fetched through the API client, blocking
        // for its first result.
        Group group = ApiClient.init().groupInfo(2).toBlocking().first();
        Activity form = Member.open(from -> ApplyCampaignActivity.launchApplyCampaignActivity(from, group));
        int mark = Member.mark();

        Member.click(form, R.id.btn_apply);
        // With nothing typed, the name is asked for first.
        Member.waitForTip("请填写活动名称");
        ((EditText) form.findViewById(R.id.text_campaign_name)).setText("晚安诗");
        Member.click(form, R.id.btn_apply);
        // Once a name is set, the header image is the next missing part.
        Member.waitForTip("请设置活动头图");
        // No apply request may appear in the log after the mark, so both refusals happened without
        // the backend.
        assertFalse(Screens.backend().requests().subList(mark, Screens.backend().requests().size()).toString().contains("/campaign/apply"));
    }

    @Test
    public void applicationsShowOnlyToTheGroupsAdminsAndEmptyListsSaySo() {
        // A discuss group with no campaign: a member sees an empty list, its master an empty review list.
        Member.signIn("1105", "qiushan-token-1105");
        Activity page = Member.openGroup(1102);
        Member.click(page, R.id.group_campaign);
        Activity campaigns = Screens.next(page);
        // Group 1102 has no campaign, so an ordinary member gets the empty view and its text.
        Screens.waitUntil(() -> campaigns.findViewById(R.id.meow_empty).getVisibility() == View.VISIBLE);
        assertTrue(Member.texts(campaigns).contains("期待远方的活动@~@"));

        Member.signIn("1101", "linjian-token-1101");
        Activity mine = Member.openGroup(1102);
        Member.click(mine, R.id.group_campaign);
        Activity withHeader = Screens.next(mine);
        RecyclerView list = withHeader.findViewById(R.id.recycler_view);
        // The master's list holds a single child, the status header, since there is no campaign to
        // list.
        Screens.waitUntil(() -> list.getChildCount() == 1 && list.getChildAt(0) instanceof CampaignStatusHeader);
        list.getChildAt(0).performClick();
        Activity none = Screens.next(withHeader);
        Screens.waitUntil(() -> none.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // With no applications, the screen shows its empty view and hides the list with GONE.
        assertEquals(View.GONE, none.findViewById(R.id.campaign_list).getVisibility());

        // A member who does not manage the group is refused the applications.
        Member.signIn("1001", "alice-token-0001");
        Group group = ApiClient.init().groupInfo(2).toBlocking().first();
        Activity status = Member.open(from -> CampaignStatusActivity.launchCampaignStatusActivity(from, group));
        // Alice does not manage group 2, so the applications request fails, she gets the load
        // error tip, and the application the master sees stays hidden.
        Member.waitForTip("加载失败，请检查网络是否正常");
        assertFalse(Member.texts(status).contains("秋夜读诗"));
    }
}
