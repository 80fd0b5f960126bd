/*
 * Signs in user 1601 through the Me helpers and opens item 501's comment screen with
 * MONORouter.startCommentActivity. It then checks the four comments in order, the request for page
 * 2, and that a posted comment both appears in the list and is stored once in item_comments with
 * the user and item ids.
 */
package com.belvono.mono.ui.comment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.tabMono.Me;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The old comment screen of an item lists its comments a page at a time, latest first, and
 * posts the one the user writes.
 */
@RunWith(RobolectricTestRunner.class)
public class OldCommentTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Every adapter item is cast to CommentItem with no type check, so this helper relies on the
     * list holding no other kind of row.
     */
    private static List<String> comments(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((CommentItem) list.getAdapter().getItem(i)).text);
        }
        return texts;
    }

    @Test
    public void listsTheItemsCommentsAndPostsOne() {
        Me.signIn("1601", "jiuyu-token-1601");
        Activity screen = Me.open(from -> MONORouter.startCommentActivity(from, "501", 4));
        ListView list = screen.findViewById(R.id.mList);
        // a page of three, the next page follows as the short list reaches its end
        Screens.waitUntil(() -> list.getAdapter().getCount() == 4);
        // The expected order is the order the two pages arrive in.
        assertEquals(Arrays.asList("想起了小时候。", "第二段最打动我。", "收藏了，慢慢看。", "这篇写得真好。"), comments(list));
        // The exact page 2 path for item 501 must be among all requests the backend served.
        assertTrue(Screens.backend().requests().stream().anyMatch(r -> r.contains("/item/501/comment/normal_list/?page=2")));
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("想起了小时候。"));

        EditText content = screen.findViewById(R.id.content);
        content.setText("读完又读了一遍。");
        screen.findViewById(R.id.commentSubmit).performClick();
        // Waits until the new comment is in the list, which shows the post returned before the
        // store is checked.
        Screens.waitUntil(() -> comments(list).contains("读完又读了一遍。"));
        List<JsonObject> stored = Screens.backend().store().filter("item_comments",
                c -> "读完又读了一遍。".equals(Store.str(c, "text")));
        // Exactly one stored row may carry the posted text.
        assertEquals(1, stored.size());
        assertEquals("1601", Store.str(stored.get(0), "user_id"));
        // Store.num gets -1 as a fallback, so a missing item_id makes this check fail.
        assertEquals(501, Store.num(stored.get(0), "item_id", -1));
    }
}
