package com.belvono.mono.ui.tabMono.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** What the explore and search tests share: a signed-in user, the explore tab, finding and tapping rows. */
public final class ExploreScreens {
    private ExploreScreens() {
    }

    /**
     * Alice signed in, with the settings the launch loads (app_default with the rankings and
     * categories, the domain categories), as SplashScreenActivity loads them.
     */
    public static void signIn() {
        Screens.phone();
        User alice = new User();
        alice.user_id = "1001";
        alice.access_token = "alice-token-0001";
        AppUserContext.sharedContext().saveUser(alice);
        ApiClient.resetApiClient();
        AppUserContext.sharedContext().loadAppDefaultJsonWhenAppLaunching();
        Screens.waitUntil(() -> AppUserContext.sharedContext().categoryInfo() != null
                && AppUserContext.sharedContext().appDefault().rank_list != null);
    }

    /** The main screen as the launch opens it, with its explore tab (tab 1) chosen. */
    public static Activity chooseExploreTab() {
        Activity main = Screens.show(new Intent(RuntimeEnvironment.getApplication(), FadeTabMonoActivity.class));
        ViewGroup indicator = main.findViewById(R.id.indicator);
        indicator.getChildAt(1).performClick();
        return main;
    }

    /** The main screen with its explore tab (tab 1) chosen and its first modules shown. */
    public static Activity openExploreTab() {
        Activity main = chooseExploreTab();
        RecyclerView list = main.findViewById(R.id.explore_recyclerview);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return main;
    }

    /**
     * The screen an app launcher opens: the launcher is called from a plain activity, and the
     * intent it builds is shown as the system would show it.
     */
    public static Activity launch(Consumer<Activity> launcher) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.accept(caller);
        return Screens.show(shadowOf(caller).getNextStartedActivity());
    }

    /** The intent the activity started last, e.g. after a tap. */
    public static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing was started");
        }
        return intent;
    }

    /** Requests served from the given index on, e.g. since a test began. */
    public static List<String> requestsSince(int from) {
        List<String> all = Screens.backend().requests();
        return all.subList(Math.min(from, all.size()), all.size());
    }

    /** The texts of the list's items in order, scrolling down through all of them as a user does. */
    public static List<String> scrollThrough(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.addAll(Screens.texts(scrollTo(list, i)));
        }
        return texts;
    }

    /** The list's item showing the text, scrolled into view. */
    public static View itemShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = scrollTo(list, i);
            if (Screens.texts(item).contains(text)) {
                return item;
            }
        }
        throw new AssertionError("no item shows " + text + " in " + scrollThrough(list));
    }

    /** The texts of the list's rows in order, scrolling down through all of them as a user does. */
    public static List<String> scrollThrough(AbsListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.addAll(Screens.texts(scrollTo(list, i)));
        }
        return texts;
    }

    /** The list's row showing the text, scrolled into view. */
    public static View itemShowing(AbsListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = scrollTo(list, i);
            if (Screens.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + scrollThrough(list));
    }

    private static View scrollTo(AbsListView list, int position) {
        list.setSelection(position);
        Screens.waitUntil(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        View[] item = new View[1];
        Screens.waitUntil(() -> (item[0] = list.getLayoutManager().findViewByPosition(position)) != null);
        return item[0];
    }

    /** The view a user taps to reach the text under root: the nearest tappable view around it. */
    public static View row(View root, String text) {
        View at = find(root, text);
        if (at == null) {
            throw new AssertionError("no row shows " + text + " in " + Screens.texts(root));
        }
        while (!at.isClickable() && at.getParent() instanceof View && at != root) {
            at = (View) at.getParent();
        }
        return at;
    }

    /** The innermost shown view whose texts hold the text. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !Screens.texts(view).contains(text)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View inner = find(group.getChildAt(i), text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return view;
    }

    /** A finger tap on the item showing the text in the innermost list around it. */
    public static void tapItem(View root, String text) {
        View item = find(root, text);
        if (item == null) {
            throw new AssertionError("no item shows " + text + " in " + Screens.texts(root));
        }
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        tapItem((RecyclerView) item.getParent(), item);
    }

    /** A finger tap on the item of a list that hears taps through an item touch listener. */
    public static void tapItem(RecyclerView list, View item) {
        int x = (item.getLeft() + item.getRight()) / 2;
        int y = (item.getTop() + item.getBottom()) / 2;
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent release = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(press);
        list.dispatchTouchEvent(release);
        press.recycle();
        release.recycle();
    }

    /** The phone loses (false) or gets back (true) its network. */
    public static void online(boolean online) {
        if (online) {
            Screens.phone();
        } else {
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
    }

    /** The text of the last toast shown (the app's toasts carry their text in a view of their own). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        List<String> texts = toast.getView() == null ? new ArrayList<>() : Screens.texts(toast.getView());
        return texts.isEmpty() ? ShadowToast.getTextOfLatestToast() : texts.get(0);
    }
}
