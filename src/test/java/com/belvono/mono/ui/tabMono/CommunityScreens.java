package com.belvono.mono.ui.tabMono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the community tab's tests share: signing in, the tab on the main screen, rows, menus, toasts. */
public final class CommunityScreens {

    private CommunityScreens() {
    }

    /** Stores the user the way the app keeps a signed-in one (anonymous for a user without a name in the seed). */
    public static void signIn(String userId, String token, boolean anonymous) {
        Screens.phone();
        User user = new User();
        user.user_id = userId;
        user.access_token = token;
        user.is_anonymous = anonymous;
        AppUserContext.sharedContext().saveUser(user);
        ApiClient.resetApiClient();
    }

    /** Signs in, opens the main screen and taps its third tab; returns once the list has loaded. */
    public static Activity openCommunity(String userId, String token) {
        signIn(userId, token, "1901".equals(userId));
        FragmentActivity main = Robolectric.buildActivity(FadeTabMonoActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(2).performClick();
        Screens.waitUntil(() -> main.findViewById(R.id.community_list_view) != null
                && main.findViewById(R.id.pull_to_refresh).getVisibility() == View.VISIBLE);
        return main;
    }

    /** The names of the group and campaign rows (header and footer left out), as the list binds them. */
    public static List<String> rowTexts(ListView list) {
        List<String> names = new ArrayList<>();
        for (int p = list.getHeaderViewsCount(); p < list.getCount() - list.getFooterViewsCount(); p++) {
            names.add(((TextView) row(list, p).findViewById(R.id.pg_name)).getText().toString());
        }
        return names;
    }

    /** Scrolls the list to the position and returns the row on screen there. */
    public static View row(ListView list, int position) {
        list.setSelection(position);
        Screens.waitUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The row (not a header or footer) on screen that shows the text, scrolling to it. */
    public static View row(ListView list, String text) {
        for (int p = list.getHeaderViewsCount(); p < list.getCount() - list.getFooterViewsCount(); p++) {
            View row = row(list, p);
            if (Screens.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + list.getCount() + " rows");
    }

    /** Scrolls to the header or footer holding the view with the id and returns that view. */
    public static View holding(ListView list, int id) {
        for (int p = 0; p < list.getCount(); p++) {
            View found = row(list, p).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no row holds the view");
    }

    /** Taps the item of the one-item menu a long press opened, checking its label first. */
    public static void tapMenu(String text) {
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        TextView item = menu.findViewById(R.id.dialog_text);
        assertEquals(text, item.getText().toString());
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen to start another one and returns the intent it used. */
    public static Intent started(Activity from) {
        Intent[] intent = new Intent[1];
        Screens.waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The texts of every toast shown so far in this test. */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.addAll(Screens.texts(toast.getView()));
        }
        return texts;
    }
}
