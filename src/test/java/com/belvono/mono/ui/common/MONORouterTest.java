/*
 * Calls MONORouter's static launchers from a bare Activity and checks the Intent each one starts,
 * read through Robolectric's shadow of that activity. The started helper polls
 * getNextStartedActivity until an intent appears; each such read takes the recorded intent off the
 * queue, so successive checks see one start each. Meow 801 is loaded as an article and meow 802 as
 * a link, whose rec_url is changed per case. The backend's stats and request logs confirm side
 * calls such as the view report and the domain check.
 */
package com.belvono.mono.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvono.mono.Screens;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.article.ArticleActivity;
import com.belvono.mono.ui.article.ExternalWebActivity;
import com.belvono.mono.ui.article.OthersLinkActivity;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.Reader;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The dispatcher every meow card calls when it is tapped. */
@RunWith(RobolectricTestRunner.class)
public class MONORouterTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * The one-element array carries the intent out of the lambda, which cannot assign a local
     * variable; waiting covers starts that happen only after some background work.
     */
    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        Screens.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void opensAnArticleAndReportsTheView() {
        Reader.signIn();
        Meow meow = Reader.meow("g", 801);
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        // Stats rows are counted before the call, so only rows added by this dispatch are
        // searched.
        int stats = Screens.backend().all("stats").size();
        MONORouter.startWebViewDispatchByMeow(card, meow);

        Intent intent = started(card);
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        // The URL is the backend root followed by the meow path for source g and id 801.
        assertEquals(Screens.backend().root() + "/g/meow/801/", intent.getStringExtra("URL"));
        assertEquals(801, ((Meow) intent.getSerializableExtra("meow")).id);
        Screens.waitUntil(() -> Screens.backend().all("stats").size() > stats);
        // Each new stats row is matched as a string on the event name, the id and the object kind.
        assertTrue(Screens.backend().all("stats").subList(stats, Screens.backend().all("stats").size()).stream()
                .anyMatch(s -> s.toString().contains("detail_view") && s.toString().contains("801") && s.toString().contains("group_meow")));
    }

    @Test
    public void linksGoByTheirDomainAndCampaignsToTheCampaign() {
        Reader.signIn();
        Meow link = Reader.meow("g", 802);
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();

        // A domain the backend lets open in the app: the link screen.
        MONORouter.startWebViewDispatchByMeow(card, link);
        Intent intent = started(card);
        assertEquals(OthersLinkActivity.class.getName(), intent.getComponent().getClassName());
        // The link screen receives the meow id and type as int extras, not the whole meow.
        assertEquals(802, intent.getIntExtra("meow_id", -1));
        assertEquals(3, intent.getIntExtra("meow_type", -1));

        // One it sends to the system browser: a chooser for the link.
        link.rec_url = "https://apps.example.net/download";
        MONORouter.startWebViewDispatchByMeow(card, link);
        intent = started(card);
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        // The chooser wraps a second intent, whose data is the link itself.
        assertEquals("https://apps.example.net/download",
                ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());

        // One it rejects: a dialog offering to copy the link, and no screen.
        link.rec_url = "https://blocked.example.com/x";
        MONORouter.startWebViewDispatchByMeow(card, link);
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        List<String> dialog = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.contains("无法打开此链接"));
        assertTrue(dialog.toString(), dialog.contains("https://blocked.example.com/x"));
        // No intent was recorded, so the rejected link started nothing.
        assertNull(shadowOf(card).getNextStartedActivity());

        // A campaign meow opens its campaign.
        Meow campaignMeow = Reader.meow("g", 801);
        // meow_type 6 with a ref_campaign routes to CampaignContentActivity, even on a meow loaded
        // as an article.
        campaignMeow.meow_type = 6;
        campaignMeow.ref_campaign = new Campaign();
        campaignMeow.ref_campaign.id = 5;
        MONORouter.startWebViewDispatchByMeow(card, campaignMeow);
        assertEquals(CampaignContentActivity.class.getName(), started(card).getComponent().getClassName());
    }

    /** A page hands the app its pictures and the one tapped; the gallery opens at that one. */
    @Test
    public void aPageOpensItsPicturesAtTheOneTapped() {
        Reader.signIn();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        String root = Screens.backend().root();
        String[] raws = {root + "/static/picture.png", root + "/static/group.png", root + "/static/avatar.png"};
        // Three pictures but only two captions, with raws[1] passed as the tapped one.
        MONORouter.startGalleryActivityFor(page, raws, new String[]{"海边", "灯塔"}, raws[1]);

        Intent gallery = started(page);
        assertEquals(PhotoSlideActivity.class.getName(), gallery.getComponent().getClassName());
        // CURRENT is the index of the tapped URL within the array: raws[1] gives 1.
        assertEquals(1, gallery.getIntExtra(PhotoSlideActivity.CURRENT, -1));
        Object[] pictures = (Object[]) gallery.getSerializableExtra(PhotoSlideActivity.IMAGES);
        assertEquals(3, pictures.length);
        assertEquals(raws[2], ((ImageSubject) pictures[2]).raw);
        // Captions go by position; a picture past them has none.
        assertEquals("灯塔", ((ImageSubject) pictures[1]).caption);
        assertNull(((ImageSubject) pictures[2]).caption);
        // Showing the intent checks that the gallery starts with these extras.
        assertTrue(Screens.show(gallery) instanceof PhotoSlideActivity);
    }

    @Test
    public void usersTheMainScreenOutsideLinksAndTheAppsOwnLinks() {
        Reader.signIn();
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();

        // Tapping one's own name goes nowhere; another user's opens their page.
        User me = new User();
        me.user_id = "1001";
        // 1001 is the user Reader.signIn saved, so tapping that user's own name starts nothing.
        MONORouter.startUserLineActivity(card, me);
        assertNull(shadowOf(card).getNextStartedActivity());
        User bob = new User();
        bob.user_id = "1002";
        MONORouter.startUserLineActivity(card, bob);
        assertEquals(UserLineActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

        // Back to the main screen at a given tab, on top of the task.
        MONORouter.backToAppDefaultActivity(card, 2);
        Intent main = shadowOf(card).getNextStartedActivity();
        assertEquals(FadeTabMonoActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("position", -1));
        // The flags must equal exactly NEW_TASK combined with CLEAR_TOP, with no other bit set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());

        // An outside link from a notice opens in the app's web screen, even when the check fails.
        MONORouter.startWebViewActivityForExternalURLBTM(card, "https://example.org/story");
        Intent external = started(card);
        assertEquals(ExternalWebActivity.class.getName(), external.getComponent().getClassName());
        // back_to_main is set to true for links opened this way.
        assertTrue(external.getBooleanExtra("back_to_main", false));
        MONORouter.startWebViewActivityForExternalURLBTM(card, "not a link");
        // A string that is not a URL is still passed on unchanged in the URL extra.
        assertEquals("not a link", started(card).getStringExtra("URL"));
        // No link: no browser chooser.
        MONORouter.startOtherSystemWebView(card, "");
        assertNull(shadowOf(card).getNextStartedActivity());

        // A recommended link to the app's own site opens the app's screen without a link check.
        Meow link = Reader.meow("g", 802);
        link.rec_url = "https://belvono.com/collection/821";
        // Requests after this mark belong to this dispatch only.
        int mark = Reader.mark();
        MONORouter.startWebViewDispatchByMeow(card, link);
        // The collection screen is read straight from the shadow without started(), so its intent
        // is already recorded when the call returns.
        assertEquals(CollectionContentActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        // Screens.waitUntil runs once with a condition that holds at once; the request log after
        // the mark is read only after it returns, and no url_domain_check may appear in it.
        Screens.waitUntil(() -> true);
        assertTrue(Screens.backend().requests().subList(mark, Screens.backend().requests().size()).stream()
                .noneMatch(r -> r.contains("url_domain_check")));
    }
}
