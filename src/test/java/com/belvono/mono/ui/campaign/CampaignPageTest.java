/*
 * Opens group 2's campaign list as a member, taps the campaign's row, and checks the campaign
 * page's header and posts. The participant count in the header is compared with the number of
 * member rows stored for campaign 1101, so the check follows the store instead of a fixed number.
 */
package com.belvono.mono.ui.campaign;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.ui.group.Member;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A campaign in a group's campaign list opens the campaign with its header and posts. */
@RunWith(RobolectricTestRunner.class)
public class CampaignPageTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void aCampaignOfTheGroupOpensWithItsHeaderAndPosts() {
        Member.signIn("1001", "alice-token-0001");
        Activity page = Member.openGroup(2);
        Member.click(page, R.id.group_campaign);
        Activity campaigns = Screens.next(page);
        RecyclerView list = campaigns.findViewById(R.id.recycler_view);
        // The list fills asynchronously, so the row is looked up again on each poll until it
        // appears.
        Screens.waitUntil(() -> Member.row(list, "我的夜晚") != null);

        // Marks the request log so that the wait for the content request ignores earlier requests.
        int mark = Member.mark();
        Member.row(list, "我的夜晚").performClick();
        Activity campaign = Screens.next(campaigns);
        assertTrue(campaign instanceof CampaignContentActivity);
        Member.waitForRequest(mark, "/campaign/1101/content");
        RecyclerView posts = campaign.findViewById(R.id.campaign_content_list);
        // More than one item means the header row and at least one post have arrived.
        Screens.waitUntil(() -> posts.getAdapter().getItemCount() > 1);

        // The header row is found by the campaign title, and its texts are collected once for the
        // checks below.
        List<String> header = Screens.texts(Member.row(posts, "我的夜晚"));
        assertTrue(header.toString(), header.contains("拍下或写下你今晚的样子。"));
        assertTrue(header.contains("每人每天一帖，原创优先。"));
        assertTrue(header.contains("夜聊"));
        int participants = Member.stored("campaign_members", m -> Store.num(m, "campaign_id", -1) == 1101).size();
        assertTrue(header.contains(String.valueOf(participants)));
        assertTrue(Member.row(posts, "我的夜晚：一杯热牛奶。") != null);
        assertTrue(Member.row(posts, "我的夜晚：窗外的路灯。") != null);
    }
}
