/*
 * Feeds belvono.com links through the package manager as a tapped link would be, lets the splash
 * screen route them, and checks which screen it starts and with which extras. open() resolves the
 * link and launches the resolved activity. It then polls until the splash starts another screen
 * and requires the splash to finish itself. Before each test a returning signed-in user is stored
 * and the API client is reset. Links the backend cannot resolve, or shapes the app does not route,
 * fall back to the main screen.
 */
package com.belvono.mono.ui.spalsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.article.OthersLinkActivity;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.group.GroupContentActivity;
import com.belvono.mono.ui.group.GroupCpActivity;
import com.belvono.mono.ui.group.GroupDiscussActivity;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A link to belvono.com opened on the phone goes to the splash screen, which opens the
 * screen the link names (after asking the backend what a group or meow is).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Before
    public void aliceHasUsedTheAppBefore() {
        Screens.phone();
        // Called for its side effect of setting the first-use mark, so the launch skips the
        // consent dialog and welcome video that a first launch shows.
        AppMiscPreference.sharedContext().isFirstTimeUseMono(RuntimeEnvironment.getApplication());
        User alice = new User();
        alice.user_id = "1001";
        alice.access_token = "alice-token-0001";
        AppUserContext.sharedContext().saveUser(alice);
        // Reset after the user is saved, so the client used by the splash screen is set up after
        // this user was stored.
        ApiClient.resetApiClient();
    }

    /** Opens the link as the phone does: the system picks the app's activity for it. */
    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // The manifest must send the link to the splash screen; any other handler fails here
        // before anything is launched.
        assertEquals(SplashScreenActivity.class.getName(), handler.activityInfo.name);
        Activity splash = Screens.show(view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes the intent it returns, so it can be read only once.
        Screens.waitUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(splash.isFinishing());
        return started[0];
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void eachShapeOfLinkOpensTheScreenItNames() {
        // group/<id>: the backend's group decides the screen by its kind.
        Intent topic = open("https://belvono.com/group/1");
        assertScreen(GroupContentActivity.class, topic);
        assertEquals("今日读物", ((Group) topic.getSerializableExtra("group")).name);
        assertScreen(GroupDiscussActivity.class, open("https://belvono.com/group/2"));
        // The www host routes the same way as the bare host.
        assertScreen(GroupCpActivity.class, open("https://www.belvono.com/group/3"));

        Intent collection = open("https://belvono.com/collection/821");
        assertScreen(CollectionContentActivity.class, collection);
        assertEquals(821, collection.getIntExtra(CollectionContentActivity.COLLECTION_ID, -1));
        Intent campaign = open("https://belvono.com/campaign/651");
        assertScreen(CampaignContentActivity.class, campaign);
        assertEquals(651, campaign.getIntExtra("campaign_id", -1));

        // <source>/meow/<id>: the backend's meow decides by its type.
        Intent meow = open("https://belvono.com/g/meow/2");
        assertScreen(MeowDetailActivity.class, meow);
        assertEquals("雨后的街道", ((Meow) meow.getSerializableExtra("meow")).title);
        Intent link = open("https://belvono.com/g/meow/3");
        assertScreen(OthersLinkActivity.class, link);
        // A meow of this other type opens the link screen with only its id, not the meow object.
        assertEquals(3, link.getIntExtra("meow_id", -1));

        Intent user = open("https://belvono.com/user/1003/meows");
        assertScreen(UserLineActivity.class, user);
        // The user extra is a JSON string, so the id is checked as text inside it.
        assertTrue(user.getStringExtra(UserLineActivity.USER).contains("\"user_id\":\"1003\""));
    }

    @Test
    public void aLinkToSomethingUnknownFallsBackToTheMainScreen() {
        // A group the backend does not hold (404).
        Intent missing = open("https://belvono.com/group/999");
        assertScreen(FadeTabMonoActivity.class, missing);
        // A shape the app does not route.
        assertScreen(FadeTabMonoActivity.class, open("https://belvono.com/about/us"));
    }

    @Test
    public void aCampaignLinkWithoutANumberOpensTheMainScreen() {
        // A campaign segment that is not a number does not reach the campaign screen.
        assertScreen(FadeTabMonoActivity.class, open("https://belvono.com/campaign/summer"));
    }
}
