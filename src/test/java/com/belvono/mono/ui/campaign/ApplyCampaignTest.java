/*
 * Drives a whole campaign application as group 2's master, from the group page's publish bar
 * through the form to the stored record. The form activity is built by hand from the intent the
 * group page started. The photo picker's answer is fed back through the same controller's
 * newIntent, so the same form instance keeps its typed fields. The pick helper works the date
 * dialog and then waits for the time dialog it opens. The final assertions read the application
 * back from the backend store.
 */
package com.belvono.mono.ui.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.ui.group.Member;
import com.belvono.mono.ui.ugc.PhotoPickerActivity;
import com.isseiaoki.simplecropview.CropImageView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** A discuss group's master applies for a new campaign from the group's publish bar. */
@RunWith(RobolectricTestRunner.class)
public class ApplyCampaignTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Casts the view to EditText, so the id must name an EditText on the form or a
     * ClassCastException ends the test.
     */
    static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Picks a day in the date dialog the picker opens, then a time in the time dialog after it. */
    static void pick(Activity form, int picker, Calendar day, int hour) {
        Member.click(form, picker);
        // The click shows a DatePickerDialog, and the latest shown dialog is taken to be it, so
        // any other dialog opening in between would break this cast.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog shows only after the date is confirmed, and not necessarily within the
        // click, so the wait polls until it is the latest dialog.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Minutes are fixed at 30 for every pick, so they cancel out when the test subtracts start
        // from end.
        time.updateTime(hour, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theMasterAppliesForACampaign() {
        Member.signIn("1002", "bob-token-0002");
        Activity page = Member.openGroup(2);
        Screens.waitUntil(() -> page.findViewById(R.id.btn_published).getVisibility() == View.VISIBLE);
        Member.click(page, R.id.btn_published);
        Member.click(page, R.id.apply_campaign);
        // Robolectric records the started activity instead of launching it, so the intent is read
        // here and used to build the form.
        Intent applyIntent = shadowOf(page).getNextStartedActivity();
        // setup() takes the form through create, start and resume, so its views exist before any
        // typing.
        ActivityController<ApplyCampaignActivity> controller = Robolectric.buildActivity(ApplyCampaignActivity.class, applyIntent).setup();
        ApplyCampaignActivity form = controller.get();
        assertTrue(Member.texts(form).contains("夜聊 活动"));

        type(form, R.id.text_campaign_name, "晨读");
        type(form, R.id.text_campaign_slogan, "早起读十页");
        type(form, R.id.text_campaign_desc, "每天早上读十页书。");
        type(form, R.id.text_campaign_rules, "拍下书页或写下一句。");

        // The header image comes from the photo picker, which hands the uploaded picture back.
        Member.click(form, R.id.set_campaign_bg);
        // The click only starts the picker; its intent is checked and dropped, and the picker's
        // answer is simulated next.
        assertEquals(PhotoPickerActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        String image = Screens.backend().root() + "/static/picture.png";
        // Delivers a new intent carrying the uploaded image and crop size, as the picker would on
        // its return; newIntent hands it to the running form instead of creating another.
        controller.newIntent(new Intent(form, ApplyCampaignActivity.class).putExtra("image_url", image)
                .putExtra("crop_type", CropImageView.CropMode.RATIO_CUSTOM.getId())
                .putExtra("img_width", 600).putExtra("img_height", 300));

        Calendar start = Calendar.getInstance();
        // Start is two days ahead, so both days the dialogs pick lie in the future.
        start.add(Calendar.DATE, 2);
        pick(form, R.id.campaign_start_picker, start, 9);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 10);
        pick(form, R.id.campaign_end_picker, end, 21);
        Member.click(form, R.id.type_pics);

        Member.click(form, R.id.btn_apply);
        Member.waitForTip("申请成功");
        // Filters stored applications by the title typed above; exactly one must match, so a
        // doubled submit fails the size check.
        List<JsonObject> filed = Member.stored("campaign_applications", a -> "晨读".equals(Store.str(a, "title")));
        assertEquals(1, filed.size());
        JsonObject application = filed.get(0);
        assertEquals("R", Store.str(application, "status"));
        assertEquals(2, Store.num(application, "group_id", -1));
        assertEquals("1002", Store.str(application, "user_id"));
        assertEquals(4, Store.num(application, "publisher_type", -1));
        // The thumbnail is the URL the simulated picker passed in, and its width is the img_width
        // of 600, stored as a string.
        assertEquals(image, Store.str(application, "thumb_url"));
        assertEquals("600", Store.str(application, "thumb_width"));
        // Example: start at 09:30 on day+2 and end at 21:30 on day+12 differ by 10 × 86400 + 12 ×
        // 3600 = 907200, so the stored times count seconds.
        assertEquals(10 * 86400 + 12 * 3600, Store.num(application, "end_time", 0) - Store.num(application, "start_time", 0));
    }
}
