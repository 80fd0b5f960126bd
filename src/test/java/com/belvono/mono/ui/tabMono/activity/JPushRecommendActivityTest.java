/*
 * Drives the in-app push card end to end. mainScreen puts FadeTabMonoActivity in front in two
 * ways: the Robolectric lifecycle and the shadow task list. arrives then posts a notification and
 * broadcasts a push-SDK message to the app's own receiver. It returns whatever activity the
 * receiver started, or null when it started none. The tests show that card, press its buttons, and
 * check the activity it starts, whether the notification is still posted, and the stats records
 * the backend gained. All of this shares one application, its notification manager and the backend
 * that Screens.backend() returns.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.app.Foreground;
import com.belvono.mono.ui.article.ArticleActivity;
import com.belvono.mono.ui.comment.Reader;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** A push that arrives while the user is on the main screen shows as a card inside the app. */
@RunWith(RobolectricTestRunner.class)
public class JPushRecommendActivityTest {
    /**
     * The same id is used for the posted notification and for the message's notify id, so
     * notificationShown reports whether handling the message removed the notification that arrives
     * posted.
     */
    private static final int NOTIFY_ID = 7;

    @BeforeClass
    public static void backend() {
        // Runs once before any test; each test later reaches the same backend through this call to
        // read its records.
        Screens.backend();
    }

    /** The main screen in front, as the phone's task list and the app's lifecycle report it. */
    private static ActivityController<FadeTabMonoActivity> mainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its lifecycle reports it
        // in front.
        ActivityController<FadeTabMonoActivity> main = Robolectric.buildActivity(FadeTabMonoActivity.class,
                new Intent(app, FadeTabMonoActivity.class)).setup();
        // The running task list is replaced by a single task whose top activity is the main
        // screen, so a top-activity lookup through ActivityManager also names it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, FadeTabMonoActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The controller is returned so a test can later pause and stop the main screen to send
        // the app to the background.
        return main;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The push service shows the notification, then tells the app's receiver that it arrived. */
    private static Intent arrives(String content) {
        Application app = RuntimeEnvironment.getApplication();
        // Notification.Builder with a channel id needs API 26 or higher, and a small icon is
        // required for the notification to be valid.
        notifications().notify(NOTIFY_ID, new Notification.Builder(app, "push").setSmallIcon(R.drawable.ic_launcher).build());
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        message.setNotifyId(NOTIFY_ID);
        // Marks the message as one the push service already showed as a notification, matching the
        // notification posted just above.
        message.setNotified(true);
        // setPackage makes the broadcast explicit to this app, and the message travels in the
        // extra under the key "key_message".
        app.sendBroadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").setPackage(app.getPackageName())
                .putExtra("key_message", message));
        // The condition is already true, so this call only gives the broadcast's work the run that
        // Screens.waitUntil performs before checking.
        Screens.waitUntil(() -> true);
        // getNextStartedActivity removes the intent it returns, so each push's started activity
        // can be read only once; null means no card was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean notificationShown() {
        return shadowOf(notifications()).getNotification(NOTIFY_ID) != null;
    }

    /**
     * A meow push whose value is "g/801" starts the card and cancels the notification. The read
     * button then opens the article at root + "/g/meow/801/": the part before the slash becomes
     * the first path segment, followed by "meow" and the id.
     */
    @Test
    public void aMeowPushShowsItsCardAndReadOpensIt() {
        Reader.signIn();
        mainScreen();
        Intent intent = arrives("{\"t\":\"meow\",\"v\":\"g/801\"}");
        assertEquals(JPushRecommendActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(notificationShown());

        Activity card = Screens.show(intent);
        Screens.waitUntil(() -> Screens.texts(card.getWindow().getDecorView()).contains("慢读：城市的声音"));
        assertTrue(Screens.texts(card.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("阅读", "稍后再看")));
        // The stats count is taken before the click so the wait below looks only at the records
        // appended after it, through subList(stats, size).
        int stats = Screens.backend().all("stats").size();
        card.findViewById(R.id.btn_read).performClick();
        // The card is finishing as soon as read is clicked, before the article is checked.
        assertTrue(card.isFinishing());
        Intent article = shadowOf(card).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(Screens.backend().root() + "/g/meow/801/", article.getStringExtra("URL"));
        Screens.waitUntil(() -> Screens.backend().all("stats").subList(stats, Screens.backend().all("stats").size()).stream()
                .anyMatch(s -> s.toString().contains("detail_view") && s.toString().contains("801")));
    }

    @Test
    public void collectionsLaterAndPushesTheCardDoesNotTake() {
        Reader.signIn();
        ActivityController<FadeTabMonoActivity> main = mainScreen();

        // A collection: its title, and read opens it.
        Activity card = Screens.show(arrives("{\"t\":\"collection\",\"v\":\"821\"}"));
        // The card's title arrives after it opens, so the test waits for it before pressing read.
        Screens.waitUntil(() -> Screens.texts(card.getWindow().getDecorView()).contains("周末慢读"));
        card.findViewById(R.id.btn_read).performClick();
        Intent collection = shadowOf(card).getNextStartedActivity();
        assertEquals(CollectionContentActivity.class.getName(), collection.getComponent().getClassName());
        // The default of -1 makes a missing collection id fail the comparison with 821.
        assertEquals(821, collection.getIntExtra(CollectionContentActivity.COLLECTION_ID, -1));

        // Later closes the card and opens nothing.
        Activity later = Screens.show(arrives("{\"t\":\"meow\",\"v\":\"g/801\"}"));
        // The intent of the earlier card was already taken from its own shadow, so the null below
        // concerns only this card.
        later.findViewById(R.id.btn_later).performClick();
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());

        // A collection the backend does not hold: the card says it could not load.
        Activity missing = Screens.show(arrives("{\"t\":\"collection\",\"v\":\"9999\"}"));
        // The card for collection 9999 stays open and shows the load-failure tip instead of
        // closing.
        Reader.waitForTip("加载失败");
        assertTrue(!missing.isFinishing());

        // A meow value without its source letter: the card closes at once.
        assertTrue(Screens.show(arrives("{\"t\":\"meow\",\"v\":\"801\"}")).isFinishing());

        // A group push or a notice: no card, and the notification stays.
        assertNull(arrives("{\"t\":\"meow\",\"v\":\"g/801\",\"push_action_id\":1}"));
        // The push with a push_action_id gets no card, and its notification is left posted.
        assertTrue(notificationShown());
        // A "notice" type push is also not turned into a card.
        assertNull(arrives("{\"t\":\"notice\",\"v\":\"g/801\"}"));

        // The app gone to the background: the notification alone.
        main.pause().stop();
        // The wait lasts until the Foreground tracker also reports the app in the background after
        // the pause and stop.
        Screens.waitUntil(() -> !Foreground.get().isForeground());
        assertNull(arrives("{\"t\":\"meow\",\"v\":\"g/801\"}"));
        // In the background, the push leaves the notification posted and starts no card.
        assertNotNull(shadowOf(notifications()).getNotification(NOTIFY_ID));
    }
}
