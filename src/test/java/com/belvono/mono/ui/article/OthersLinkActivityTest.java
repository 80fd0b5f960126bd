package com.belvono.mono.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.comment.Reader;
import com.belvono.mono.ui.common.MONORouter;
import com.tencent.smtt.sdk.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** A shared outside link, with its read-mode tab and the original page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OthersLinkActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void readsTheLinkInReadModeAndAsTheOriginalPage() {
        Reader.signIn();
        Meow link = Reader.meow("g", 802);
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        MONORouter.startWebViewDispatchByMeow(card, link);
        Intent[] next = new Intent[1];
        Screens.waitUntil(() -> (next[0] = shadowOf(card).getNextStartedActivity()) != null);
        // On a phone the screen is laid out before the meow arrives over the network: the backend
        // replacement is held until the first frame has been drawn.
        Activity screen;
        synchronized (Screens.backend().store()) {
            screen = Screens.show(next[0]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(screen instanceof OthersLinkActivity);
        ViewPager pager = screen.findViewById(R.id.link_view_pager);
        String page = Screens.backend().root() + "/g/meow/802/";
        // The meow asks for read mode first: the read-mode tab shows the page the backend renders for it.
        Screens.waitUntil(() -> page.equals(tabPage(screen, pager, 0)));
        assertEquals(0, pager.getCurrentItem());
        List<String> texts = Screens.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("今日读物"));
        assertTrue(texts.toString(), texts.contains("推荐链接"));

        // When the read-mode page fails, its reload button shows and loads the page again.
        WebView readModeTab = tabWebView(screen, pager, 0);
        android.webkit.WebView readMode = (android.webkit.WebView) readModeTab.getView();
        readMode.loadUrl("about:blank");
        Shadows.shadowOf(readMode).getWebViewClient().onReceivedError(readMode, -2, "offline", page);
        View reload = ((View) readModeTab.getParent().getParent()).findViewWithTag("mono_reloading_button");
        assertEquals(View.VISIBLE, reload.getVisibility());
        reload.performClick();
        assertEquals(page, tabPage(screen, pager, 0));

        // Swiping to the other tab shows the original page at its own address.
        pager.setCurrentItem(1, false);
        Screens.waitUntil(() -> "https://www.example.org/article/slow-reading".equals(tabPage(screen, pager, 1)));
    }

    /** The address the web view of the pager's tab last loaded. */
    private static String tabPage(Activity screen, ViewPager pager, int tab) {
        WebView web = tabWebView(screen, pager, tab);
        return web == null ? null : Shadows.shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
    }

    /** The web view of the pager's tab, or null before the tab has its view. */
    private static WebView tabWebView(Activity screen, ViewPager pager, int tab) {
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        return fragment.getView().findViewById(R.id.other_web_view);
    }
}
