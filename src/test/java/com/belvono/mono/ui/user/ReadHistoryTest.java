/*
 * Opens an article from a meow, backs out of it, and checks that the settings' reading history
 * lists it. The first test reopens the article from the history and checks the loaded page
 * address. The second clears the cache from the settings and checks that the history is then
 * empty. The list helper is shared by both tests.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.app.SettingActivity;
import com.belvono.mono.ui.article.ArticleActivity;
import com.belvono.mono.ui.comment.Reader;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.user.activity.ReadHistoryActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The articles I read are listed in the settings' reading history, and reopen from there. */
@RunWith(RobolectricTestRunner.class)
public class ReadHistoryTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Finds the history list by its id.
     */
    static ListView list(Activity history) {
        return history.findViewById(R.id.mList);
    }

    @Test
    public void listsWhatIReadAndReopensIt() {
        Reader.signIn();
        Activity article = Reader.open(from -> MONORouter.startWebViewDispatchByMeow(from, Reader.meow("g", 801)));
        Screens.waitUntil(() -> true);
        // The article is left with back before the settings are opened.
        article.onBackPressed();

        Activity settings = Reader.open(SettingActivity::launchSettingActivity);
        settings.findViewById(R.id.read_history).performClick();
        Activity history = Screens.next(settings);
        assertTrue(history instanceof ReadHistoryActivity);
        List<String> screen = Screens.texts(history.getWindow().getDecorView());
        // The title of the history screen and the article's title must both appear.
        assertTrue(screen.toString(), screen.contains("阅读历史") && screen.contains("慢读：城市的声音"));

        ListView list = list(history);
        // Clicking the first row reopens the article in ArticleActivity.
        list.getChildAt(0).performClick();
        Activity reopened = Screens.next(history);
        assertTrue(reopened instanceof ArticleActivity);
        WebView web = reopened.findViewById(R.id.web_view);
        // The page loads once the meow's info has come back.
        Screens.waitUntil(() -> shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl() != null);
        // The address is built from the backend root and the kind and id passed to Reader.meow,
        // "g" and 801.
        assertEquals(Screens.backend().root() + "/g/meow/801/", shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
    }

    /** Clearing the cache in the settings empties the history too. */
    @Test
    public void clearingTheCacheEmptiesIt() {
        Reader.signIn();
        Activity article = Reader.open(from -> MONORouter.startWebViewDispatchByMeow(from, Reader.meow("g", 801)));
        Screens.waitUntil(() -> true);
        article.onBackPressed();

        Activity settings = Reader.open(SettingActivity::launchSettingActivity);
        settings.findViewById(R.id.broom).performClick();
        // The tip confirms the clear before the history is opened.
        Screens.waitUntil(() -> "缓存已清除".equals(Me.tip()));
        settings.findViewById(R.id.read_history).performClick();
        Activity history = Screens.next(settings);
        // The history opens with no items after the clear.
        assertEquals(0, list(history).getAdapter().getCount());
    }
}
