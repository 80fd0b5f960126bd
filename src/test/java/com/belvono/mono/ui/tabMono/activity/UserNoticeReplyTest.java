/*
 * Checks the old notice reply screen, which shows a comment with its replies and its meow, and
 * lets the user answer the comment or one of its replies. The screen runs under a fixed screen
 * qualifier (w411dp-h891dp). The submitted answers are checked in the backend's stored replies. An
 * answer with no reply tapped carries only comment_id. After a reply is tapped, the answer also
 * carries that reply's id as reply_id. The second test passes -1 for the meow and checks that
 * tapping a reply still points the input at it.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.meow.Acting;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Old notice screens: a comment a notice names, with its replies and its meow, answered in place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class UserNoticeReplyTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void showsTheCommentAndAnswersAReply() {
        Acting.signIn("1002");
        // 9305 names the meow and "9341" the comment; the last argument is passed as given.
        Activity screen = Acting.open(from -> UserNoticeReplyActivity.launchUserNoticeReplyActivity(from, 9305, "9341", 3));
        LinearLayout replies = screen.findViewById(R.id.ll_reply);
        // The replies and the meow's text arrive separately, so both are waited on before the
        // screen's texts are read.
        Screens.waitUntil(() -> replies.getChildCount() == 2
                && Screens.texts(screen.getWindow().getDecorView()).contains("今晚读完了一整本诗集。"));

        List<String> texts = Screens.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("白舟"));
        assertTrue(texts.toString(), texts.contains("是哪一本？想借来看看。"));
        assertTrue(texts.toString(), texts.contains("一本很薄的旧诗集。"));
        // The reply to a reply names the user it answers.
        List<String> second = Screens.texts(replies.getChildAt(1));
        // The second row, a reply to a reply, shows both its own text and the name of the user it
        // answers.
        assertTrue(second.toString(), second.contains("我也想看。") && second.contains("阿离"));

        // With no reply tapped, the answer goes to the comment itself.
        EditText input = screen.findViewById(R.id.content);
        input.setText("我也喜欢旧诗集。");
        screen.findViewById(R.id.commentSubmit).performClick();
        // A successful answer appends a row, taking the count from 2 to 3.
        Screens.waitUntil(() -> replies.getChildCount() == 3);
        JsonObject toComment = Acting.stored("replies", r -> Acting.is(r, "text", "我也喜欢旧诗集。")).get(0);
        assertEquals("9341", toComment.get("comment_id").getAsString());
        // Answering the comment itself stores no reply_id.
        assertFalse(toComment.has("reply_id"));
        // Old tips are cleared so the wait below sees only the tip from the next answer.
        Acting.clearTips();

        // Tapping row 0 makes that reply the target of the next answer.
        replies.getChildAt(0).performClick();
        input.setText("借我看看吧。");
        screen.findViewById(R.id.commentSubmit).performClick();
        Acting.waitForTip("回复成功");
        // The new answer is appended last, so after the fourth row appears it sits at index 3.
        Screens.waitUntil(() -> replies.getChildCount() == 4);
        assertTrue(Screens.texts(replies.getChildAt(3)).contains("借我看看吧。"));
        List<JsonObject> stored = Acting.stored("replies", r -> Acting.is(r, "text", "借我看看吧。"));
        assertEquals(1, stored.size());
        assertEquals("9341", stored.get(0).get("comment_id").getAsString());
        // 9351 is the reply behind row 0, the row tapped above.
        assertEquals("9351", stored.get(0).get("reply_id").getAsString());
        assertEquals("1002", stored.get(0).get("user_id").getAsString());
    }

    @Test
    public void tapsAReplyWhenNoMeowIsNamed() {
        Acting.signIn("1002");
        // Without a meow only the comment is fetched, and tapping a reply still targets it.
        Activity screen = Acting.open(from -> UserNoticeReplyActivity.launchUserNoticeReplyActivity(from, -1, "9341", 3));
        LinearLayout replies = screen.findViewById(R.id.ll_reply);
        Screens.waitUntil(() -> replies.getChildCount() == 2);
        replies.getChildAt(0).performClick();
        String hint = String.valueOf(((EditText) screen.findViewById(R.id.content)).getHint());
        // The hint changes to the reply prefix once a reply is the target.
        assertTrue(hint, hint.startsWith("回复"));
    }
}
