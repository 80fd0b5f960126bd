/*
 * Follows a reply notice into MomentCommentReplyActivity: it waits for the moment's request and
 * for one reply in the list, and checks the moment, the comment and that reply on screen. The
 * notice must then be stored as read. Tapping the reply aims the input at its author; submitting
 * stores one reply under the comment and appends it to the list. NoticeScreens supplies the
 * signed-in me tab, the notice list and the store lookups.
 */
package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.ui.meow.Acting;
import com.belvono.mono.ui.moment.MomentCommentReplyActivity;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A reply to my comment on a moment opens the moment with the comment's thread, where I answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NoticeMomentTest {

    @BeforeClass
    public static void backend() {
        // Called once before the tests so the backend the screens rely on exists.
        Screens.backend();
    }

    static List<ReplyItem> replies(ListView list) {
        // Keeps only the ReplyItem entries, in adapter order, skipping the moment and comment
        // entries mixed into the same adapter.
        List<ReplyItem> replies = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ReplyItem) {
                replies.add((ReplyItem) list.getAdapter().getItem(i));
            }
        }
        return replies;
    }

    @Test
    public void opensTheThreadOfAReplyAndAnswersIt() {
        Activity main = NoticeScreens.meTab();
        Activity notices = NoticeScreens.notices(main);
        // The mark is taken before the click, so waitForRequest considers only requests made after
        // it.
        int mark = Me.mark();
        NoticeScreens.row(notices, "回复了你的评论").findViewById(R.id.notice_layout).performClick();
        Activity thread = Screens.next(notices);
        assertTrue(thread instanceof MomentCommentReplyActivity);
        // The thread screen loads moment 2602 before its list can fill.
        Me.waitForRequest(mark, "/moment/2602/");
        ListView list = thread.findViewById(R.id.replyList);
        // The adapter may still be null right after the screen opens.
        Screens.waitUntil(() -> list.getAdapter() != null && replies(list).size() == 1);

        // The moment on top, then my comment and 南星's reply.
        List<String> screen = Screens.texts(thread.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("评论回复"));
        assertTrue(screen.toString(), screen.stream().anyMatch(t -> t.startsWith("阿青 关注了")));
        assertTrue(screen.toString(), screen.contains("欢迎南星。"));
        assertEquals("谢谢你。", replies(list).get(0).text);
        // Opening the thread marks notice 2602 read in the store.
        Screens.waitUntil(() -> NoticeScreens.read(2602));

        // Tapping 南星's reply answers it; the answer is stored under my comment and listed.
        int position = list.getHeaderViewsCount();
        // position equals the header count, so it is the first non-header row, the reply.
        // Subtracting the first visible position turns it into a child index: with two headers and
        // nothing scrolled, that is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        EditText box = thread.findViewById(R.id.content);
        // The hint names the author of the reply being answered.
        assertTrue(box.getHint().toString(), box.getHint().toString().contains("南星"));
        box.setText("不客气。");
        thread.findViewById(R.id.replySubmit).performClick();
        Acting.waitForTip("回复成功");
        // Exactly one stored reply must match: under comment 2602, answering reply 2601, by 林间,
        // with the typed text.
        assertEquals(1, Acting.stored("replies", r -> Acting.is(r, "comment_id", 2602) && Acting.is(r, "reply_id", 2601)
                && Acting.is(r, "user_id", NoticeScreens.LIN) && Acting.is(r, "text", "不客气。")).size());
        // The new reply is listed after the existing one, and the box below is cleared.
        assertEquals("不客气。", replies(list).get(1).text);
        assertEquals("", box.getText().toString());
    }
}
