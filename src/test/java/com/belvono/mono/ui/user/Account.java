package com.belvono.mono.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What the account tests share: the login screen, typing, the codes the server "sends", dialogs and the store. */
final class Account {
    private Account() {
    }

    /** The app as it is before any login: the device's anonymous user of the seed. */
    static void anonymous() {
        Me.signIn("1901", "anon-token-1901");
    }

    /** The login screen, opened the way the app opens it, with the privacy box ticked by the user. */
    static LoginActivity loginScreen() {
        LoginActivity login = (LoginActivity) Me.open(LoginActivity::launchLoginActivity);
        login.findViewById(R.id.privacy_checkbox).performClick();
        return login;
    }

    static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        Screens.phone();
        screen.findViewById(id).performClick();
        Screens.waitUntil(() -> true);
    }

    /** The code the server sent to the number last, read from its store as the user reads the SMS. */
    static String smsCode(String phone) {
        Screens.waitUntil(() -> !codes(phone).isEmpty());
        List<JsonObject> codes = codes(phone);
        return Store.str(codes.get(codes.size() - 1), "code");
    }

    static List<JsonObject> codes(String phone) {
        return Me.stored("verify_codes", c -> Me.is(c, "phone_number", phone));
    }

    static JsonObject storedUser(String userId) {
        return Me.stored("users", u -> Me.is(u, "user_id", userId)).get(0);
    }

    static JsonObject storedUserWithPhone(String phone) {
        List<JsonObject> users = Me.stored("users", u -> Me.is(u, "phone_number", phone));
        return users.isEmpty() ? null : users.get(0);
    }

    static User current() {
        return AppUserContext.sharedContext().user();
    }

    /** Waits for the tip (toast) with the text; the app shows its tips from another thread. */
    static void tipShows(String text) {
        try {
            Screens.waitUntil(() -> text.equals(Me.tip()));
        } catch (AssertionError timedOut) {
            throw new AssertionError("no tip \"" + text + "\"; the last is \"" + Me.tip() + "\"", timedOut);
        }
    }

    /**
     * Waits until one of the tips shown so far reads the text. For two tips shown at once: ToastUtil posts each from
     * a thread of its own, so which of them comes last is not fixed.
     */
    static void tipAmong(String text) {
        Screens.waitUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(toast -> toast.getView() != null && Screens.texts(toast.getView()).contains(text)));
    }

    /** Waits until the dialog shown last shows the text; fails with what it shows otherwise. */
    static void dialogShows(String text) {
        try {
            Screens.waitUntil(() -> dialog().contains(text));
        } catch (AssertionError timedOut) {
            throw new AssertionError("no dialog shows \"" + text + "\"; the last shows \"" + dialog() + "\"", timedOut);
        }
    }

    /** The texts of the dialog shown last while it shows, else "". */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        return String.join(" ", Screens.texts(dialog.getWindow().getDecorView()));
    }

    /** Waits for a dialog showing the text, then closes it with its positive button. */
    static void confirm(String text) {
        dialogShows(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> true);
    }

    /** Drops the dialogs shown so far, so the next one is told apart. */
    static void dismissDialogs() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        ShadowDialog.reset();
    }

    static boolean finishing(Activity screen) {
        return screen.isFinishing();
    }
}
