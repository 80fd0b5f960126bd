/*
 * Signs in and counts the stored campaign_members rows for the user. It then opens the
 * joined-campaigns screen and checks that its list has that many items, its title, and that the
 * stored campaign with id 1102 is found by its title.
 */
package com.belvono.mono.ui.user.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.meow.Acting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My joined campaigns: the screen lists each campaign the signed-in user joined. */
@RunWith(RobolectricTestRunner.class)
public class UserJoinedCampaignTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void listsTheCampaignsJoined() {
        Acting.signIn("1001");
        int joined = Acting.stored("campaign_members", m -> Acting.is(m, "user_id", "1001")).size();
        Activity screen = Acting.open(UserJoinedCampaignActivity::launchUserJoinedCampaignActivity);
        RecyclerView list = screen.findViewById(R.id.more_detail_recyclerview);
        // Waits for a first non-empty load, so the store must hold at least one joined campaign
        // for this wait to pass.
        Screens.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(joined, list.getAdapter().getItemCount());
        assertEquals("我加入的活动", ((android.widget.TextView) screen.findViewById(R.id.feed_list_title)).getText().toString());
        // The title comes from the store, so the check follows the stored data; get(0) needs
        // campaign 1102 to be stored.
        String title = Acting.stored("campaigns", c -> Acting.is(c, "id", 1102)).get(0).get("title").getAsString();
        assertEquals(true, Acting.find(list, title) != null);
    }
}
