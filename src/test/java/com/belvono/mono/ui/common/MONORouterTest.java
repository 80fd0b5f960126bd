package com.belvono.mono.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvono.mono.Screens;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.article.ArticleActivity;
import com.belvono.mono.ui.article.OthersLinkActivity;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.Reader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** F1: the dispatcher every meow card calls when it is tapped. */
@RunWith(RobolectricTestRunner.class)
public class MONORouterTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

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
        int stats = Screens.backend().all("stats").size();
        MONORouter.startWebViewDispatchByMeow(card, meow);

        Intent intent = started(card);
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Screens.backend().root() + "/g/meow/801/", intent.getStringExtra("URL"));
        assertEquals(801, ((Meow) intent.getSerializableExtra("meow")).id);
        Screens.waitUntil(() -> Screens.backend().all("stats").size() > stats);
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
        assertEquals(802, intent.getIntExtra("meow_id", -1));
        assertEquals(3, intent.getIntExtra("meow_type", -1));

        // One it sends to the system browser: a chooser for the link.
        link.rec_url = "https://apps.example.net/download";
        MONORouter.startWebViewDispatchByMeow(card, link);
        intent = started(card);
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals("https://apps.example.net/download",
                ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());

        // One it rejects: a dialog offering to copy the link, and no screen.
        link.rec_url = "https://blocked.example.com/x";
        MONORouter.startWebViewDispatchByMeow(card, link);
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        List<String> dialog = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.contains("无法打开此链接"));
        assertTrue(dialog.toString(), dialog.contains("https://blocked.example.com/x"));
        assertNull(shadowOf(card).getNextStartedActivity());

        // A campaign meow opens its campaign.
        Meow campaignMeow = Reader.meow("g", 801);
        campaignMeow.meow_type = 6;
        campaignMeow.ref_campaign = new Campaign();
        campaignMeow.ref_campaign.id = 5;
        MONORouter.startWebViewDispatchByMeow(card, campaignMeow);
        assertEquals(CampaignContentActivity.class.getName(), started(card).getComponent().getClassName());
    }
}
