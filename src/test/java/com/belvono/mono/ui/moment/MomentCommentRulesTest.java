package com.belvono.mono.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.meow.Acting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules of the comment box on a moment's page: a blank comment is not sent, tapping a
 * comment answers it, a draft waits for the next visit, and a moment deleted meanwhile refuses the
 * comment and keeps the text, or closes its page when opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MomentCommentRulesTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static boolean posted(int mark, String path) {
        return Acting.asked(mark).stream().anyMatch(r -> r.startsWith("POST " + path));
    }

    @Test
    public void blankRepliesDraftsAndDeletedMoments() {
        Acting.signIn(Acting.SHITOU);
        Activity line = Moments.profile();
        Activity detail = Moments.detail(line, "1201");
        Screens.waitUntil(() -> Moments.texts(detail).contains("我也关注了。"));
        EditText box = detail.findViewById(R.id.content);

        int mark = Acting.mark();
        box.setText("   ");
        detail.findViewById(R.id.commentSubmit).performClick();
        Screens.waitUntil(() -> true);
        assertTrue(!posted(mark, "/api/v3/comment/"));

        // Tapping 木子's comment answers it; the reply is stored under that comment.
        ListView list = detail.findViewById(R.id.moment_comment_list);
        int position = list.getHeaderViewsCount() + Moments.texts(detail).indexOf("我也关注了。");
        list.setSelection(position);
        Screens.waitUntil(() -> true);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        assertTrue(box.getHint().toString(), box.getHint().toString().contains("木子"));
        box.setText("我也想去。");
        detail.findViewById(R.id.commentSubmit).performClick();
        Acting.waitForTip("回复成功");
        assertEquals(1, Acting.stored("replies", r -> Acting.is(r, "comment_id", 1201) && Acting.is(r, "text", "我也想去。")
                && Acting.is(r, "user_id", Acting.SHITOU)).size());
        assertEquals("说点什么吧", box.getHint().toString());

        // A comment not sent yet is back on the next visit.
        box.setText("还没想好怎么说");
        detail.finish();
        Activity again = Moments.detail(line, "1201");
        EditText sameBox = again.findViewById(R.id.content);
        assertEquals("还没想好怎么说", sameBox.getText().toString());

        // The moment is deleted while the page is open: the comment is refused and the text stays.
        Screens.backend().store().find("moments", "moment_id", "1201").addProperty("status", "D");
        try {
            again.findViewById(R.id.commentSubmit).performClick();
            Acting.waitForTip("评论失败");
            assertEquals("还没想好怎么说", sameBox.getText().toString());
            assertTrue(Acting.stored("comments", c -> Acting.is(c, "text", "还没想好怎么说")).isEmpty());

            // Opened now, from a notice about it, its page says so and closes.
            Activity gone = Acting.open(from -> MomentDetailActivity.launchMomentDetailActivity(from, "1201"));
            Acting.waitForTip("广播已被删除");
            assertTrue(gone.isFinishing());
        } finally {
            Screens.backend().store().find("moments", "moment_id", "1201").addProperty("status", "A");
        }
    }
}
