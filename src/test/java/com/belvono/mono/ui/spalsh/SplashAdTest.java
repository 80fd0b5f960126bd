/*
 * The @Before step launches the app as a returning user, which fetches the backend's splash ad. It
 * waits until AdvertisementManager reports that ad as available, so the launch in each test shows
 * it. The tests check the countdown label, the view and click records in the backend's stats and
 * ad_monitor collections, and which screens the splash starts when the ad is skipped, clicked or
 * left to run out. count reads the backend collections, and each test compares against counts
 * taken before its own launch.
 */
package com.belvono.mono.ui.spalsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.group.GroupContentActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The splash advertisement the backend serves is fetched while the app is in front,
 * shown with its countdown on the next launch, and skipped or followed.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** Alice, who used the app before; her first launch here fetches the ads and their images. */
    @Before
    public void aliceHasLaunchedTheAppBefore() {
        Screens.phone();
        AppMiscPreference.sharedContext().isFirstTimeUseMono(RuntimeEnvironment.getApplication());
        User alice = new User();
        alice.user_id = "1001";
        alice.access_token = "alice-token-0001";
        AppUserContext.sharedContext().saveUser(alice);
        ApiClient.resetApiClient();
        Activity splash = Screens.show(launcher());
        assertTrue(Screens.next(splash) instanceof FadeTabMonoActivity);
        // The ad and its images load asynchronously after the main screen appears; without this
        // wait, a test's launch could find no ad to show.
        Screens.waitUntil(() -> AdvertisementManager.get().availableSplashAdvertisement() != null);
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
    }

    @Test
    public void theNextLaunchShowsTheAdWithItsCountdownAndTheSkipButtonEntersTheMainScreen() {
        // Baselines taken before the launch, because the setup launch may already have stored
        // views or pings.
        int views = count("stats", "event", "splash_view");
        int pings = count("ad_monitor", "kind", "pv");
        Activity splash = Screens.show(launcher());

        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_ad_frame).getVisibility());
        TextView skip = splash.findViewById(R.id.timer_text);
        // The label may read 5 s or 4 s, depending on whether a tick has passed by the time it is
        // read.
        assertTrue(skip.getText().toString(), skip.getText().toString().matches("跳过 [45]s"));
        // The view was counted by the backend and by the advertiser's monitor link.
        Screens.waitUntil(() -> count("stats", "event", "splash_view") > views && count("ad_monitor", "kind", "pv") > pings);
        // get(pings) is the first ping stored after the baseline; its ad_id must be the seed ad's
        // "1".
        assertEquals("1", Screens.backend().all("ad_monitor").get(pings).get("ad_id").getAsString());

        skip.performClick();
        assertTrue(shadowOf(splash).getNextStartedActivity().getComponent().getClassName()
                .equals(FadeTabMonoActivity.class.getName()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aClickOnTheAdIsCountedAndOpensItsLinkOverTheMainScreen() {
        int clicks = count("stats", "event", "splash_click");
        int pings = count("ad_monitor", "kind", "click");
        Activity splash = Screens.show(launcher());
        splash.findViewById(R.id.splash_ad_frame).performClick();

        Screens.waitUntil(() -> count("stats", "event", "splash_click") > clicks && count("ad_monitor", "kind", "click") > pings);
        assertTrue(splash.isFinishing());
        // The ad links to group 1 of the backend: the main screen opens with the group above it.
        List<String> started = new ArrayList<>();
        // Polls until two started screens are collected. Each getNextStartedActivity call removes
        // the intent it returns, so the list keeps them across polls, and the checks below do not
        // depend on their order.
        Screens.waitUntil(() -> {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                started.add(next.getComponent().getClassName());
            }
            return started.size() == 2;
        });
        assertTrue(started.contains(FadeTabMonoActivity.class.getName()));
        assertTrue(started.contains(GroupContentActivity.class.getName()));
    }

    @Test
    public void whenNobodyTouchesTheAdTheCountdownRunsOutIntoTheMainScreenOnce() {
        Activity splash = Screens.show(launcher());
        TextView skip = splash.findViewById(R.id.timer_text);
        // The seed ad lasts 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(skip.getText().toString(), skip.getText().toString().matches("跳过 [12]s"));
        // Another 4 seconds brings the total to 7, past the ad's 5 seconds, so the countdown has
        // ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        assertEquals(FadeTabMonoActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second started intent would mean the end of the countdown started the main screen
        // twice.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Counts the objects in the collection whose field, read as a string, equals value; objects
     * without the field are skipped.
     */
    private static int count(String collection, String field, String value) {
        return (int) Screens.backend().all(collection).stream()
                .filter(o -> o.has(field) && value.equals(o.get(field).getAsString())).count();
    }
}
