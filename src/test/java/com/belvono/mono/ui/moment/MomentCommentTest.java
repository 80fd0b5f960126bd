/*
 * Signs in as SHITOU, opens the profile through Moments and then moment 1201's page, posts a
 * comment from its box and checks the stored record, the page's list and the count on the moment's
 * row of a newly opened profile. The comment count is read from the store first, so the checks
 * hold for whatever comments exist beforehand.
 */
package com.belvono.mono.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.ui.meow.Acting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Commenting on a moment from its page, opened with the comment button of its row on a profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MomentCommentTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void commentsOnAMoment() {
        Acting.signIn(Acting.SHITOU);
        Activity line = Moments.profile();
        int before = Acting.stored("comments", c -> Acting.is(c, "object_type", 42) && Acting.is(c, "object_id", 1201)).size();
        Activity detail = Moments.detail(line, "1201");
        // Waits for the page to list the stored comments, so the later before + 1 counts only the
        // new one.
        Screens.waitUntil(() -> Moments.comments(detail).size() == before);
        assertTrue(Screens.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("广播", "木子")));

        EditText box = detail.findViewById(R.id.content);
        box.setText("恭喜，去看看木子的作品。");
        detail.findViewById(R.id.commentSubmit).performClick();
        Acting.waitForTip("评论成功");

        assertEquals(1, Acting.stored("comments", c -> Acting.is(c, "object_type", 42) && Acting.is(c, "object_id", 1201)
                && Acting.is(c, "user_id", Acting.SHITOU) && Acting.is(c, "text", "恭喜，去看看木子的作品。")).size());
        // Listed first, and every comment once.
        assertEquals(before + 1, Moments.comments(detail).size());
        // The new comment is expected at index 0, with the signed-in user's name.
        CommentItem first = Moments.comments(detail).get(0);
        assertEquals("恭喜，去看看木子的作品。", first.text);
        assertEquals("石头", first.user.name);
        // A sent comment leaves the box empty.
        assertEquals("", box.getText().toString());

        // The profile counts the new comment on the moment's row.
        detail.finish();
        line.finish();
        // Both screens are finished and a profile is opened again; its row's btn_comment text must
        // count the new comment.
        TextView count = Moments.row(Moments.profile(), "1201").findViewById(R.id.btn_comment);
        assertEquals(String.valueOf(before + 1), count.getText().toString());
    }
}
