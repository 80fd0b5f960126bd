/*
 * Drives phone registration end to end against the shared test backend. It starts as an anonymous
 * user on the login screen and moves to the register screen. There it sends for an SMS code, types
 * the code and a password, and submits. It then checks what the backend stored for the number,
 * that the app's current account became that user, and which two screens were started.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.user.activity.EditUserInfoActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.ui.user.activity.PhoneRegisterActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register with a phone number, the code the server sends to it and a password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void registerWithPhoneNumber() {
        Account.anonymous();
        LoginActivity login = Account.loginScreen();
        Account.click(login, R.id.btn_register);
        Activity register = Screens.next(login);
        assertTrue(register instanceof PhoneRegisterActivity);
        assertEquals("注册", Account.text(register, R.id.head_title));

        Account.type(register, R.id.et_phone, "13800001399");
        Account.click(register, R.id.action_verify_code);
        // The code is read back from the backend after the send, so the test does not depend on
        // how codes are made.
        String code = Account.smsCode("13800001399");
        // Waits until the verify-code button is disabled before the rest of the form is filled, so
        // the screen has handled the send step first.
        Screens.waitUntil(() -> !register.findViewById(R.id.action_verify_code).isEnabled());
        Account.type(register, R.id.et_verify_code, code);
        Account.type(register, R.id.et_password, "fresh-2024");
        // The register button is checked only once phone, code and password are all filled.
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());
        Account.click(register, R.id.btn_register);

        // A new account holds the number, with its password; the code is used up.
        Screens.waitUntil(() -> Account.storedUserWithPhone("13800001399") != null);
        JsonObject stored = Account.storedUserWithPhone("13800001399");
        assertTrue(Me.is(stored, "phone_bound", true));
        // The stored password must not contain the typed text, so the backend keeps it in some
        // other form.
        assertFalse(Store.str(stored, "password").contains("fresh-2024"));
        // An empty code list for the number shows that registering used the code up.
        assertTrue(Account.codes("13800001399").isEmpty());
        // The app holds the new account and goes on to the main screen and the profile editor.
        Screens.waitUntil(() -> Store.str(stored, "user_id").equals(Account.current().user_id));
        assertFalse(Account.current().is_anonymous);
        assertEquals("13800001399", Account.current().phone_number);
        // The test does not fix whether the main screen or the profile editor starts first, so
        // both intents are taken and sorted by class name below.
        Intent first = shadowOf(register).getNextStartedActivity();
        Intent second = shadowOf(register).getNextStartedActivity();
        assertNotNull(second);
        Intent main = first.getComponent().getClassName().equals(FadeTabMonoActivity.class.getName()) ? first : second;
        Intent editor = main == first ? second : first;
        assertEquals(FadeTabMonoActivity.class.getName(), main.getComponent().getClassName());
        // A missing extra would give -1; the main screen must be asked for position 3.
        assertEquals(3, main.getIntExtra("position", -1));
        assertEquals(EditUserInfoActivity.class.getName(), editor.getComponent().getClassName());
        // Defaults to false, so the assertion fails unless the editor is told to ask for a
        // profile.
        assertTrue(editor.getBooleanExtra(EditUserInfoActivity.IF_NEED_FILL_PROFILE, false));
    }
}
