/*
 * Opens a moment's comment page from a user's timeline, posts a comment, then long-presses
 * comments to use their menu: the signed-in user deletes their own comment and reports another
 * user's. The comments helper reads comment texts straight from the adapter. longPress turns a
 * comment text into an adapter position, scrolls it into view and calls the list's long-click
 * listener, so both helpers depend on the adapter's order of headers and comment items.
 */
package com.belvono.mono.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.ui.meow.Acting;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A long press on a comment of a moment's page opens its menu; the writer
 * deletes their own comment, anyone else reports it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CommentMenuTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static List<String> comments(ListView list) {
        List<String> texts = new ArrayList<>();
        // Only CommentItem entries are kept, so other row types don't count among the returned
        // texts.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CommentItem) {
                texts.add(((CommentItem) item).text);
            }
        }
        return texts;
    }

    /** Presses the comment long, as a finger does, and returns the menu it opens. */
    private static Dialog longPress(ListView list, String text) {
        // Position is the header count plus the index among comments, which holds while no other
        // item type precedes the comments; with 1 header and the comment third, position is 3.
        int position = list.getHeaderViewsCount() + comments(list).indexOf(text);
        // Scrolls the row into view so that it has a child view.
        list.setSelection(position);
        Screens.waitUntil(() -> true);
        // The child index is the position less the first visible position; the listener is called
        // directly with id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        return Acting.dialog();
    }

    @Test
    public void deletesOwnCommentAndReportsAnother() {
        Acting.signIn(Acting.SHITOU);
        User qinghe = new User();
        qinghe.user_id = "1201";
        Activity line = Acting.open(from -> UserLineActivity.launchUserLine(from, qinghe));
        Screens.waitUntil(() -> ((ListView) line.findViewById(R.id.user_line_list)).getAdapter().getCount() > 1);
        ListView lines = line.findViewById(R.id.user_line_list);
        Activity detail = null;
        // Stops at the first timeline entity of moment 1201 and opens its comments through that
        // row's comment button.
        for (int i = 0; i < lines.getAdapter().getCount() && detail == null; i++) {
            Object item = lines.getAdapter().getItem(i);
            if (item instanceof com.belvono.mono.model.Entity && "1201".equals(((com.belvono.mono.model.Entity) item).moment_id)) {
                lines.setSelection(i);
                Screens.waitUntil(() -> true);
                // setSelection brings row i on screen, and its child index is i less the first
                // visible position.
                lines.getChildAt(i - lines.getFirstVisiblePosition()).findViewById(R.id.btn_comment).performClick();
                detail = Screens.next(line);
            }
        }
        ListView list = detail.findViewById(R.id.moment_comment_list);
        Screens.waitUntil(() -> comments(list).contains("我也关注了。"));

        ((EditText) detail.findViewById(R.id.content)).setText("先占个座。");
        detail.findViewById(R.id.commentSubmit).performClick();
        Acting.waitForTip("评论成功");

        Dialog menu = longPress(list, "先占个座。");
        // The writer's own comment offers delete and copy.
        assertEquals(Arrays.asList("删除", "复制"), Acting.entries(menu));
        menu.findViewById(R.id.btn_delete).performClick();
        Acting.waitForTip("删除成功");
        assertFalse(comments(list).contains("先占个座。"));
        // The deletion reaches the store: no comment with that text is left.
        assertEquals(0, Acting.stored("comments", c -> Acting.is(c, "text", "先占个座。")).size());

        menu = longPress(list, "我也关注了。");
        // Another user's comment offers report and copy instead of delete.
        assertEquals(Arrays.asList("举报", "复制"), Acting.entries(menu));
        menu.findViewById(R.id.btn_report).performClick();
        Acting.waitForTip("举报成功");
        // Exactly one report row must exist with object_type 10, object_id 1201 and the signed-in
        // user as reporter.
        assertEquals(1, Acting.stored("reports", r -> Acting.is(r, "object_type", 10) && Acting.is(r, "object_id", 1201)
                && Acting.is(r, "user_id", Acting.SHITOU)).size());
    }
}
