/*
 * Drives the group-creation form end to end under Robolectric against the shared test backend.
 * Each test signs a user in, opens the form through its static launcher, fills it with the helpers
 * below, and then checks either the group the backend stored or the toasts the form shows when it
 * refuses. Every helper finishes one step and waits until the form has taken it in, so a test can
 * call them in the order the form's own checks need. A successful creation leaves a group in the
 * backend store, and a finally block removes it again.
 */
package com.belvono.mono.ui.tabMono.activity;

import static com.belvono.mono.ui.tabMono.CommunityScreens.signIn;
import static com.belvono.mono.ui.tabMono.CommunityScreens.started;
import static com.belvono.mono.ui.tabMono.CommunityScreens.toasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.ugc.PhotoPickerActivity;
import com.google.gson.JsonObject;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Creating a group: the form the guide opens (see CommunityTabFragmentTest for the way in),
 * with name check, tag suggestions, a random background, a picked logo and a category.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

    /**
     * Calls Screens.backend() once before any test runs, so the backend exists when the first test
     * starts.
     */
    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void createAGroup() {
        // Counts the requests made so far, so the later wait looks only at requests sent after
        // this point; a check_name request left by an earlier test would otherwise end that wait
        // at once.
        int mark = Screens.backend().requests().size();
        ActivityController<CreateGroupActivity> controller = open("1001", "alice-token-0001");
        CreateGroupActivity create = controller.get();
        assertEquals("创建你的小组", ((TextView) create.findViewById(R.id.create_group_title)).getText().toString());
        type(create, R.id.text_group_name, "周末读诗");
        type(create, R.id.text_group_desc, "每周读一首诗");
        // Typing the description moves the focus away from the name field, and that starts the
        // name check. Waiting for the check's POST keeps the later steps from racing it.
        Screens.waitUntil(() -> Screens.backend().requests().stream().skip(mark).anyMatch(r -> r.startsWith("POST /api/v3/group/check_name")));

        // A tag being typed brings suggestions; picking one finishes it with a comma.
        EditText tags = create.findViewById(R.id.text_group_tag);
        tags.setText("读");
        PopupWindow[] popup = new PopupWindow[1];
        // The popup is looked up again on each poll because it only exists once suggestions
        // arrive. The one-slot array lets the lambda hand the window out of the wait.
        Screens.waitUntil(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && popup[0].isShowing());
        ListView suggestions = popup[0].getContentView().findViewById(R.id.group_tag_pop_window_list_view);
        // If no row holds the tag, position stays -1. If several rows hold it, the last one wins.
        int position = -1;
        for (int p = 0; p < suggestions.getAdapter().getCount(); p++) {
            if (Screens.texts(suggestions.getAdapter().getView(p, null, suggestions)).contains("读书")) {
                position = p;
            }
        }
        // No row view is passed, only the position and id 0, so the list's item click listener
        // alone decides what happens.
        suggestions.performItemClick(null, position, 0);
        assertEquals("读书,", tags.getText().toString());

        randomBackground(create);
        pickLogo(controller, Screens.backend().root() + "/static/avatar.png");
        pickCategory(create, "音乐");
        assertEquals("音乐", ((TextView) create.findViewById(R.id.group_category_tag)).getText().toString());

        create.findViewById(R.id.btn_create).performClick();
        Screens.waitUntil(() -> toasts().contains("创建成功"));
        // The finally block runs even when an assertion fails, so the created group never lingers
        // for other tests.
        try {
            JsonObject group = createdGroup("周末读诗");
            assertEquals("1001", group.get("master_id").getAsString());
            assertEquals(2, group.get("kind").getAsInt());
            assertEquals("R", group.get("status").getAsString());
            // The category was picked by its name in pickCategory, but the stored group holds its
            // id, which is 2 here.
            assertEquals(2, group.get("category_id").getAsInt());
            // The suggestion left "读书," in the field. The stored tags drop the trailing comma,
            // leaving a JSON array with one element.
            assertEquals("[\"读书\"]", group.get("tags").toString());
            assertEquals("每周读一首诗", group.get("description").getAsString());
            assertEquals(Screens.backend().root() + "/static/avatar.png", group.get("logo_url").getAsString());
            // The background is random, so only the prefix of its URL, the backend's static path,
            // can be checked.
            assertTrue(group.getAsJsonObject("thumb").get("raw").getAsString().startsWith(Screens.backend().root() + "/static/"));

            // The tips say it is under review; closing them closes the form.
            Dialog tips = ((DialogFragment) create.getSupportFragmentManager().findFragmentByTag("GuideDialogFragment")).getDialog();
            assertTrue(((TextView) tips.findViewById(R.id.tips_text)).getText().toString().contains("“周末读诗”小组"));
            tips.findViewById(R.id.btn_close).performClick();
            Screens.waitUntil(create::isFinishing);
        } finally {
            // Removes every group with this name. The member rows go first, matched by the group's
            // id, and then the group itself.
            Screens.backend().all("groups").stream().filter(g -> g.get("name").getAsString().equals("周末读诗")).forEach(g -> {
                Screens.backend().store().remove("group_members", m -> m.get("group_id").getAsLong() == g.get("id").getAsLong());
                Screens.backend().store().remove("groups", s -> s.get("id").getAsLong() == g.get("id").getAsLong());
            });
        }
    }

    /** What the form asks for before it sends anything, and the server's refusals. */
    @Test
    public void theFormAsksForEachFieldAndShowsRefusals() {
        // The form checks its fields in a fixed order on each send and stops at the first one
        // missing: name, background, logo, description, category. Filling one field per send walks
        // through each refusal in turn.
        ActivityController<CreateGroupActivity> controller = open("1001", "alice-token-0001");
        CreateGroupActivity create = controller.get();
        View send = create.findViewById(R.id.btn_create);
        send.performClick();
        Screens.waitUntil(() -> toasts().contains("请填写小站名称"));
        type(create, R.id.text_group_name, "读书会");
        // The name is taken: said as soon as the field is left, and again by the server on sending.
        type(create, R.id.text_group_desc, "");
        Screens.waitUntil(() -> toasts().contains("读书会已被注册，请更换其他名称"));
        send.performClick();
        Screens.waitUntil(() -> toasts().contains("请设置小站背景"));
        randomBackground(create);
        send.performClick();
        Screens.waitUntil(() -> toasts().contains("请设置小站头像"));
        pickLogo(controller, Screens.backend().root() + "/static/avatar.png");
        send.performClick();
        Screens.waitUntil(() -> toasts().contains("请填写小组描述"));
        type(create, R.id.text_group_desc, "一起读书");
        send.performClick();
        Screens.waitUntil(() -> toasts().contains("请选择你的兴趣组分类"));
        pickCategory(create, "阅读");
        send.performClick();
        // With every field filled, the name that is taken is refused a second time, now by the
        // server.
        Screens.waitUntil(() -> toasts().contains("你创建的小组名称已经有人使用，若继续创建，请修改名称"));

        // Someone who already runs as many groups as allowed can make no more.
        ActivityController<CreateGroupActivity> second = open("1003", "chen-token-0003");
        CreateGroupActivity chen = second.get();
        type(chen, R.id.text_group_name, "新的小组");
        type(chen, R.id.text_group_desc, "描述");
        randomBackground(chen);
        pickLogo(second, Screens.backend().root() + "/static/avatar.png");
        pickCategory(chen, "阅读");
        chen.findViewById(R.id.btn_create).performClick();
        Screens.waitUntil(() -> toasts().contains("不能创建更多的站"));
        assertEquals(0, Screens.backend().all("groups").stream().filter(g -> g.get("name").getAsString().equals("新的小组")).count());
    }

    /**
     * Lets the form's own launcher build the intent from a plain host activity, then takes that
     * intent from the host's shadow. The form is built from it, so any extras the launcher adds
     * are present. setup() takes the activity through create, start and resume.
     */
    private static ActivityController<CreateGroupActivity> open(String userId, String token) {
        signIn(userId, token, false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CreateGroupActivity.launchCreateGroupActivity(host, 2);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(CreateGroupActivity.class, intent).setup();
    }

    /** Types into the field the way a user does: focus it, then write. */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        // The condition holds at once. The wait is called only for what Screens.waitUntil does
        // around its check, so that the focus and text changes settle before the caller goes on.
        Screens.waitUntil(() -> true);
    }

    /** Asks the server for a background and waits until the form holds it. */
    private static void randomBackground(CreateGroupActivity create) {
        create.findViewById(R.id.set_group_bg_random).performClick();
        // Reads the form's private field by reflection. It stays null until the server's
        // background has been handled.
        Screens.waitUntil(() -> ReflectionHelpers.getField(create, "mGroupThumbUrl") != null);
    }

    /** The picker opens, and the cropped and uploaded picture comes back to the form as a new intent. */
    private static void pickLogo(ActivityController<CreateGroupActivity> controller, String url) {
        CreateGroupActivity create = controller.get();
        create.findViewById(R.id.group_avatar).performClick();
        // The tap only starts the picker, so the test checks which screen was asked for and never
        // runs it.
        Intent picker = started(create);
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // Hands back what the picker would deliver: the uploaded URL and the 1:1 crop mode.
        // CLEAR_TOP together with SINGLE_TOP makes the existing form receive them through
        // newIntent instead of a new form being created.
        controller.newIntent(new Intent(create, CreateGroupActivity.class)
                .putExtra("image_url", url)
                .putExtra("crop_type", CropImageView.CropMode.RATIO_1_1.getId())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // The form hides its set-avatar hint once a logo is set, which shows that the new intent
        // was taken in.
        assertEquals(View.GONE, create.findViewById(R.id.set_avatar_text).getVisibility());
    }

    /** Opens the category list, taps the category and hands the result back to the form. */
    private static void pickCategory(CreateGroupActivity create, String name) {
        create.findViewById(R.id.group_category_tag).performClick();
        // The intent is kept so that receiveResult below can match the result to this request.
        Intent intent = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity select = Screens.show(intent);
        ListView list = select.findViewById(R.id.category_tag_list_view);
        // Waits for laid-out children as well as adapter items, because the loop below walks child
        // views.
        Screens.waitUntil(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        // Only rows laid out as children are searched, and every row that matches is clicked.
        for (int p = 0; p < list.getChildCount(); p++) {
            if (Screens.texts(list.getChildAt(p)).contains(name)) {
                list.performItemClick(list.getChildAt(p), p, 0);
            }
        }
        // Tapping a category makes the select screen set its result and finish.
        assertTrue(select.isFinishing());
        shadowOf(create).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    private static JsonObject createdGroup(String name) {
        // If no group has the name, findFirst() is empty and get() throws NoSuchElementException.
        return Screens.backend().all("groups").stream().filter(g -> g.get("name").getAsString().equals(name)).findFirst().get();
    }
}
