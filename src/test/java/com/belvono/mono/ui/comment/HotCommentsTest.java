/*
 * Drives the hot-comments flow under Robolectric against the backend that Screens.backend()
 * exposes. It opens meow 801's detail page through Reader, clicks the hot tag row at adapter
 * position 4, and checks the resulting hot list against the backend's comments and bangs records.
 * It then replies to and reports one row, the first not written by user 1001, and looks for both
 * in the backend's replies and reports records.
 */
package com.belvono.mono.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.comment.activity.HotCommentsActivity;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** All hot comments of a meow, opened from the hot-comment tag row on the meow's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HotCommentsTest {

    /**
     * Calls Screens.backend() once for the class, before any test opens a screen; Reader.signIn
     * makes the same call again per test.
     */
    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Reads every adapter position, not only the rows laid out on screen, and keeps the text of
     * each CommentItem; items of other types are dropped, so the size counts comments only.
     */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CommentItem) {
                texts.add(((CommentItem) item).text);
            }
        }
        return texts;
    }

    @Test
    public void readsHotCommentsRepliesAndReports() {
        Reader.signIn();
        Meow meow = Reader.meow("g", 801);
        Activity detail = Reader.open(from -> MeowDetailActivity.launchMeowCommentActivity(from, meow, false));
        ListView comments = detail.findViewById(R.id.meow_comment_list);
        // More than four items are needed because position 4 is read on the next line.
        Screens.waitUntil(() -> comments.getAdapter().getCount() > 4);
        // Three hot comments are on the page; the tag row below them leads to the rest.
        assertTrue(((CommentItem) comments.getItemAtPosition(4)).isHotTag);
        // The row view is built fresh from the adapter rather than taken from the ListView's
        // children, so the click works whether or not that row is laid out.
        comments.getAdapter().getView(4, null, comments).findViewById(R.id.more_hot_comment).performClick();
        Activity hot = Screens.next(detail);
        assertTrue(hot instanceof HotCommentsActivity);
        ListView list = hot.findViewById(R.id.hot_comment_list);
        // The hot list loads on its own after the screen starts, so its texts are awaited before
        // anything is compared.
        Screens.waitUntil(() -> texts(list).size() > 0);
        // Every comment of the meow that someone banged, most banged first.
        long banged = Screens.backend().all("comments").stream().filter(c -> c.get("object_id").getAsInt() == 801
                && Screens.backend().all("bangs").stream().anyMatch(b -> b.get("object_type").getAsInt() == 10
                && b.get("object_id").getAsString().equals(c.get("id").getAsString()))).count();
        // Requiring more than three keeps the check meaningful: the detail page showed three hot
        // comments, and the full list must hold more than that.
        assertTrue(banged > 3);
        // The list must hold exactly as many comments as have at least one bang of object_type 10
        // whose object_id equals the comment id as a string, so an unbanged comment must not
        // appear and none may repeat.
        assertEquals(banged, texts(list).size());
        // The first text pins the order: the seed's most banged comment must lead the list.
        assertEquals("写得真好，早点铺那段有画面。", texts(list).get(0));
        assertTrue(Screens.texts(hot.getWindow().getDecorView()).contains("写得真好，早点铺那段有画面。"));

        // Tapping someone else's hot comment answers it.
        int position = 0;
        // Advances past rows whose author id is 1001, the reader that Reader.signIn saved, so the
        // chosen row belongs to someone else.
        while ("1001".equals(((CommentItem) list.getItemAtPosition(position)).user.user_id)) {
            position++;
        }
        int row = position;
        // The chosen item is kept so its id can be matched against the stored reply's comment_id
        // and later the report's object_id.
        CommentItem other = (CommentItem) list.getItemAtPosition(row);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        EditText box = hot.findViewById(R.id.content);
        box.setText("热评也要回复");
        hot.findViewById(R.id.replySubmit).performClick();
        // Waits for a reply with the typed text to be stored before checking which comment it is
        // attached to.
        Screens.waitUntil(() -> Screens.backend().all("replies").stream().anyMatch(r -> "热评也要回复".equals(r.get("text").getAsString())));
        assertTrue(Screens.backend().all("replies").stream().anyMatch(r -> "热评也要回复".equals(r.get("text").getAsString())
                && other.id.equals(r.get("comment_id").getAsString())));

        // Long-pressing it offers report, which the backend records.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        // Screens.waitUntil gets a condition that holds at once; the menu fragment is looked up
        // only after this call returns.
        Screens.waitUntil(() -> true);
        // The menu is found by the tag "menu" in the activity's support fragment manager; had it
        // not been added, the lookup would give null and the click below would fail.
        DialogFragment menu = (DialogFragment) ((FragmentActivity) hot).getSupportFragmentManager().findFragmentByTag("menu");
        menu.getDialog().findViewById(R.id.btn_report).performClick();
        Reader.waitForTip("举报成功");
        // The report must name the chosen comment, use object_type 10 as the comment bangs do, and
        // be filed by user 1001.
        assertTrue(Screens.backend().all("reports").stream().anyMatch(r -> other.id.equals(r.get("object_id").getAsString())
                && r.get("object_type").getAsInt() == 10 && "1001".equals(r.get("user_id").getAsString())));
    }
}
