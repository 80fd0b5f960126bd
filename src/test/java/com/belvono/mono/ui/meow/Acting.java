package com.belvono.mono.ui.meow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.tabMono.activity.MeowListActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * What the tests of acting on content share (seed-actions.json): a signed-in user of the craft
 * group 1201, its discussion list, the card of a meow in it, taps, menus, tips and the store.
 */
public final class Acting {
    /** 木子, admin of the craft group. */
    public static final String MUZI = "1202";
    /** 石头, a member of the craft group. */
    public static final String SHITOU = "1203";

    private Acting() {
    }

    /**
     * Signs in as a user of the seed, stored the way the app stores the user it gets at login, with
     * the app's defaults loaded as every launch loads them.
     */
    public static User signIn(String userId) {
        Screens.backend();
        Screens.phone();
        User user = new Gson().fromJson(stored("users", u -> is(u, "user_id", userId)).get(0), User.class);
        user.access_token = stored("tokens", t -> is(t, "user_id", userId)).get(0).get("access_token").getAsString();
        AppUserContext.sharedContext().saveUser(user);
        ApiClient.resetApiClient();
        AppUserContext.sharedContext().loadAppDefaultJsonWhenAppLaunching();
        Screens.waitUntil(() -> AppUserContext.sharedContext().appDefault() != null);
        return user;
    }

    /** Runs the app's launcher from a screen the user is on, and shows the screen it starts. */
    public static Activity open(Consumer<Activity> launcher) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.accept(from);
        return Screens.next(from);
    }

    /** The craft group's discussions, as its "discuss" link opens them, once the first page is shown. */
    public static Activity discussions() {
        int mark = mark();
        Activity list = open(from -> MeowListActivity.launchMeowListActivity(from, 1201, "手作时间"));
        waitForRequest(mark, "/group/1201/content/kind/2/");
        Screens.waitUntil(() -> ((RecyclerView) list.findViewById(R.id.group_content_list)).getChildCount() > 0);
        return list;
    }

    /** The card of the list that shows the text, scrolled to as a user scrolls. */
    public static View card(Activity activity, String text) {
        View card = find(activity, text);
        if (card == null) {
            throw new AssertionError("no card shows " + text);
        }
        return card;
    }

    /** Whether a card of the list shows the text. */
    public static boolean shows(Activity activity, String text) {
        return find(activity, text) != null;
    }

    private static View find(Activity activity, String text) {
        return find((RecyclerView) activity.findViewById(R.id.group_content_list), text);
    }

    /** The card of a list that shows the text, scrolled to as a user scrolls, or null. */
    public static View find(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            Screens.waitUntil(() -> true);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screens.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** The text of the first card of the list. */
    public static String firstCard(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.group_content_list);
        list.scrollToPosition(0);
        Screens.waitUntil(() -> true);
        return ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.meow_text)).getText().toString();
    }

    /** A finger's tap on the view, a moment after the last one: down, then up at its middle. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        MotionEvent up = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last (a menu or a confirmation), with its entries laid out. */
    public static Dialog dialog() {
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The entries of the menu dialog a user can see. */
    public static List<String> entries(Dialog menu) {
        return Screens.texts(menu.getWindow().getDecorView());
    }

    public static int mark() {
        return Screens.backend().requests().size();
    }

    /** Waits until the backend replacement is asked, after the mark, for a request containing the text. */
    public static void waitForRequest(int mark, String text) {
        Screens.waitUntil(() -> asked(mark).stream().anyMatch(r -> r.contains(text)));
    }

    /** The requests served since the mark. */
    public static List<String> asked(int mark) {
        List<String> requests = Screens.backend().requests();
        return requests.subList(mark, requests.size());
    }

    /** The text of the latest tip (toast) the app showed, or "". */
    public static String tip() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        return toast.getView() == null ? String.valueOf(ShadowToast.getTextOfLatestToast()) : String.join(" ", Screens.texts(toast.getView()));
    }

    /** Waits for the app to show this tip; clearTips() first when the same tip may still be up. */
    public static void waitForTip(String text) {
        Screens.waitUntil(() -> tip().equals(text));
    }

    /** Forgets the tips shown so far. */
    public static void clearTips() {
        ShadowToast.reset();
    }

    /** What a collection of the backend replacement holds now, filtered. */
    public static List<JsonObject> stored(String collection, Predicate<JsonObject> test) {
        return Screens.backend().all(collection).stream().filter(test).collect(Collectors.toList());
    }

    /** Whether the field holds the value, compared as text. */
    public static boolean is(JsonObject object, String field, Object value) {
        return object.has(field) && !object.get(field).isJsonNull() && String.valueOf(value).equals(object.get(field).getAsString());
    }
}
