package com.belvono.mono.ui.tabMono.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.article.ArticleActivity;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.comment.Reader;
import com.belvono.mono.ui.meow.VideoMeow;
import com.belvono.mono.ui.tabMono.activity.FullScreenVideoActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * A video card plays inline in the shared player, moves to the small window while another
 * screen is in front and back when the card's screen returns, goes full screen and is faved from
 * there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PIPVideoViewTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.waitUntil(() -> true);
    }

    /** The player's controls, tapping the video to bring them up when they have faded out. */
    private static View controls(PIPVideoView player, View video) {
        if (player.findViewById(R.id.btn_full_screen) == null) {
            tap(video);
        }
        return player;
    }

    @Test
    public void playsInlineInTheSmallWindowThenFullScreenAndFaves() throws Exception {
        Reader.signIn();
        Meow meow = Reader.meow("g", 803);
        String video = Screens.backend().root() + "/static/rain.mp4";
        // The phone's decoder knows the file: ten minutes of video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video)),
                new ShadowMediaPlayer.MediaInfo(600000, 0));

        // The app makes its one shared player on first use; earlier tests in this process made one
        // for screens that are gone, so this run starts as a fresh app would.
        ReflectionHelpers.setStaticField(PIPVideoView.class, "mPipVideoView", null);

        // A screen of the app (a BaseActivity) shows the video card as its feeds do.
        ActivityController<BaseActivity> feedScreen = Robolectric.buildActivity(BaseActivity.class).setup();
        Activity feed = feedScreen.get();
        VideoMeow card = new VideoMeow(feed);
        card.inflateView(Meow.VIEW_BAR_TYPE_FEED);
        card.configureMeow(meow, Meow.VIEW_BAR_TYPE_FEED);
        feed.setContentView(card);
        Screens.waitUntil(() -> true);

        tap(card.findViewById(R.id.video_image));
        PIPVideoView player = PIPVideoView.getInstance();
        ViewGroup frame = card.findViewById(R.id.up_half_frame);
        assertSame(frame, player.getParent());
        // The player asks the meow's video page where the file is.
        WebView page = ReflectionHelpers.getField(player, "mFakeVideoWebView");
        assertEquals(Screens.backend().root() + "/g/meow/803/get_video/",
                shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl());

        // The page answers through the bridge the app put into it, as its script does.
        Object bridge = shadowOf((android.webkit.WebView) page.getView()).getJavascriptInterface("_WebViewJavascriptBridge");
        Method fromJs = bridge.getClass().getMethod("_handleMessageFromJs", String.class);
        fromJs.setAccessible(true);
        fromJs.invoke(bridge, "{\"handlerName\":\"playVideo\",\"data\":{\"video_url\":\"" + video + "\"}}");
        ViewGroup videoView = player.findViewById(R.id.video_view);
        // The display hands the player its surface.
        SurfaceView surface = (SurfaceView) videoView.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Screens.waitUntil(() -> videoView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, player.findViewById(R.id.progress_layout).getVisibility());

        // The meow's page opens over the feed: the video goes on in the small window (drawing over
        // other apps is allowed), and comes back to the card when the feed is in front again.
        ShadowSettings.setCanDrawOverlays(true);
        card.findViewById(R.id.video_info).performClick();
        feedScreen.pause();
        Activity meowPage = Screens.next(feed);
        assertTrue(meowPage instanceof ArticleActivity);
        assertEquals(R.id.float_layout, ((View) player.getParent()).getId());
        meowPage.onBackPressed();
        Screens.waitUntil(meowPage::isFinishing);
        feedScreen.resume();
        assertSame(frame, player.getParent());

        // Tapping the video shows its controls; their full-screen button moves the player into its own screen.
        controls(player, videoView).findViewById(R.id.btn_full_screen).performClick();
        Activity fullScreen = Screens.next(feed);
        assertTrue(fullScreen instanceof FullScreenVideoActivity);
        assertSame(fullScreen, ((View) player.getParent()).getContext());

        // Faving from the full-screen controls is stored for the reader.
        controls(player, videoView).findViewById(R.id.btn_fav).performClick();
        Reader.waitForTip("收藏成功");
        assertEquals(1, Screens.backend().all("favs").stream().filter(f -> f.get("object_id").getAsInt() == 803
                && f.get("object_type").getAsInt() == 3 && "1001".equals(f.get("user_id").getAsString())).count());

        // Back leaves full screen and returns the player to the card.
        fullScreen.onBackPressed();
        Screens.waitUntil(fullScreen::isFinishing);
        assertSame(frame, player.getParent());
    }
}
