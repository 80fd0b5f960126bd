package com.belvono.mono.ui.tabMono.fragment.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.adapter.RecyclerListAdapter;
import com.belvono.mono.ui.tabMono.fragment.FeedTabFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** What the feed tab tests share: a signed-in user, the main screen, its feed pages and their texts. */
final class FeedTab {
    private FeedTab() {
    }

    /** Signs a seed user in the way the app keeps a user, so the API calls carry their token. */
    static void signIn(String userId, String token) {
        User user = new User();
        user.user_id = userId;
        user.access_token = token;
        user.is_anonymous = false;
        AppUserContext.sharedContext().saveUser(user);
        ApiClient.resetApiClient();
    }

    /** The main screen as the splash screen opens it; tab 0, the feed tab, shows the tea page. */
    static ActivityController<FadeTabMonoActivity> mainScreen(Intent intent) {
        return Robolectric.buildActivity(FadeTabMonoActivity.class, intent).setup();
    }

    static ActivityController<FadeTabMonoActivity> mainScreen() {
        return mainScreen(new Intent(RuntimeEnvironment.getApplication(), FadeTabMonoActivity.class));
    }

    static FeedTabFragment feedTab(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeedTabFragment) {
                return (FeedTabFragment) fragment;
            }
        }
        throw new AssertionError("no feed tab on " + activity);
    }

    /** Taps the page title in the feed tab's strip (早午茶, 关注, 推荐, 视频, 音乐, 画册). */
    static void openPage(FragmentActivity activity, String title) {
        View strip = activity.findViewById(R.id.feed_tabs);
        View tab = withText(strip, title);
        if (tab == null) {
            throw new AssertionError("no page " + title + " in " + Screens.texts(strip));
        }
        tab.performClick();
        Screens.waitUntil(() -> true);
    }

    /** The view of the feed page with that id, inside the page fragment of that class. */
    static <T extends View> T pageView(FragmentActivity activity, Class<? extends Fragment> page, int id) {
        for (Fragment fragment : feedTab(activity).getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                T view = fragment.getView().findViewById(id);
                if (view != null) {
                    return view;
                }
            }
        }
        throw new AssertionError("no view " + id + " in " + page.getSimpleName());
    }

    /** The position of the entity of that meow in a feed list, -1 if it holds none. */
    static int positionOfMeow(RecyclerView list, int meowId) {
        RecyclerListAdapter adapter = (RecyclerListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Entity && ((Entity) item).isMeow() && ((Entity) item).meow.id == meowId) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls the feed list to the card of that meow. */
    static void scrollToMeow(RecyclerView list, int meowId) {
        int position = positionOfMeow(list, meowId);
        if (position < 0) {
            throw new AssertionError("meow " + meowId + " not in the list");
        }
        list.scrollToPosition(position);
        idle(300);
    }

    /** The first shown view whose text is the given text. */
    static View withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the view shows the text somewhere inside it. */
    static void waitForText(View root, String text) {
        try {
            Screens.waitUntil(() -> Screens.texts(root).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" never shown; shown: " + Screens.texts(root));
        }
    }

    /** Waits until the text view says the text, shown or not (tips fade out after a while). */
    static void waitForSaying(TextView view, String text) {
        try {
            Screens.waitUntil(() -> text.contentEquals(view.getText()));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" never said; says: " + view.getText());
        }
    }

    /** Lets the main looper's clock run for the given time (animations, delayed posts). */
    static void idle(long millis) {
        for (long time = 0; time < millis; time += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** How many requests the backend has served so far; {@link #requests(int, String)} counts from there. */
    static int mark() {
        return Screens.backend().requests().size();
    }

    /** The requests served since the mark that contain the text. */
    static long requests(int mark, String part) {
        List<String> requests = Screens.backend().requests();
        return requests.subList(mark, requests.size()).stream().filter(r -> r.contains(part)).count();
    }

    /** The activity the given one (or the application) started last, created and shown. */
    static Activity started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started");
        }
        return Screens.show(intent);
    }

    /** The requests served since the mark that are exactly "METHOD /path?query". */
    static long exactRequests(int mark, String request) {
        List<String> requests = Screens.backend().requests();
        return requests.subList(mark, requests.size()).stream().filter(request::equals).count();
    }

    /** The text of the last toast shown (the app's toasts carry their text in a view of their own). */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        List<String> texts = Screens.texts(toast.getView());
        return texts.isEmpty() ? null : texts.get(0);
    }

    static List<String> texts(View view) {
        return Screens.texts(view);
    }
}
