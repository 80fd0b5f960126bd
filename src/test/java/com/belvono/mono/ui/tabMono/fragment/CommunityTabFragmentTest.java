/*
 * Checks the community tab of the main screen for a signed-in user and for an anonymous one, using
 * CommunityScreens to open the tab, find rows, tap menu entries and read started intents. Expected
 * values that depend on the seed data are computed from the backend store at run time, as
 * mostJoinedDiscussGroup() and members() do. Tests that change the store (pins, mutes, a removed
 * pin) undo the change in a finally block, so the other tests still run against the seed state.
 * Each long-press action is checked both in the list and in the backend's records.
 */
package com.belvono.mono.ui.tabMono.fragment;

import static com.belvono.mono.ui.tabMono.CommunityScreens.holding;
import static com.belvono.mono.ui.tabMono.CommunityScreens.openCommunity;
import static com.belvono.mono.ui.tabMono.CommunityScreens.row;
import static com.belvono.mono.ui.tabMono.CommunityScreens.rowTexts;
import static com.belvono.mono.ui.tabMono.CommunityScreens.started;
import static com.belvono.mono.ui.tabMono.CommunityScreens.tapMenu;
import static com.belvono.mono.ui.tabMono.CommunityScreens.toasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.GroupCampaign;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.group.GroupDiscussActivity;
import com.belvono.mono.ui.search.LocalSearchActivity;
import com.belvono.mono.ui.tabMono.activity.CreateGroupActivity;
import com.belvono.mono.ui.tabMono.activity.GroupCampaignSearchActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The community tab (tab 2 of the main screen): my groups and campaign updates, pin, unpin
 * and mute from a long press, the daily and poster shortcuts, the local filter and
 * the way into creating a group, on the data of seed-community.json.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTabFragmentTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void seeMyJoinedGroupsAndCampaignUpdates() {
        // openCommunity signs in with this id and token and opens the community tab.
        Activity main = openCommunity("1001", "alice-token-0001");
        ListView list = main.findViewById(R.id.community_list_view);

        // The pinned group comes first, then the other joined discuss groups and campaigns.
        List<String> rows = rowTexts(list);
        // The pinned group heads the list.
        assertEquals("读书会", rows.get(0));
        assertTrue(rows.contains("跑步打卡"));
        assertTrue(rows.contains("三行情诗"));
        // Muted (早起挑战) and finished (夏日书单) campaigns stay out of the list, behind the footer entry.
        assertFalse(rows.contains("早起挑战"));
        assertFalse(rows.contains("夏日书单"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mute_campaign_layout).getVisibility());
        // Two posts by others since alice last read 读书会.
        assertTrue(Screens.texts(row(list, "读书会")).contains("2"));
        // The hot strip starts with the discuss group most people joined.
        RecyclerView strip = row(list, 0).findViewById(R.id.recycler_view);
        assertEquals(mostJoinedDiscussGroup(), ((TextView) strip.getChildAt(0).findViewById(R.id.item_title)).getText().toString());

        row(list, "三行情诗").performClick();
        Intent campaign = started(main);
        assertEquals(CampaignContentActivity.class.getName(), campaign.getComponent().getClassName());
        // A campaign row starts CampaignContentActivity with the Campaign as a serializable extra,
        // and a group row starts GroupDiscussActivity with the Group.
        assertEquals(651, ((Campaign) campaign.getSerializableExtra("campaign")).id);
        row(list, "跑步打卡").performClick();
        Intent group = started(main);
        assertEquals(GroupDiscussActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(602, ((Group) group.getSerializableExtra("group")).id);
    }

    @Test
    public void pinAndUnpinAGroupAndMuteACampaign() {
        Activity main = openCommunity("1001", "alice-token-0001");
        ListView list = main.findViewById(R.id.community_list_view);

        // The finally block undoes the pin and the mute even if an assertion fails part way.
        try {
            // A pinned group moves to the head of the list.
            row(list, "跑步打卡").performLongClick();
            tapMenu("设为置顶");
            // The move to the head of the list happens asynchronously, so the test waits for it
            // before checking the stored pin.
            Screens.waitUntil(() -> rowTexts(list).get(0).equals("跑步打卡"));
            assertTrue(pinned("1001", 602));

            // Unpinned, it goes back behind the pinned ones.
            row(list, "跑步打卡").performLongClick();
            tapMenu("取消置顶");
            Screens.waitUntil(() -> !pinned("1001", 602));
            // After unpinning, the test waits both for the record to go and for the earlier pinned
            // group to head the list again.
            Screens.waitUntil(() -> rowTexts(list).get(0).equals("读书会"));

            row(list, "三行情诗").performLongClick();
            tapMenu("不再接收活动提醒");
            Screens.waitUntil(() -> !rowTexts(list).contains("三行情诗"));
            // Exactly one mute record must exist for this user and campaign 651, with object_type
            // 7.
            assertEquals(1, Screens.backend().all("notice_mutes").stream().filter(m -> m.get("user_id").getAsString().equals("1001")
                    && m.get("object_id").getAsInt() == 651 && m.get("object_type").getAsInt() == 7).count());
        } finally {
            // Both removals match on the user and the object, so only rows added by this test go.
            Screens.backend().store().remove("fav_groups", f -> f.get("user_id").getAsString().equals("1001")
                    && f.get("group_id").getAsInt() == 602);
            Screens.backend().store().remove("notice_mutes", m -> m.get("user_id").getAsString().equals("1001")
                    && m.get("object_id").getAsInt() == 651);
        }
    }

    @Test
    public void openTheDailyAndPosterGroups() {
        Activity main = openCommunity("1001", "alice-token-0001");
        ListView list = main.findViewById(R.id.community_list_view);
        holding(list, R.id.btn_create_daily);
        // The count next to the daily shortcut is the member count of group 100353 in the store,
        // followed by "人".
        assertEquals(members(100353) + "人", ((TextView) main.findViewById(R.id.create_daily_number)).getText().toString());

        main.findViewById(R.id.btn_create_daily).performClick();
        Intent daily = started(main);
        assertEquals(GroupDiscussActivity.class.getName(), daily.getComponent().getClassName());
        // Both shortcuts pass their group as the int extra group_id: 100353 for the daily, 100354
        // for the poster.
        assertEquals(100353, daily.getIntExtra("group_id", -1));
        main.findViewById(R.id.btn_create_poster).performClick();
        assertEquals(100354, started(main).getIntExtra("group_id", -1));
    }

    @Test
    public void filterMyGroupsAndCampaignsLocally() {
        Activity main = openCommunity("1001", "alice-token-0001");
        ListView list = main.findViewById(R.id.community_list_view);
        // More rows than the pinned one plus six: the tab shows these and offers all of them here.
        List<String> shown = rowTexts(list);
        // The search is offered once the sorted list is in place.
        Screens.waitUntil(() -> main.findViewById(R.id.expand_layout).hasOnClickListeners());
        // Clicking the expand entry starts the local search with an intent that carries the groups
        // and campaigns.
        holding(list, R.id.expand_layout).performClick();
        Intent open = started(main);
        assertEquals(LocalSearchActivity.class.getName(), open.getComponent().getClassName());
        // The device rotates: the screen is built again, with the same groups and campaigns to filter.
        Activity search = Robolectric.buildActivity(LocalSearchActivity.class, open).setup().recreate().get();
        ListView results = search.findViewById(R.id.search_list);
        List<String> all = new ArrayList<>();
        for (int p = 0; p < results.getAdapter().getCount(); p++) {
            GroupCampaign item = (GroupCampaign) results.getAdapter().getItem(p);
            // Each result is named by its group name or its campaign title, matching what
            // rowTexts() returns for the tab.
            all.add(item.isGroup() ? item.group.name : item.campaign.title);
        }
        assertTrue(all.containsAll(shown));
        // The search offers more entries than the tab showed.
        assertTrue(all.size() > shown.size());

        EditText keyword = search.findViewById(R.id.et_search);
        // "PHOTO" finds "Photography", so the local filter ignores case.
        keyword.setText("PHOTO");
        Screens.waitUntil(() -> results.getAdapter().getCount() == 1);
        assertEquals("Photography", ((GroupCampaign) results.getAdapter().getItem(0)).group.name);
        keyword.setText("诗");
        Screens.waitUntil(() -> results.getAdapter().getCount() == 1 && ((GroupCampaign) results.getAdapter().getItem(0)).isCampaign());
        row(results, "三行情诗").performClick();
        assertEquals(651, ((Campaign) started(search).getSerializableExtra("campaign")).id);

        keyword.setText("植物");
        // With no local match the result list is hidden, and the online search entry offers the
        // keyword instead.
        Screens.waitUntil(() -> results.getVisibility() == View.GONE);
        View online = search.findViewById(R.id.search_group);
        assertEquals("立即搜一搜 植物", ((TextView) online).getText().toString());
        online.performClick();
        Intent more = started(search);
        assertEquals(GroupCampaignSearchActivity.class.getName(), more.getComponent().getClassName());
    }

    @Test
    public void createAGroupStartsFromTheGuide() {
        Activity main = openCommunity("1001", "alice-token-0001");
        main.findViewById(R.id.create_new_group).performClick();
        Dialog guide = guideDialog(main);
        guide.findViewById(R.id.create_meow_layout).performClick();
        Intent create = started(main);
        assertEquals(CreateGroupActivity.class.getName(), create.getComponent().getClassName());
        // The guide's entry starts group creation with group_type 2.
        assertEquals(2, create.getIntExtra("group_type", -1));
    }

    private static String mostJoinedDiscussGroup() {
        List<JsonObject> groups = Screens.backend().all("groups");
        // Only groups with kind 2 and status "A" are candidates.
        groups.removeIf(g -> g.get("kind").getAsInt() != 2 || !"A".equals(g.get("status").getAsString()));
        // Member counts are negated so the largest comes first, and ties go to the lower id. For
        // example, 601 and 603 with 5 members each, and 602 with 3, sort to 601, 603, 602.
        groups.sort(Comparator.comparingLong((JsonObject g) -> -members(g.get("id").getAsInt()))
                .thenComparingInt(g -> g.get("id").getAsInt()));
        return groups.get(0).get("name").getAsString();
    }

    /** An anonymous user sees the shortcuts and hot groups, an empty list, and is sent to login to create a group. */
    @Test
    public void anAnonymousUserHasNoListAndMustSignInToCreate() {
        Activity main = openCommunity("1901", "anon-token-1901");
        ListView list = main.findViewById(R.id.community_list_view);
        // Both the daily count and the hot-groups tips load asynchronously, so both are waited on
        // before the list is checked.
        Screens.waitUntil(() -> main.findViewById(R.id.create_daily_number).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.head_group_campaign_tips).getVisibility() == View.VISIBLE);
        assertTrue(rowTexts(list).isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.mute_campaign_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.expand_layout).getVisibility());

        main.findViewById(R.id.create_new_group).performClick();
        // Without an account, creating a group starts the login screen instead of the guide.
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /** A pin the server no longer holds cannot be removed: the list keeps the row and a toast says so. */
    @Test
    public void unpinningFailsWhenTheServerRefuses() {
        Activity main = openCommunity("1001", "alice-token-0001");
        ListView list = main.findViewById(R.id.community_list_view);
        // The user's first pin is saved so it can be put back afterwards; the seed data must hold
        // one, or get() throws.
        JsonObject pin = Screens.backend().all("fav_groups").stream()
                .filter(f -> f.get("user_id").getAsString().equals("1001")).findFirst().get();
        // Every pin of user 1001 is removed, so the unpin request finds nothing to remove.
        Screens.backend().store().remove("fav_groups", f -> f.get("user_id").getAsString().equals("1001"));
        try {
            row(list, "读书会").performLongClick();
            tapMenu("取消置顶");
            Screens.waitUntil(() -> toasts().contains("取消置顶失败"));
            // After the refusal the row stays at the head of the list.
            assertEquals("读书会", rowTexts(list).get(0));
        } finally {
            // The saved pin goes back into the store even if an assertion above failed.
            Screens.backend().store().insert("fav_groups", pin);
        }
    }

    private static Dialog guideDialog(Activity main) {
        // The guide is a child fragment of the community fragment, so the fragment is looked up
        // first among the activity's fragments.
        Fragment community = ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommunityTabFragment).findFirst().get();
        // The guide is added asynchronously after the click, so the wait comes before its dialog
        // is read.
        Screens.waitUntil(() -> community.getChildFragmentManager().findFragmentByTag("GuideDialogFragment") != null);
        return ((DialogFragment) community.getChildFragmentManager().findFragmentByTag("GuideDialogFragment")).getDialog();
    }

    private static boolean pinned(String userId, int groupId) {
        return Screens.backend().all("fav_groups").stream()
                .anyMatch(f -> f.get("user_id").getAsString().equals(userId) && f.get("group_id").getAsInt() == groupId);
    }

    private static long members(int groupId) {
        // A group's member count is its number of rows in group_members.
        return Screens.backend().all("group_members").stream().filter(m -> m.get("group_id").getAsInt() == groupId).count();
    }
}
