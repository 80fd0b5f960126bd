package com.belvono.mono.ui.comment;

import android.app.Activity;
import android.widget.ListView;

import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** What the reading tests share: a signed-in reader, meows as the app receives them, and a screen to start from. */
public final class Reader {
    private Reader() {
    }

    /** Signs in as alice (1001), the way the app stores a user. */
    public static void signIn() {
        signIn("1001", "alice-token-0001", "阿离");
    }

    /** Signs in as a user of the seed with the token the backend replacement handed out. */
    public static void signIn(String userId, String token, String name) {
        Screens.backend();
        Screens.phone();
        User user = new User();
        user.user_id = userId;
        user.access_token = token;
        user.name = name;
        AppUserContext.sharedContext().saveUser(user);
        ApiClient.resetApiClient();
    }

    /** The meow as the app's client reads it from the backend replacement. */
    public static Meow meow(String source, int id) {
        return ApiClient.init().articleMeowInfo(source, String.valueOf(id)).toBlocking().first();
    }

    /** Runs the app's launcher from a screen the user is on, and shows the screen it starts. */
    public static Activity open(Consumer<Activity> launcher) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.accept(from);
        return Screens.next(from);
    }

    /** How many requests the backend replacement has served so far. */
    public static int mark() {
        return Screens.backend().requests().size();
    }

    /** Waits until the backend replacement is asked, after the mark, for a request containing the text. */
    public static void waitForRequest(int mark, String text) {
        Screens.waitUntil(() -> {
            java.util.List<String> requests = Screens.backend().requests();
            return requests.subList(mark, requests.size()).stream().anyMatch(r -> r.contains(text));
        });
    }

    /** The texts of the latest tip (toast) the app showed, or "" before any. */
    public static String tip() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? "" : String.join(" ", Screens.texts(toast.getView()));
    }

    /** Waits for the app to show a tip with the text. */
    public static void waitForTip(String text) {
        Screens.waitUntil(() -> tip().contains(text));
    }

    /** The list's items of the type, in the order it shows them (headers and other rows left out). */
    public static <T> List<T> items(ListView list, Class<T> type) {
        List<T> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (type.isInstance(item)) {
                items.add(type.cast(item));
            }
        }
        return items;
    }
}
