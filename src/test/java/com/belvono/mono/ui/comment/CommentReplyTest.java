/*
 * Opens comment 8501's reply thread through the "more replies" link on the meow's page, then posts
 * replies, pages the thread and deletes a reply. openThread serves both tests and returns once the
 * thread shows replies. Each test checks the list on screen against rows read back from the
 * backend store. Paging is followed through the request log and through the activity's scroll
 * listener, whose canLoadMore flag is read by reflection.
 */
package com.belvono.mono.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.ui.comment.activity.CommentReplyActivity;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A comment's thread, opened from "more replies" under the comment on the meow's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CommentReplyTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static List<ReplyItem> replies(ListView list) {
        // Keeps only the ReplyItem entries among the list's items.
        return Reader.items(list, ReplyItem.class);
    }

    /** Opens the meow's page and taps "more replies" under its most banged comment. */
    private static Activity openThread() {
        Reader.signIn();
        Meow meow = Reader.meow("g", 801);
        Activity detail = Reader.open(from -> MeowDetailActivity.launchMeowCommentActivity(from, meow, false));
        ListView comments = detail.findViewById(R.id.meow_comment_list);
        Screens.waitUntil(() -> comments.getAdapter().getCount() > 1);
        // Scrolling to position 1 puts that item at the top, so child 0 below is its row.
        comments.setSelection(1);
        Screens.waitUntil(() -> comments.getFirstVisiblePosition() == 1 && comments.getChildCount() > 0);
        // The item at position 1 must be comment 8501, whose thread both tests expect.
        assertEquals("8501", ((CommentItem) comments.getItemAtPosition(1)).id);
        comments.getChildAt(0).findViewById(R.id.more_reply).performClick();
        Activity thread = Screens.next(detail);
        assertTrue(thread instanceof CommentReplyActivity);
        ListView list = thread.findViewById(R.id.replyList);
        Screens.waitUntil(() -> replies(list).size() > 0);
        return thread;
    }

    @Test
    public void readsTheThreadAndReplies() {
        Activity thread = openThread();
        ListView list = thread.findViewById(R.id.replyList);
        List<String> screen = Screens.texts(thread.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("阿离 的评论"));
        assertTrue(screen.toString(), screen.contains("写得真好，早点铺那段有画面。"));
        assertTrue(screen.toString(), screen.contains("谢谢，那是我家楼下。"));
        assertEquals("谢谢，那是我家楼下。", replies(list).get(0).text);
        // The first load already brings at least ten replies.
        assertTrue(replies(list).size() >= 10);

        EditText box = thread.findViewById(R.id.content);
        box.setText("我也住在附近");
        thread.findViewById(R.id.replySubmit).performClick();
        Screens.waitUntil(() -> replies(list).stream().anyMatch(r -> "我也住在附近".equals(r.text)));
        // The new reply is found in the store by its text; get() fails the test if none was
        // stored.
        JsonObject stored = Screens.backend().all("replies").stream()
                .filter(r -> "我也住在附近".equals(r.get("text").getAsString())).findFirst().get();
        assertEquals("8501", stored.get("comment_id").getAsString());
        assertEquals("1001", stored.get("user_id").getAsString());
        // A reply to the comment itself carries no reply_id, unlike the reply to a reply in the
        // next test.
        assertFalse(stored.has("reply_id"));
        // The input box is emptied after a successful send.
        assertEquals("", box.getText().toString());
    }

    @Test
    public void answersARepliesToTheEndAndDeletesItsOwn() {
        // Mark taken before opening, so the page requests waited for below include every request
        // the thread makes.
        int mark = Reader.mark();
        Activity thread = openThread();
        ListView list = thread.findViewById(R.id.replyList);

        // Tapping a reply answers that reply: the new one names whom it answers.
        ReplyItem target = replies(list).get(1);
        assertEquals("白舟", target.user.name);
        // Index 1 among replies sits at the header count plus 1.
        int position = list.getHeaderViewsCount() + 1;
        // Passes a row view made fresh from the adapter, not one from the screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        EditText box = thread.findViewById(R.id.content);
        assertTrue(box.getHint().toString(), box.getHint().toString().contains("白舟"));
        box.setText("回复白舟");
        thread.findViewById(R.id.replySubmit).performClick();
        Screens.waitUntil(() -> replies(list).stream().anyMatch(r -> "回复白舟".equals(r.text)));
        ReplyItem mine = replies(list).stream().filter(r -> "回复白舟".equals(r.text)).findFirst().get();
        assertEquals("白舟", mine.mentioned_user.name);
        // The stored reply points back through reply_id to the reply it answers.
        assertEquals(target.id, Screens.backend().store().find("replies", "id", mine.id).get("reply_id").getAsString());

        // Scrolling to the end fetches page 2, then an empty page 3 ends paging.
        list.setSelection(list.getCount() - 1);
        Reader.waitForRequest(mark, "page=2");
        Screens.waitUntil(() -> replies(list).stream().anyMatch(r -> "最新的一条回复".equals(r.text)));
        list.setSelection(list.getCount() - 1);
        Reader.waitForRequest(mark, "page=3");
        // The empty page 3 clears canLoadMore on the activity's scroll listener, which is read by
        // reflection from mScrollListener.
        Screens.waitUntil(() -> !((EndlessScrollListener) ReflectionHelpers.getField(thread, "mScrollListener")).canLoadMore);
        list.setSelection(0);
        // Scrolling away and back to the end must not ask for page 4 once loading more is off.
        list.setSelection(list.getCount() - 1);
        Screens.waitUntil(() -> true);
        // Requests from the mark up to the current end of the log.
        List<String> asked = Screens.backend().requests().subList(mark, Reader.mark());
        assertFalse(asked.toString(), asked.stream().anyMatch(r -> r.contains("page=4")));

        // Long-pressing one's own reply offers delete, which removes it from the thread and the store.
        int own = list.getHeaderViewsCount() + replies(list).indexOf(mine);
        // The header count plus the reply's index gives its position; the listener is called
        // directly.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(own, null, list), own, own);
        Screens.waitUntil(() -> true);
        // The menu is a support DialogFragment found under the tag "menu", shown once the wait
        // above has passed.
        android.support.v4.app.DialogFragment menu = (android.support.v4.app.DialogFragment)
                ((android.support.v4.app.FragmentActivity) thread).getSupportFragmentManager().findFragmentByTag("menu");
        menu.getDialog().findViewById(R.id.btn_delete).performClick();
        Screens.waitUntil(() -> replies(list).stream().noneMatch(r -> mine.id.equals(r.id)));
        // The reply is gone from the store too: find returns null for its id.
        assertEquals(null, Screens.backend().store().find("replies", "id", mine.id));
    }
}
