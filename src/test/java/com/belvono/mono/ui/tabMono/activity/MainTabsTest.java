/*
 * Checks the main screen's four tabs and the unread marks over the user tab against what the
 * backend holds. launchAs stores a user, or none, and starts the splash screen the way the
 * launcher does. It then takes the next screen the splash opens, cast to FadeTabMonoActivity.
 * requests counts the backend's recorded requests whose text contains a path; since that record
 * keeps growing across tests, each test takes a baseline first and compares against it.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.backend.Store;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.spalsh.SplashScreenActivity;
import com.belvono.mono.ui.tabMono.fragment.CommunityTabFragment;
import com.belvono.mono.ui.tabMono.fragment.ExploreTabFragment;
import com.belvono.mono.ui.tabMono.fragment.FeedTabFragment;
import com.belvono.mono.ui.tabMono.fragment.UserTabFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's four tabs and the unread badge over the user tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @BeforeClass
    public static void backend() {
        // Called once before the tests; they read the same backend's store and request record
        // through it.
        Screens.backend();
    }

    /**
     * Opens the app from the launcher after an earlier use: signed in as the user (kept as the
     * app keeps one), or with no user, so that the splash screen registers the device.
     */
    static FadeTabMonoActivity launchAs(String userId, String token) {
        // Runs before the splash starts, so whatever first-use state it records is in place when
        // the splash reads it.
        AppMiscPreference.sharedContext().isFirstTimeUseMono(RuntimeEnvironment.getApplication());
        if (userId != null) {
            User user = new User();
            user.user_id = userId;
            user.access_token = token;
            AppUserContext.sharedContext().saveUser(user);
            // Reset right after saving the user, so the next client the app builds is created
            // after that user is stored.
            ApiClient.resetApiClient();
        }
        Activity splash = Screens.show(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        // The cast fails with ClassCastException if the splash leads anywhere other than the main
        // screen.
        return (FadeTabMonoActivity) Screens.next(splash);
    }

    private static int requests(String path) {
        // This is a substring count over every request since the backend started, so only a
        // difference from an earlier count says something about one test.
        return (int) Screens.backend().requests().stream().filter(r -> r.contains(path)).count();
    }

    @Test
    public void theTabsSwitchThePagesAndTheBadgeCountsAlicesUnreadNotices() {
        Screens.phone();
        // Baseline taken before launching, so a larger count afterwards means this launch polled
        // the unread count.
        int polls = requests("/notice/unread_num/");
        FadeTabMonoActivity main = launchAs("1001", "alice-token-0001");
        ViewGroup tabs = main.findViewById(R.id.indicator);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(4, tabs.getChildCount());
        assertEquals(0, pager.getCurrentItem());

        // The badge counts Alice's unread notices in the backend.
        long unread = Screens.backend().all("notices").stream()
                .filter(n -> "1001".equals(Store.str(n, "to_user_id")) && !Store.bool(n, "is_read")).count();
        // The expected count is computed from the seeded notices addressed to 1001 that are not
        // read, so the assertion follows the seed data.
        TextView badge = main.findViewById(R.id.special_update_num);
        Screens.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(unread), badge.getText().toString());
        // While the number badge shows, the dot stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.notification_dot).getVisibility());
        assertTrue(requests("/notice/unread_num/") > polls);

        Class<?>[] pages = {FeedTabFragment.class, ExploreTabFragment.class, CommunityTabFragment.class, UserTabFragment.class};
        // The order 3, 1, 2, 0 starts away from the first page, so every click changes the page.
        // For example, tab 3 must leave the pager on item 3, with its page an instance of
        // UserTabFragment.
        for (int tab : new int[]{3, 1, 2, 0}) {
            tabs.getChildAt(tab).performClick();
            Screens.waitUntil(() -> true);
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(tab, main.getCurrentTabPosition());
            assertTrue(pages[tab].isInstance(pager.getAdapter().instantiateItem(pager, tab)));
        }
    }

    @Test
    public void withNothingUnreadTheDotTellsOfNewFollowedMoments() {
        // Bob's seed has no unread notices, so the dot shows and the number badge stays hidden.
        Screens.phone();
        // Bob has no unread notices, but people he follows posted since he last read his feed.
        FadeTabMonoActivity bob = launchAs("1002", "bob-token-0002");
        Screens.waitUntil(() -> bob.findViewById(R.id.notification_dot).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, bob.findViewById(R.id.special_update_num).getVisibility());
    }

    @Test
    public void anAnonymousUserGetsNoBadgeAndNoNoticePolling() {
        Screens.phone();
        int polls = requests("/notice/unread_num/");
        FadeTabMonoActivity main = launchAs(null, null);
        // With no stored user, the splash leaves an anonymous user in the user context.
        assertTrue(AppUserContext.sharedContext().isAnonymityUser());
        Screens.waitUntil(() -> true);
        assertEquals(View.GONE, main.findViewById(R.id.notification_dot).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.special_update_num).getVisibility());
        // The poll count is unchanged from the baseline: an anonymous user triggers no
        // unread-count request.
        assertEquals(polls, requests("/notice/unread_num/"));
    }
}
