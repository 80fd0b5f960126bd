package com.belvono.mono.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.comment.Reader;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/** A meow's page in the web view, with its group bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ArticleActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    static ShadowWebView web(Activity activity, int id) {
        return shadowOf((android.webkit.WebView) ((WebView) activity.findViewById(id)).getView());
    }

    @Test
    public void loadsTheMeowPageWithItsGroup() {
        Reader.signIn();
        Meow meow = Reader.meow("g", 801);
        int mark = Reader.mark();
        Activity article = Reader.open(from -> MONORouter.startWebViewDispatchByMeow(from, meow));
        assertTrue(article instanceof ArticleActivity);
        Reader.waitForRequest(mark, "group/1/check_join");
        Screens.waitUntil(() -> true);

        assertEquals(Screens.backend().root() + "/g/meow/801/", web(article, R.id.web_view).getLastLoadedUrl());
        List<String> screen = Screens.texts(article.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("今日读物"));
        // Alice is a member of the group, so the bar offers no join button.
        assertEquals(View.GONE, article.findViewById(R.id.join_group).getVisibility());
    }

    @Test
    public void loadsByIdRoutesAppLinksAndOffersToJoin() {
        Reader.signIn();
        // Read history opens a meow by source and id: it is fetched first, then its page loads.
        Activity article = Reader.open(from -> MONORouter.startWebViewActivityForMeowID(from, "g", "801"));
        Screens.waitUntil(() -> (Screens.backend().root() + "/g/meow/801/").equals(web(article, R.id.web_view).getLastLoadedUrl()));
        assertTrue(Screens.texts(article.getWindow().getDecorView()).contains("今日读物"));

        // An app link inside the page opens the app's own screen instead of loading.
        boolean handled = web(article, R.id.web_view).getWebViewClient()
                .shouldOverrideUrlLoading(null, "https://belvono.com/collection/821");
        assertTrue(handled);
        assertEquals(CollectionContentActivity.class.getName(),
                shadowOf(article).getNextStartedActivity().getComponent().getClassName());

        // A meow of a group the reader has not joined offers the join button.
        Activity other = Reader.open(from -> MONORouter.startWebViewActivityForMeowID(from, "g", "803"));
        // The meow's answer loads the page and sets the bar: the button was shown before it came.
        Screens.waitUntil(() -> (Screens.backend().root() + "/g/meow/803/").equals(web(other, R.id.web_view).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, other.findViewById(R.id.join_group).getVisibility());
    }
}
