/*
 * Checks the meow detail screen through three tests, each signing in as user 1001 through Reader
 * and opening the screen with MeowDetailActivity.launchMeowCommentActivity. The first reads the
 * header and the leading comments, then posts a comment. The second pages to the end, replies to
 * and bangs a comment, and makes a post fail by marking the meow deleted in the backend store. The
 * third opens a meow the screen rejects as deleted. Outcomes are checked against the backend's
 * stored records as well as the screen.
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

/** A meow's detail page with its comments, as a reader opens it from the comment button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MeowDetailTest {

    /**
     * Calls Screens.backend() once for the class, before any test opens a screen.
     */
    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Delegates to Reader.items, which walks all adapter positions and keeps only CommentItem
     * instances, so index 0 here is the comment shown at adapter position 1, as the checks below
     * rely on.
     */
    private static List<CommentItem> comments(ListView list) {
        return Reader.items(list, CommentItem.class);
    }

    @Test
    public void readsCommentsAndPostsOne() {
        Reader.signIn();
        Meow meow = Reader.meow("g", 801);
        Activity detail = Reader.open(from -> MeowDetailActivity.launchMeowCommentActivity(from, meow, false));
        ListView list = detail.findViewById(R.id.meow_comment_list);
        Screens.waitUntil(() -> comments(list).size() > 0);
        // The meow and its group head the page; the comments follow, with their latest replies.
        List<String> header = Screens.texts(list.getAdapter().getView(0, null, list));
        assertTrue(header.toString(), header.contains("慢读：城市的声音"));
        assertTrue(header.toString(), header.contains("今日读物"));
        List<String> first = Screens.texts(list.getAdapter().getView(1, null, list));
        assertTrue(first.toString(), first.contains("写得真好，早点铺那段有画面。"));
        // The first comment row also carries a link made of a fixed phrase around the count of
        // further replies; the regex accepts any number of digits.
        assertTrue(first.toString(), first.stream().anyMatch(t -> t.matches("更多\\d+条回复\\.\\.\\.")));
        List<CommentItem> items = comments(list);
        assertEquals("写得真好，早点铺那段有画面。", items.get(0).text);
        // The hot tag at items index 3 means indexes 0 to 2 are hot comments and index 4 is the
        // first normal one.
        assertTrue(items.get(3).isHotTag);
        // The largest create_time among all of meow 801's comments must equal the first normal
        // comment's, so normal comments begin with the latest.
        long newest = Screens.backend().all("comments").stream().filter(c -> c.get("object_id").getAsInt() == 801)
                .mapToLong(c -> c.get("create_time").getAsLong()).max().getAsLong();
        assertEquals(newest, items.get(4).create_time);

        ((EditText) detail.findViewById(R.id.content)).setText("清晨的城市确实安静。");
        detail.findViewById(R.id.commentSubmit).performClick();
        Reader.waitForTip("评论成功");

        // findFirst().get() throws when no stored comment has this text, which fails the test.
        JsonObject stored = Screens.backend().all("comments").stream()
                .filter(c -> "清晨的城市确实安静。".equals(c.get("text").getAsString())).findFirst().get();
        assertEquals("1001", stored.get("user_id").getAsString());
        assertEquals(801, stored.get("object_id").getAsInt());
        // Object type 3 is the type stored for a comment on meow 801; bangs and reports on
        // comments use 10 instead.
        assertEquals(3, stored.get("object_type").getAsInt());
        assertTrue(comments(list).stream().anyMatch(c -> "清晨的城市确实安静。".equals(c.text) && "阿离".equals(c.user.name)));
        // The box is emptied once the post succeeds.
        assertEquals("", ((EditText) detail.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void pagesToTheEndRepliesBangsAndFails() {
        Reader.signIn();
        Meow meow = Reader.meow("g", 801);
        Activity detail = Reader.open(from -> MeowDetailActivity.launchMeowCommentActivity(from, meow, false));
        ListView list = detail.findViewById(R.id.meow_comment_list);
        Screens.waitUntil(() -> comments(list).size() > 0);

        // Scrolling to the end asks for page 2 (the oldest comment), then page 3, which is empty and ends paging.
        int mark = Reader.mark();
        // Selecting the last row triggers the load of the next page.
        list.setSelection(list.getCount() - 1);
        Screens.waitUntil(() -> comments(list).stream().anyMatch(c -> "最早的一条评论".equals(c.text)));
        // A second scroll to the end is needed because page 2 appended rows, so the end moved.
        list.setSelection(list.getCount() - 1);
        Reader.waitForRequest(mark, "page=3");
        // mScrollListener is private, so it is read by reflection; canLoadMore turning false after
        // the empty page is what stops further paging.
        Screens.waitUntil(() -> !((EndlessScrollListener) ReflectionHelpers.getField(detail, "mScrollListener")).canLoadMore);
        // Scrolling back up and down again after paging ended must not ask for page 4.
        list.setSelection(0);
        list.setSelection(list.getCount() - 1);
        Screens.waitUntil(() -> true);
        List<String> asked = Screens.backend().requests().subList(mark, Reader.mark());
        assertFalse(asked.toString(), asked.stream().anyMatch(r -> r.contains("page=4")));
        // The oldest comment appears exactly once, so the extra scrolls did not load page 2 a
        // second time.
        assertEquals(1, comments(list).stream().filter(c -> "最早的一条评论".equals(c.text)).count());

        // Tapping a comment answers it: the box takes at most 200 characters, and the reply is stored under that comment.
        int position = 5;
        CommentItem target = (CommentItem) list.getItemAtPosition(position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        EditText box = detail.findViewById(R.id.content);
        // After the tap, the hint names the comment's author, showing the box is in reply mode.
        assertTrue(box.getHint().toString(), box.getHint().toString().contains(target.user.name));
        // A fresh char array of 300 holds NUL characters, each replaced by the same character,
        // giving 300 characters; the box keeps only 200.
        box.setText(new String(new char[300]).replace('\0', '字'));
        assertEquals(200, box.getText().length());
        box.setText("说得对");
        detail.findViewById(R.id.commentSubmit).performClick();
        Reader.waitForTip("回复成功");
        assertTrue(Screens.backend().all("replies").stream().anyMatch(r -> "说得对".equals(r.get("text").getAsString())
                && target.id.equals(r.get("comment_id").getAsString()) && "1001".equals(r.get("user_id").getAsString())));
        // After the reply is sent, the hint returns to its default text, so the next post is a
        // plain comment again.
        assertEquals("说点什么吧", box.getHint().toString());

        // Banging a comment is stored once for the reader.
        CommentItem banged = (CommentItem) list.getItemAtPosition(position);
        int before = banged.bang_num;
        // The bang control is clicked on a freshly built view of row 5.
        list.getAdapter().getView(position, null, list).findViewById(R.id.ll_bang).performClick();
        Screens.waitUntil(() -> banged.bang_num == before + 1);
        // Exactly one bang of object_type 10 by user 1001 may exist for this comment.
        assertEquals(1, Screens.backend().all("bangs").stream().filter(b -> b.get("object_type").getAsInt() == 10
                && banged.id.equals(b.get("object_id").getAsString()) && "1001".equals(b.get("user_id").getAsString())).count());

        // A comment on a meow deleted meanwhile fails and keeps the text.
        Screens.backend().store().find("meows", "id", 801).addProperty("meow_status", "D");
        try {
            box.setText("还在吗");
            detail.findViewById(R.id.commentSubmit).performClick();
            Reader.waitForTip("评论失败");
            // A failed post leaves the text in the box so it can be sent again.
            assertEquals("还在吗", box.getText().toString());
        } finally {
            Screens.backend().store().find("meows", "id", 801).remove("meow_status");
        }
    }

    @Test
    public void aDeletedMeowClosesAtOnce() {
        Reader.signIn();
        // Meow 4 from source p is one the screen reports as deleted; it shows a tip and finishes
        // straight away.
        Meow meow = Reader.meow("p", 4);
        Activity detail = Reader.open(from -> MeowDetailActivity.launchMeowCommentActivity(from, meow, false));
        Reader.waitForTip("猫贴已被删除");
        assertTrue(detail.isFinishing());
    }
}
