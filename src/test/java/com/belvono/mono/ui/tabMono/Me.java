package com.belvono.mono.ui.tabMono;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.fragment.UserTabFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** What the me-tab and profile tests share: a signed-in user, the me tab, requests, tips and the store. */
public final class Me {
    private Me() {
    }

    /** Signs in as a user of the seed, stored the way the app stores the user it gets at login. */
    public static User signIn(String userId, String token) {
        Screens.backend();
        Screens.phone();
        User user = new Gson().fromJson(stored("users", u -> userId.equals(u.get("user_id").getAsString())).get(0), User.class);
        user.access_token = token;
        AppUserContext.sharedContext().saveUser(user);
        ApiClient.resetApiClient();
        return user;
    }

    /** The main screen with the me tab (tab 3) chosen, once its profile and feed have arrived. */
    public static Activity meTab() {
        int mark = mark();
        Activity main = main();
        waitForRequest(mark, "/people/social_account/");
        waitForRequest(mark, "/follow_feed/");
        await(() -> tab(main).findViewById(R.id.user_tab_list_view) != null);
        return main;
    }

    /** The main screen, with the me tab chosen as the user chooses it. */
    public static Activity main() {
        Activity main = Screens.show(new Intent(RuntimeEnvironment.getApplication(), FadeTabMonoActivity.class));
        ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(3).performClick();
        Screens.waitUntil(() -> true);
        return main;
    }

    /** The me tab's own view inside the main screen. */
    public static View tab(Activity main) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserTabFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("the me tab is not shown");
    }

    /** Runs the app's launcher from a screen the user is on, and shows the screen it starts. */
    public static Activity open(Consumer<Activity> launcher) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.accept(from);
        return Screens.next(from);
    }

    public static int mark() {
        return Screens.backend().requests().size();
    }

    /** The requests served after the mark. */
    public static List<String> since(int mark) {
        List<String> requests = Screens.backend().requests();
        return requests.subList(mark, requests.size());
    }

    /** Waits until the backend replacement is asked, after the mark, for a request containing the text. */
    public static void waitForRequest(int mark, String text) {
        try {
            await(() -> since(mark).stream().anyMatch(r -> r.contains(text)));
        } catch (AssertionError timedOut) {
            throw new AssertionError("no request for " + text + " among " + since(mark), timedOut);
        }
    }

    /**
     * Screens.waitUntil with room for a busy machine: the main screen starts all four tabs at
     * once, and their answers can take longer than one wait allows there.
     */
    public static void await(java.util.function.BooleanSupplier condition) {
        for (int attempt = 1; ; attempt++) {
            try {
                Screens.waitUntil(condition);
                return;
            } catch (AssertionError timedOut) {
                if (attempt == 4) {
                    throw timedOut;
                }
            }
        }
    }

    /** The text of the latest tip (toast) the app showed, or "" before any. */
    public static String tip() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        return toast.getView() == null ? String.valueOf(ShadowToast.getTextOfLatestToast())
                : String.join(" ", Screens.texts(toast.getView()));
    }

    /** Copies of the stored objects of a collection that pass the test. */
    public static List<JsonObject> stored(String collection, Predicate<JsonObject> test) {
        List<JsonObject> all = Screens.backend().all(collection);
        all.removeIf(test.negate());
        return all;
    }

    /** Whether a field of a stored object has the value (compared as text). */
    public static boolean is(JsonObject object, String field, Object value) {
        return object.has(field) && !object.get(field).isJsonNull()
                && String.valueOf(value).equals(object.get(field).getAsString());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String actionText(View row) {
        return text(row, R.id.user_action).trim();
    }

    /** The list position of the moment, -1 when the list does not hold it. */
    public static int position(ListView list, String momentId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Entity && momentId.equals(((Entity) item).moment_id)) {
                return i;
            }
        }
        return -1;
    }

    /** The row of a moment, scrolled into view (the list pages on as it scrolls). */
    public static View row(ListView list, String momentId) {
        View[] found = new View[1];
        await(() -> {
            int position = position(list, momentId);
            if (position < 0) {
                list.setSelection(list.getAdapter().getCount() - 1);
                return false;
            }
            list.setSelection(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            found[0] = list.getChildAt(position - list.getFirstVisiblePosition());
            return found[0] != null;
        });
        return found[0];
    }
}
