/*
 * Drives the profile editor of user 1305, opened from the settings screen through an
 * ActivityController so that new intents can later be delivered to the same editor. The
 * constellation and signature screens are started for a result, shown by detail, and send their
 * results back through answer. The region list instead starts the editor again, and that intent is
 * replayed with controller.newIntent. The main test then checks the editor's fields, the stored
 * user and the current user. The other two tests cover the signature editor's done key and an
 * avatar intent that must not clear the region.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.app.SettingActivity;
import com.belvono.mono.backend.Store;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.user.activity.EditUserInfoActivity;
import com.google.gson.JsonObject;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Edit my name, gender, constellation, signature and region, and save them. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void editMyProfile() {
        ActivityController<EditUserInfoActivity> controller = openEditor();
        EditUserInfoActivity editor = controller.get();
        assertEquals("完善个人资料", Account.text(editor, R.id.user_profile_title));
        assertEquals("苏禾", Account.text(editor, R.id.user_name));
        // The editor opens filled from the user's current name, constellation and region.
        assertEquals("射手座", Account.text(editor, R.id.user_constellation));
        assertEquals("成都", Account.text(editor, R.id.user_location));

        Account.type(editor, R.id.user_name, "苏小禾");
        Account.click(editor, R.id.gender_women);
        // The constellation and the signature are picked on the detail screen, which answers with its result.
        Account.click(editor, R.id.edit_constellation_layout);
        Activity constellations = detail(editor);
        // Row 8 of the constellation list is picked; the stored horoscope later checked is also 8,
        // so list position and stored value agree.
        pick(constellations, 8);
        answer(editor, constellations);
        assertEquals("天蝎座", Account.text(editor, R.id.user_constellation));
        Account.click(editor, R.id.edit_description_layout);
        Activity signature = detail(editor);
        // The signature is typed with spaces at both ends, and the editor must show it trimmed.
        Account.type(signature, R.id.edit_status_text, "  在院子里种花  ");
        Account.click(signature, R.id.btn_submit);
        answer(editor, signature);
        assertEquals("在院子里种花", Account.text(editor, R.id.user_description));
        // The region list brings the editor back with the place picked.
        Account.click(editor, R.id.edit_location_layout);
        Activity regions = detail(editor);
        pick(regions, 1);
        // The region screen sets no result. It starts the editor again with the pick in its
        // intent, so the test takes that intent from its started activities and delivers it to the
        // existing editor.
        Intent back = shadowOf(regions).getNextStartedActivity();
        assertEquals(EditUserInfoActivity.class.getName(), back.getComponent().getClassName());
        controller.newIntent(back);
        assertEquals("北京", Account.text(editor, R.id.user_location));

        // Submitting saves every field at once. For example, the women button is stored as gender
        // 2, and constellation row 8 is stored as horoscope 8.
        Account.click(editor, R.id.btn_submit);
        Account.tipShows("用户信息修改成功");
        assertTrue(editor.isFinishing());
        JsonObject stored = Account.storedUser("1305");
        assertEquals("苏小禾", Store.str(stored, "name"));
        assertEquals(2, Store.num(stored, "gender", -1));
        assertEquals(8, Store.num(stored, "horoscope", -1));
        assertEquals("在院子里种花", Store.str(stored, "self_description"));
        // The region is stored as the area_name of the user's coordinate object, not as a
        // top-level field.
        assertEquals("北京", Store.str(stored.getAsJsonObject("coordinate"), "area_name"));
        assertEquals("苏小禾", Account.current().name);
        assertEquals(8, Account.current().horoscope);
        assertEquals("北京", Account.current().coordinate.area_name);
    }

    @Test
    public void theKeyboardDoneKeyInTheSignatureEditorLeavesItOpenWithTheTextTyped() {
        EditUserInfoActivity editor = openEditor().get();
        Account.click(editor, R.id.edit_description_layout);
        Activity signature = detail(editor);
        Account.type(signature, R.id.edit_status_text, "在院子里种花");
        // The keyboard's action key reaches the editor without a key event.
        ((EditText) signature.findViewById(R.id.edit_status_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitUntil(() -> true);
        // The done key must neither close the signature screen nor change the text typed.
        assertFalse(signature.isFinishing());
        assertEquals("在院子里种花", Account.text(signature, R.id.edit_status_text));
    }

    @Test
    public void anAvatarBackFromTheCropKeepsTheRegionShown() {
        ActivityController<EditUserInfoActivity> controller = openEditor();
        EditUserInfoActivity editor = controller.get();
        String region = Account.text(editor, R.id.user_location);
        // The region must differ from the secret placeholder, so that an editor falling back to
        // that placeholder would fail the final check.
        assertNotEquals("保密", region);
        // The crop screen brings the editor back with the new avatar and no region.
        Intent back = new Intent(editor, EditUserInfoActivity.class);
        // The intent carries an image url under the backend's root and a circle crop mode but no
        // region extra, and the location shown must stay as it was.
        back.putExtra("image_url", Screens.backend().root() + "/media/avatar-1305.jpg");
        back.putExtra("crop_type", CropImageView.CropMode.CIRCLE.getId());
        controller.newIntent(back);
        assertEquals(region, Account.text(editor, R.id.user_location));
    }

    /** Signs in and opens the profile editor from the settings screen. */
    static ActivityController<EditUserInfoActivity> openEditor() {
        // The editor is built from the intent the settings screen tried to start, so it gets the
        // same extras the app gives it. setup() then takes it through create, start and resume.
        Me.signIn("1305", "su-token-1305");
        Activity settings = Me.open(SettingActivity::launchSettingActivity);
        Account.click(settings, R.id.edit_user_info);
        Intent opened = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(EditUserInfoActivity.class, opened).setup();
    }

    /** The detail screen the editor started for a result. */
    static Activity detail(Activity editor) {
        // Each call takes the next started-for-result intent off the editor's list. So detail must
        // follow each click that opens a detail screen, or it returns an older screen.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        return Screens.show(started.intent);
    }

    static void pick(Activity detail, int position) {
        ListView list = detail.findViewById(R.id.listview);
        // A row view is built from the adapter for the click, and the position doubles as the row
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.waitUntil(() -> true);
    }

    /** Hands the detail screen's result back to the editor, as the system does when it finishes. */
    static void answer(Activity editor, Activity detail) {
        // The detail screen must have finished itself before its result is passed on.
        // receiveResult finds the request by the detail screen's intent and calls the editor's
        // onActivityResult with the result code and data.
        assertTrue(detail.isFinishing());
        shadowOf(editor).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
    }
}
