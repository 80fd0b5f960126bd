/*
 * Covers the me tab and the profile screens in their edge cases. The cases are a user with empty
 * data, failing loads, the follow limit, an anonymous device, and a campaign's member list. Tests
 * sign in or register through the helpers, open screens with Me.open or from the tab, and read
 * what happened from visibility and tips. They also use the requests logged after a Me.mark and
 * the rows in the backend's store. Private loading flags are read by reflection to know when an
 * asynchronous load has settled.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.ui.tabMono.fragment.UserTabFragment;
import com.belvono.mono.ui.ugc.UserAlbumPhotoPickerActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.ui.user.activity.UserMemberListActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The rules and error paths the me tab and the profiles rest on. */
@RunWith(RobolectricTestRunner.class)
public class PeopleRulesTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Someone with nothing yet: the blank-feed footer and no further page asked for; no topic
     * group, favourite or magazine entries; an empty following list; their own profile offers no
     * follow or more menu.
     */
    @Test
    public void emptyListsAndOwnProfile() {
        // A user with no feed, groups, favourites or magazines, so each empty branch of the tab is
        // hit.
        Me.signIn("1706", "wu-token-1706");
        int mark = Me.mark();
        Activity main = Me.meTab();
        View tab = Me.tab(main);
        ListView feed = tab.findViewById(R.id.user_tab_list_view);
        // The single footer is the blank-feed footer, added once the first page came back empty.
        Screens.waitUntil(() -> feed.getFooterViewsCount() == 1);
        // An empty first page must not lead to a request for a further page.
        assertFalse(Me.since(mark).stream().anyMatch(r -> r.contains("/follow_feed/?start=")));
        // The profile's and the magazines' answers decide the entries below.
        Fragment me = ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserTabFragment).findFirst().get();
        // The entries' visibility settles only after the profile and the magazine answers both
        // arrive, so the wait requires the name, the magazine request, and the fragment's private
        // loading flag cleared.
        Screens.waitUntil(() -> "吴六".equals(Me.text(tab, R.id.user_name))
                && Me.since(mark).stream().anyMatch(r -> r.contains("/magazine/mine/"))
                && !(Boolean) ReflectionHelpers.getField(me, "mMagazineLoading"));
        assertEquals(View.GONE, tab.findViewById(R.id.topic_group_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.collect_count).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.mine_buy_magazine).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_phone).getVisibility());

        tab.findViewById(R.id.you_follow_layout).performClick();
        // Returns the activity the click started from main.
        Activity following = Screens.next(main);
        assertEquals("你关注的人", ((TextView) following.findViewById(R.id.feed_list_title)).getText().toString());
        Me.waitForRequest(mark, "/people/1706/followings/");
        // The private loading flag turning false means the followings answer has been applied to
        // the list.
        Screens.waitUntil(() -> !(Boolean) ReflectionHelpers.getField(following, "isLoading"));
        assertEquals(0, ((ListView) following.findViewById(R.id.user_feed)).getAdapter().getCount());
        // Exactly one followings request: an empty answer must not set off another page.
        assertEquals(1, Me.since(mark).stream().filter(r -> r.contains("/people/1706/followings/")).count());

        tab.findViewById(R.id.avatar_layout).performClick();
        Activity self = Screens.next(main);
        assertTrue(self instanceof UserLineActivity);
        Me.waitForRequest(mark, "/people/social_account/1706/");
        // On one's own profile neither the follow button nor the more menu is offered.
        assertEquals(View.GONE, self.findViewById(R.id.follow_user_layout).getVisibility());
        assertEquals(View.GONE, self.findViewById(R.id.btn_more).getVisibility());
    }

    /**
     * Failures the screens tell the user about: a profile that can't be loaded, an album that
     * can't be loaded (the screen closes), a follow past the follow limit (nothing stored).
     */
    @Test
    public void failuresAreTold() {
        Me.signIn("1001", "alice-token-0001");
        // A user id the backend has no row for, so the profile load fails.
        User nobody = new User();
        nobody.user_id = "9999";
        nobody.name = "无名";
        Me.open(from -> UserLineActivity.launchUserLine(from, nobody));
        Screens.waitUntil(() -> "加载失败，请检查网络是否正常".equals(Me.tip()));

        Activity album = Me.open(from -> UserAlbumPhotoPickerActivity.launchUserAlbumPhotoPickerActivity(from, "9999"));
        Screens.waitUntil(() -> "获取用户相册失败,请重试".equals(Me.tip()));
        // A failed album load closes the screen after telling the user.
        assertTrue(album.isFinishing());

        // Saves the current limit, then sets it to the number of follows the user already has,
        // e.g. 3 follows gives a limit of 3, so the next follow is over it; finally restores the
        // saved value.
        JsonObject rules = Screens.backend().store().first("people_rules");
        long limit = rules.get("follow_limit").getAsLong();
        int following = Me.stored("follows", f -> Me.is(f, "user_id", "1001")).size();
        rules.addProperty("follow_limit", following);
        try {
            User bob = new User();
            bob.user_id = "1002";
            bob.name = "白舟";
            int mark = Me.mark();
            Activity line = Me.open(from -> UserLineActivity.launchUserLine(from, bob));
            Me.waitForRequest(mark, "/people/social_account/1002/");
            // The follow button is shown only after the social account answer, so it is awaited
            // before clicking.
            Screens.waitUntil(() -> line.findViewById(R.id.follow_user_layout).getVisibility() == View.VISIBLE);
            line.findViewById(R.id.follow_user_layout).performClick();
            Screens.waitUntil(() -> "关注失败，关注数已达上限".equals(Me.tip()));
            // After the refusal the button is still offered and the store holds the same number of
            // follows.
            assertEquals(View.VISIBLE, line.findViewById(R.id.follow_user_layout).getVisibility());
            assertEquals(following, Me.stored("follows", f -> Me.is(f, "user_id", "1001")).size());
        } finally {
            rules.addProperty("follow_limit", limit);
        }
    }

    /** An anonymous user gets the login panel on the me tab, nothing of theirs is asked for, and login opens. */
    @Test
    public void anonymousUserIsAskedToLogIn() {
        Screens.backend();
        Screens.phone();
        // A one-element array lets the callback lambda set a flag the test can read.
        boolean[] registered = {false};
        // Registers the device with a bare activity as context; the callback runs once
        // registration is done.
        AppUserContext.sharedContext().registerDevice(() -> registered[0] = true, Robolectric.buildActivity(Activity.class).setup().get());
        Screens.waitUntil(() -> registered[0]);
        assertTrue(AppUserContext.sharedContext().isAnonymityUser());

        int mark = Me.mark();
        Activity main = Me.main();
        View tab = Me.tab(main);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.user_login_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.pull_to_refresh).getVisibility());
        // Nothing belonging to a user is requested for an anonymous device.
        assertFalse(Me.since(mark).stream().anyMatch(r -> r.contains("/people/") || r.contains("/follow_feed/") || r.contains("/magazine/mine/")));
        tab.findViewById(R.id.login).performClick();
        assertTrue(Screens.next(main) instanceof LoginActivity);
    }

    /** A campaign's member list (from the campaign page): its participants, under "members". */
    @Test
    public void campaignMembers() {
        Me.signIn("1001", "alice-token-0001");
        List<String> members = new ArrayList<>();
        // Builds the expected names from the store: each member row of campaign 651 is mapped to
        // its user's name, in stored order.
        for (JsonObject member : Me.stored("campaign_members", m -> Me.is(m, "campaign_id", 651))) {
            members.add(Me.stored("users", u -> Me.is(u, "user_id", member.get("user_id").getAsString())).get(0).get("name").getAsString());
        }
        // Guards against a vacuous match of two empty lists.
        assertFalse(members.isEmpty());
        Activity list = Me.open(from -> UserMemberListActivity.launchUserFollowActivity(from, "campaign", 651));
        assertEquals("成员列表", ((TextView) list.findViewById(R.id.feed_list_title)).getText().toString());
        ListView rows = list.findViewById(R.id.user_feed);
        // Waits for the row count first, then compares the names in order.
        Screens.waitUntil(() -> UserMemberListTest.names(rows).size() == members.size());
        assertEquals(members, UserMemberListTest.names(rows));
    }
}
