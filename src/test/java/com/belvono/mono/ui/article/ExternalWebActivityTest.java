package com.belvono.mono.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.comment.Reader;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.group.GroupContentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** An outside web address, as a group's home-page link opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ExternalWebActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void opensThePageRoutesAppLinksAndHandsItToTheBrowser() {
        Reader.signIn();
        int mark = Reader.mark();
        Activity web = Reader.open(from -> MONORouter.startExternalWebView(from, "https://www.example.org/"));
        assertTrue(web instanceof ExternalWebActivity);
        // The link was checked with the backend before the page opened.
        assertTrue(Screens.backend().requests().subList(mark, Reader.mark()).stream().anyMatch(r -> r.contains("url_domain_check")));
        assertEquals("https://www.example.org/", ArticleActivityTest.web(web, R.id.web_view).getLastLoadedUrl());

        // A link to one of the app's own groups opens the group screen instead.
        assertTrue(ArticleActivityTest.web(web, R.id.web_view).getWebViewClient()
                .shouldOverrideUrlLoading(null, "https://belvono.com/group/1"));
        Intent[] group = new Intent[1];
        Screens.waitUntil(() -> (group[0] = shadowOf(web).getNextStartedActivity()) != null);
        assertEquals(GroupContentActivity.class.getName(), group[0].getComponent().getClassName());

        // "More", then "open in the browser", hands the page to the system browser.
        web.findViewById(R.id.btn_more).performClick();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(more).clickOnItem(1);
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://www.example.org/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());
    }
}
