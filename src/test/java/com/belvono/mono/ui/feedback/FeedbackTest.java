/*
 * Tests the support chat opened from the settings screen and straight from FeedbackActivity. The
 * chat's contents come from the adapter's FeedbackChat items, and what the backend stored comes
 * from the feedback_chats records filtered by user and type. The first test sends a message and
 * checks both the list and the store. The second test scrolls up to load an older page, checks
 * that the chat holds only one user's messages of one type, and checks that blank input is not
 * posted. It also opens the explore chat, which is separate.
 */
package com.belvono.mono.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.app.SettingActivity;
import com.belvono.mono.model.FeedbackChat;
import com.belvono.mono.ui.tabMono.Me;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The help-and-feedback chat with support. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** The texts of the chat, oldest first. */
    static List<String> chat(Activity feedback) {
        // This reads the adapter's items rather than the visible rows, so messages scrolled off
        // screen still count. Every item is cast to FeedbackChat, so the adapter must hold nothing
        // else.
        ListView list = feedback.findViewById(R.id.listView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((FeedbackChat) list.getAdapter().getItem(i)).text);
        }
        return texts;
    }

    static List<JsonObject> stored(String userId, int type) {
        // The filter keeps records whose user_id and fb_type both match. Type 1 is the chat that
        // the settings entry and BUG_FEEDBACK open, as the "/type/1/" request paths below show.
        return Me.stored("feedback_chats", c -> Me.is(c, "user_id", userId) && Me.is(c, "fb_type", type));
    }

    /** From the settings, the chat shows support's last answer; what I send is stored and added below it. */
    @Test
    public void sendsFeedbackToSupport() {
        Me.signIn("1001", "alice-token-0001");
        Activity settings = Me.open(SettingActivity::launchSettingActivity);
        // The mark is taken after settings is open and before the click, so the request wait below
        // concerns what the click started.
        int mark = Me.mark();
        settings.findViewById(R.id.feedback).performClick();
        Activity feedback = Screens.next(settings);
        Me.waitForRequest(mark, "/my_feedback/type/1/?start=0");
        // The test waits for support's known reply rather than for a count, because the chat fills
        // in asynchronously after the screen opens.
        Screens.waitUntil(() -> chat(feedback).contains("下个版本会有，敬请期待。"));
        assertEquals("帮助与反馈", Me.text(feedback.getWindow().getDecorView(), R.id.title));

        EditText input = feedback.findViewById(R.id.inputText);
        input.setText("收藏的歌能导出吗？");
        feedback.findViewById(R.id.submitButton).performClick();
        Screens.waitUntil(() -> chat(feedback).contains("收藏的歌能导出吗？"));

        // The sent text must be the last entry, which shows that it is added below the existing
        // chat and not above it.
        assertEquals("收藏的歌能导出吗？", chat(feedback).get(chat(feedback).size() - 1));
        assertEquals("", input.getText().toString());
        List<JsonObject> mine = stored("1001", 1);
        // The newest stored record is taken as the one just sent. A user's own message carries
        // direction "I".
        JsonObject sent = mine.get(mine.size() - 1);
        assertEquals("收藏的歌能导出吗？", sent.get("text").getAsString());
        assertEquals("I", sent.get("direction").getAsString());
    }

    /** Older messages page in from the top; each chat holds only its user's messages of its type; a blank message is not sent. */
    @Test
    public void pagesBackKeepsChatsApartAndIgnoresBlankInput() {
        Me.signIn("1001", "alice-token-0001");
        int mark = Me.mark();
        Activity feedback = Me.open(from -> FeedbackActivity.sendBugFeedback(from, FeedbackActivity.BUG_FEEDBACK));
        Screens.waitUntil(() -> chat(feedback).size() > 0);
        // The user scrolls up to the oldest message shown.
        ListView list = feedback.findViewById(R.id.listView);
        // Under Robolectric, setSelection alone does not reposition the list. Measuring and laying
        // it out again at its current size applies the scroll to the top, which asks for the next
        // older page. That page starts at offset 10, after the first ten messages.
        Me.await(() -> {
            list.setSelection(0);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            return Me.since(mark).contains("GET /api/v3/my_feedback/type/1/?start=10");
        });
        // The list size matching the stored count means that every page of this user's type-1
        // messages has been loaded.
        Screens.waitUntil(() -> chat(feedback).size() == stored("1001", 1).size());
        assertEquals("你好，夜间模式下文章的字看不清。", chat(feedback).get(0));
        assertEquals("下个版本会有，敬请期待。", chat(feedback).get(chat(feedback).size() - 1));
        assertFalse(chat(feedback).contains("白舟的反馈，不该出现在别人的对话里。"));

        // A fresh mark isolates the requests made by submitting whitespace-only input, which must
        // not produce any POST.
        int requests = Me.mark();
        ((EditText) feedback.findViewById(R.id.inputText)).setText("   ");
        feedback.findViewById(R.id.submitButton).performClick();
        // The condition is already true, so this serves only as a pause between the click and the
        // check, not as a wait for anything.
        Screens.waitUntil(() -> true);
        assertFalse(Me.since(requests).stream().anyMatch(r -> r.startsWith("POST")));

        // The wished-for groups chat of the explore tab is another conversation.
        Activity wishes = Me.open(from -> FeedbackActivity.sendBugFeedback(from, FeedbackActivity.BUG_FEEDBACK_EXPLORE));
        Screens.waitUntil(() -> chat(wishes).size() > 0);
        assertEquals("有哪些你想看的主题站？", Me.text(wishes.getWindow().getDecorView(), R.id.title));
        assertEquals(1, chat(wishes).size());
        assertTrue(chat(wishes).contains("想看关于植物的站。"));
    }
}
