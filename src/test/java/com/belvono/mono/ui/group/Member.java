package com.belvono.mono.ui.group;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.common.MONORouter;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** What the group and campaign tests share: a signed-in user, the group page they open, requests and tips. */
public final class Member {
    private Member() {
    }

    /** Signs in as a user of the seed, the way the app stores a user. */
    public static void signIn(String userId, String token) {
        Screens.backend();
        Screens.phone();
        User user = new User();
        user.user_id = userId;
        user.access_token = token;
        AppUserContext.sharedContext().saveUser(user);
        ApiClient.resetApiClient();
    }

    /** Runs the app's launcher from a screen the user is on, and shows the screen it starts. */
    public static Activity open(Consumer<Activity> launcher) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.accept(from);
        return Screens.next(from);
    }

    /** Opens a group's page the way every group link does, once its first page has arrived. */
    public static Activity openGroup(int groupId) {
        Group group = ApiClient.init().groupInfo(groupId).toBlocking().first();
        int mark = mark();
        Activity page = open(from -> MONORouter.startGroupActivity(from, group, "test"));
        waitForRequest(mark, "/group/" + groupId + "/content/kind/");
        Screens.waitUntil(() -> ReflectionHelpers.getField(page, "mGroupContent") != null);
        return page;
    }

    public static int mark() {
        return Screens.backend().requests().size();
    }

    /** Waits until the backend replacement is asked, after the mark, for a request containing the text. */
    public static void waitForRequest(int mark, String text) {
        Screens.waitUntil(() -> {
            List<String> requests = Screens.backend().requests();
            return requests.subList(mark, requests.size()).stream().anyMatch(r -> r.contains(text));
        });
    }

    /** The texts of a tip (toast). */
    static String text(Toast toast) {
        return toast.getView() == null ? "" : String.join(" ", Screens.texts(toast.getView()));
    }

    /** The texts of the latest tip the app showed, or "" before any. */
    public static String tip() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : text(toast);
    }

    /** Waits for the app to show a tip with the text (a later tip may already cover it). */
    public static void waitForTip(String text) {
        try {
            Screens.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                    .anyMatch(toast -> text(toast).contains(text)));
        } catch (AssertionError e) {
            throw new AssertionError("no tip \"" + text + "\"; the latest is \"" + tip() + "\"");
        }
    }

    /** The stored objects of a collection that pass the test. */
    public static List<JsonObject> stored(String collection, Predicate<JsonObject> test) {
        List<JsonObject> all = Screens.backend().all(collection);
        all.removeIf(test.negate());
        return all;
    }

    /** The texts the screen shows now. */
    public static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /** The row of a list that shows the text, scrolling the list down to it; null when no row does. */
    public static View row(ViewGroup list, String text) {
        int count = list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount() : ((AbsListView) list).getCount();
        for (int position = 0; position <= count; position++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screens.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            if (position < count) {
                if (list instanceof RecyclerView) {
                    ((LinearLayoutManager) ((RecyclerView) list).getLayoutManager()).scrollToPositionWithOffset(position, 0);
                } else {
                    ((AbsListView) list).setSelection(position);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return null;
    }

    /** Clicks a view of the screen by id, then lets the screen settle as between two taps. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
