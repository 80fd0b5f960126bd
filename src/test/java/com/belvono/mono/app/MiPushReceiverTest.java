/*
 * Sends push messages as broadcasts to the app's own package and checks which activity intent the
 * receiver starts for each payload's t (type) and v (value) fields. A tapped message is one marked
 * notified. The started intent is read from the application shadow's queue. Payloads cover an
 * article, a collection and a notice, then group pushes, a missing value, an unknown type, a
 * missing type, empty content and a pass-through message.
 */
package com.belvono.mono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.article.ArticleActivity;
import com.belvono.mono.ui.comment.Reader;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.UserNoticeActivity;
import com.tencent.smtt.sdk.WebView;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The user taps a push notification; the push service hands the message to the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class MiPushReceiverTest {

    /**
     * Starts the shared backend before any test, so the article screen loads from it.
     */
    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** Broadcasts the message as the push service does: tapped (shown as a notification) or passed through. */
    static void deliver(String action, String content, int notifyId, boolean notified) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        message.setNotifyId(notifyId);
        message.setNotified(notified);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("key_message", message));
        // With a condition that already holds, waitUntil only idles the main looper once, which
        // delivers the broadcast and runs whatever the receiver posted before the caller looks for
        // a started activity.
        Screens.waitUntil(() -> true);
    }

    private static Intent tapped(String content) {
        deliver("com.xiaomi.mipush.RECEIVE_MESSAGE", content, 1, true);
        // Null when the receiver started nothing; reading takes the intent off the queue, so each
        // call sees only what the latest delivery started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tappingAMeowPushOpensItsArticle() {
        Reader.signIn();
        Intent intent = tapped("{\"t\":\"meow\",\"v\":\"g/801\"}");
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("back_to_main", false));

        Activity article = Screens.show(intent);
        WebView web = article.findViewById(R.id.web_view);
        // The app's web view wraps a platform WebView, which is the one inspected; the value g/801
        // must lead to the backend root plus /g/meow/801/.
        Screens.waitUntil(() -> (Screens.backend().root() + "/g/meow/801/").equals(
                shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl()));
        assertTrue(Screens.texts(article.getWindow().getDecorView()).contains("今日读物"));
    }

    @Test
    public void eachKindOfPushOpensItsOwnScreen() {
        Reader.signIn();
        Intent collection = tapped("{\"t\":\"collection\",\"v\":\"821\"}");
        assertEquals(CollectionContentActivity.class.getName(), collection.getComponent().getClassName());
        // The value 821 arrives as an int extra; -1 would mean it is missing.
        assertEquals(821, collection.getIntExtra(CollectionContentActivity.COLLECTION_ID, -1));
        assertTrue(collection.getBooleanExtra("back_to_main", false));

        // A notice opens the main screen on the me tab, which opens the notices.
        Intent notice = tapped("{\"t\":\"notice\",\"v\":\"\"}");
        assertEquals(FadeTabMonoActivity.class.getName(), notice.getComponent().getClassName());
        Activity main = Screens.show(notice);
        // Setting up the main screen from the notice intent makes it start the notices screen at
        // once.
        assertEquals(UserNoticeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A group push of a collection, a meow without its value and an unknown type: the main screen alone.
        for (String push : new String[]{"{\"t\":\"collection\",\"v\":\"821\",\"push_action_id\":1}",
                "{\"t\":\"meow\",\"v\":\"\"}", "{\"t\":\"tea\",\"v\":\"3\"}"}) {
            Intent plain = tapped(push);
            // The payload is passed as the assertion message so a failure names which of the three
            // pushes went wrong.
            assertEquals(push, FadeTabMonoActivity.class.getName(), plain.getComponent().getClassName());
            assertNull(push, plain.getStringExtra("group_push"));
            assertFalse(push, plain.getBooleanExtra("is_notice", false));
        }

        // No type, no content, or a message passed through without a notification: nothing opens.
        assertNull(tapped("{\"v\":\"g/801\"}"));
        assertNull(tapped(""));
        // Same payload that opened an article when tapped, now with notified false: a pass-through
        // message starts nothing.
        deliver("com.xiaomi.mipush.RECEIVE_MESSAGE", "{\"t\":\"meow\",\"v\":\"g/801\"}", 1, false);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
