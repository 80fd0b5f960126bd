/*
 * Walks the private message flow for user 1001. It builds ConversationNoticeActivity through a
 * Robolectric controller and pauses and resumes it so the partner list reloads from the
 * recent_chat endpoint. It then opens a chat with the second partner, sends a refused message and
 * a normal one, and finally clears all chats through the footer's confirm dialog.
 */
package com.belvono.mono.ui.comment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.ConversationItem;
import com.belvono.mono.ui.meow.Acting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Private messages. The chat service answers as one that is not connected, so the list of
 * partners comes from the backend's recent chats and a message can't be sent; a spam message is
 * refused before that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ConversationNoticeTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Keeps the user name of each ConversationItem in the adapter, so a footer or any other row is
     * left out.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ConversationItem) {
                names.add(((ConversationItem) item).user.name);
            }
        }
        return names;
    }

    @Test
    public void listsPartnersChatsAndClears() {
        Acting.signIn("1001");
        ActivityController<ConversationNoticeActivity> controller = Robolectric.buildActivity(ConversationNoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationNoticeActivity.class)).setup();
        ListView list = controller.get().findViewById(R.id.mConversationList);
        // The chat service is not connected, so the partners come from the backend, on the first
        // visit as on coming back.
        int mark = Acting.mark();
        // Pausing and resuming the running screen stands in for coming back to it; the recent_chat
        // request must be seen after the mark, that is, on resume.
        controller.pause().resume();
        Acting.waitForRequest(mark, "GET /api/v3/recent_chat/");
        Screens.waitUntil(() -> names(list).size() == 2);
        // The names must come in this order.
        assertEquals("[陈墨, 白舟]", names(list).toString());

        // Child 1 is the second laid-out row; its chat screen's title names that partner.
        list.getChildAt(1).performClick();
        Activity chat = Screens.next(controller.get());
        assertEquals("和白舟一起聊天", ((TextView) chat.findViewById(R.id.user_name)).getText().toString());
        EditText content = chat.findViewById(R.id.content);
        // This text is refused before any send is tried, with its own failure tip.
        content.setText("加微信领红包啦");
        chat.findViewById(R.id.messageSubmit).performClick();
        Acting.waitForTip("发送失败");
        // Tips are cleared so the next wait needs the new failure tip and cannot pass on the
        // previous one.
        Acting.clearTips();
        content.setText("晚上好");
        chat.findViewById(R.id.messageSubmit).performClick();
        Acting.waitForTip("消息发送失败");
        // A failed send keeps the text in the box.
        assertEquals("晚上好", content.getText().toString());
        chat.finish();

        // The footer is found by its text among the laid-out children; if several matched, the
        // last would be used.
        View footer = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains("清空聊天记录")) {
                footer = list.getChildAt(i);
            }
        }
        footer.performClick();
        AlertDialog dialog = (AlertDialog) Acting.dialog();
        // The positive button confirms the clearing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> names(list).isEmpty());
        // After clearing, the backend must hold no recent_chats rows for user 1001.
        assertTrue(Acting.stored("recent_chats", c -> Acting.is(c, "user_id", "1001")).isEmpty());
    }
}
