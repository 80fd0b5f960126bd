/*
 * Joins campaign 1101 as a user not yet in it, mutes its reminders, then quits it, checking the
 * screen and the backend store after each step. The takesPart helper queries the stored
 * campaign_members rows. The menu helper opens the popup of the more_setting button and clicks one
 * item after checking its label.
 */
package com.belvono.mono.ui.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.ui.group.Member;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Join a campaign, turn off its reminders, then quit it from the campaign's menu. */
@RunWith(RobolectricTestRunner.class)
public class CampaignJoinTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    static boolean takesPart(String userId) {
        // True when some stored member row links this user to campaign 1101; the -1 default for a
        // missing campaign_id never matches.
        return !Member.stored("campaign_members", m -> Store.num(m, "campaign_id", -1) == 1101 && userId.equals(Store.str(m, "user_id"))).isEmpty();
    }

    /** Opens the campaign's "more" menu and clicks its item. */
    static void menu(Activity campaign, int item, String label) {
        Member.click(campaign, R.id.more_setting);
        // The popup is taken as the application's latest popup window, so it must be the one
        // more_setting just opened.
        TextView text = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
        // Checking the label first makes a reordered menu fail here instead of triggering the
        // wrong action.
        assertEquals(label, text.getText().toString());
        text.performClick();
    }

    @Test
    public void joinMuteAndQuit() {
        Member.signIn("1104", "wutong-token-1104");
        // A position in the backend's request log, so the wait below matches only the content
        // request this open makes.
        int mark = Member.mark();
        Activity campaign = Member.open(from -> CampaignContentActivity.launchCampaignContentActivity(from, 1101));
        Member.waitForRequest(mark, "/campaign/1101/content");
        Screens.waitUntil(() -> Member.texts(campaign).contains("我的夜晚"));
        assertEquals(View.VISIBLE, campaign.findViewById(R.id.join_campaign).getVisibility());

        Member.click(campaign, R.id.join_campaign);
        Screens.waitUntil(() -> campaign.findViewById(R.id.btn_published).getVisibility() == View.VISIBLE);
        assertTrue(takesPart("1104"));
        // After joining, the join button is hidden with INVISIBLE, not GONE, while the publish
        // button shows.
        assertEquals(View.INVISIBLE, campaign.findViewById(R.id.join_campaign).getVisibility());

        menu(campaign, R.id.first_text, "关闭提醒");
        Member.waitForTip("提醒已关闭");
        // Exactly one mute row must exist for this user with object_type 7 and object_id 1101; a
        // second mute row fails the check.
        assertEquals(1, Member.stored("notice_mutes", m -> "1104".equals(Store.str(m, "user_id"))
                && Store.num(m, "object_type", -1) == 7 && Store.num(m, "object_id", -1) == 1101).size());

        menu(campaign, R.id.second_text, "退出活动");
        Screens.waitUntil(() -> campaign.findViewById(R.id.join_campaign).getVisibility() == View.VISIBLE);
        assertTrue(!takesPart("1104"));
    }
}
