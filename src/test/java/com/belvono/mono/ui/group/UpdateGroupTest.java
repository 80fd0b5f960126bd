/*
 * Signs in as 1003 and opens group 1101 to edit it. The first item of the more-settings popup
 * opens a form that loads "/group/1101/info" and fills in the description and tags. The test
 * changes the description and picks "电影" from a category screen, whose result it passes back by
 * hand. It also takes "电影" from the tag suggestions typed text offers, asks for a random
 * background and submits. The stored group must then carry the new description, category, tag
 * array and a thumb drawn from the stored group backgrounds.
 */
package com.belvono.mono.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The master edits the group's description, category, tags and background from its page. */
@RunWith(RobolectricTestRunner.class)
public class UpdateGroupTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Fails with IndexOutOfBoundsException when no stored group has the id.
     */
    static JsonObject group(int id) {
        return Member.stored("groups", g -> Store.num(g, "id", -1) == id).get(0);
    }

    @Test
    public void theMasterEditsTheGroup() {
        Member.signIn("1003", "chen-token-0003");
        Activity page = Member.openGroup(1101);
        Member.click(page, R.id.more_setting);
        // Reads the popup that the more_setting click just opened, as the application shadow's
        // latest popup window.
        TextView edit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.first_text);
        assertEquals("编辑站信息", edit.getText().toString());
        // Taken before the tap that opens the form, so the wait below needs the form's own info
        // request.
        int mark = Member.mark();
        edit.performClick();
        Activity form = Screens.next(page);
        Member.waitForRequest(mark, "/group/1101/info");
        // The form fills its fields only after the info request answers, hence the wait before any
        // field is read.
        Screens.waitUntil(() -> "旧书与旧书店。".equals(((EditText) form.findViewById(R.id.text_group_desc)).getText().toString()));
        assertEquals("旧书,", ((EditText) form.findViewById(R.id.text_group_tag)).getText().toString());

        ((EditText) form.findViewById(R.id.text_group_desc)).setText("收旧书，也卖旧书。");

        // The category comes from its own list screen, returned as that screen's result.
        Member.click(form, R.id.group_category_tag);
        // Robolectric records a startActivityForResult without running the target, so the test
        // shows that intent itself and later delivers the result back by hand.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        Activity categories = Screens.show(request.intent);
        ListView list = categories.findViewById(R.id.category_tag_list_view);
        Screens.waitUntil(() -> list.getCount() > 0);
        // Stays -1 if no category is named "电影", and the last match wins if several are.
        int film = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("电影".equals(((com.belvono.mono.model.CategoryItem) list.getItemAtPosition(i)).name)) {
                film = i;
            }
        }
        // Clicked with a null view and id 0; the category screen is expected to finish with its
        // result, which the next line checks.
        list.performItemClick(null, film, 0);
        assertTrue(categories.isFinishing());
        // receiveResult matches the intent against the recorded request and calls the form's
        // onActivityResult with the category screen's result code and data.
        shadowOf(form).receiveResult(request.intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        assertEquals("电影", ((TextView) form.findViewById(R.id.group_category_tag)).getText().toString());

        // Typing a tag offers the tags groups already use.
        EditText tags = form.findViewById(R.id.text_group_tag);
        // The fragment after the last comma, "电", is what is being typed; picking a suggestion
        // replaces that fragment and adds a comma, giving "旧书,电影,".
        tags.setText("旧书,电");
        Screens.waitUntil(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.group_tag_pop_window_list_view) != null;
        });
        ListView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.group_tag_pop_window_list_view);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            // Each row is built through the adapter with a null convertView, so rows are read
            // whether or not the popup list has laid them out; the row's first text is the tag.
            offered.add(Screens.texts(suggestions.getAdapter().getView(i, null, suggestions)).get(0));
        }
        // The message lists every offered tag when "电影" is missing.
        assertTrue(offered.toString(), offered.contains("电影"));
        suggestions.performItemClick(null, offered.indexOf("电影"), 0);
        assertEquals("旧书,电影,", tags.getText().toString());

        // The wait below reads the form's private mGroupThumbUrl by reflection.
        Member.click(form, R.id.set_group_bg_random);
        // The group's own background is none of those the server draws from.
        Screens.waitUntil(() -> !(Screens.backend().root() + "/static/avatar.png").equals(ReflectionHelpers.getField(form, "mGroupThumbUrl")));

        Member.click(form, R.id.btn_create);
        // The tip wait accepts an earlier tip even if a later one now covers it, as
        // Member.waitForTip checks every shown toast.
        Member.waitForTip("更新成功");
        JsonObject stored = group(1101);
        assertEquals("收旧书，也卖旧书。", Store.str(stored, "description"));
        assertEquals("电影", Store.str(stored, "category"));
        // The comma-ended text "旧书,电影," is stored as exactly two tags, with no empty third entry.
        assertEquals("[\"旧书\",\"电影\"]", stored.get("tags").toString());
        List<String> backgrounds = new ArrayList<>();
        Screens.backend().all("group_backgrounds").forEach(b -> backgrounds.add(Store.str(b, "raw")));
        // The stored thumb's raw value must be one of the raw values in the group_backgrounds
        // collection.
        assertTrue(backgrounds.contains(Store.str(stored.getAsJsonObject("thumb"), "raw")));
        assertTrue(form.isFinishing());
    }
}
