/*
 * Opens discuss group 2's page and follows two links from it: the group's campaigns and the
 * signed-in user's own posts in the group. Before each click it takes a request mark, waits for
 * the matching request, then waits for known rows. It finishes by comparing the post count with
 * the stored meows that should be listed.
 */
package com.belvono.mono.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From a discuss group's page, list the group's campaigns, and the user's own posts in it. */
@RunWith(RobolectricTestRunner.class)
public class GroupCampaignListTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void theGroupsCampaignsAndMyPosts() {
        Member.signIn("1001", "alice-token-0001");
        Activity page = Member.openGroup(2);
        assertTrue(page instanceof GroupDiscussActivity);

        // The mark is taken before the click so that the wait below checks only requests made
        // after it.
        int mark = Member.mark();
        Member.click(page, R.id.group_campaign);
        Activity campaigns = Screens.next(page);
        Member.waitForRequest(mark, "/group/2/campaigns");
        RecyclerView list = campaigns.findViewById(R.id.recycler_view);
        Screens.waitUntil(() -> Member.row(list, "夏日夜话") != null);
        assertTrue(Member.texts(campaigns).contains("所有活动"));
        assertTrue(Member.row(list, "我的夜晚") != null);

        // The mark is taken again so that the second wait cannot be met by the campaigns request.
        mark = Member.mark();
        Member.click(page, R.id.my_meow);
        Activity mine = Screens.next(page);
        Member.waitForRequest(mark, "/group/2/my_content/kind/2");
        RecyclerView posts = mine.findViewById(R.id.recycler_view);
        Screens.waitUntil(() -> Member.row(posts, "今晚失眠，来聊聊。") != null);
        assertTrue(Member.texts(mine).contains("我的猫贴"));
        // Bob's post in the same group is not one of alice's.
        assertEquals(Member.stored("meows", m -> Store.num(m, "group_id", -1) == 2 && Store.num(m, "kind", -1) == 2
                && "1001".equals(Store.str(m, "user_id")) && !"D".equals(Store.str(m, "meow_status"))).size(), posts.getAdapter().getItemCount());
    }
}
