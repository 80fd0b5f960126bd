package com.belvono.mono.ui.meow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * What a member who doesn't manage the group may do: report another's meow (once, after
 * saying yes), hide it ("不喜欢"), and delete only their own; pinning stays with the managers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ModerationRulesTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static Dialog menuOf(Activity list, String text) {
        Acting.tap(Acting.card(list, text).findViewById(R.id.right_btn));
        return Acting.dialog();
    }

    /** Answers the confirmation with its positive button, after checking its question. */
    private static void confirm(String question) {
        AlertDialog confirmation = (AlertDialog) Acting.dialog();
        assertEquals(question, ((TextView) confirmation.findViewById(android.R.id.message)).getText().toString());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int reports() {
        return Acting.stored("reports", r -> Acting.is(r, "object_type", 3) && Acting.is(r, "object_id", 1202)
                && Acting.is(r, "user_id", Acting.SHITOU)).size();
    }

    @Test
    public void aMemberReportsHidesAndDeletesOnlyTheirOwn() {
        Acting.signIn(Acting.SHITOU);
        Activity list = Acting.discussions();

        Dialog menu = menuOf(list, "周六的手作市集。");
        assertEquals(Arrays.asList("举报", "不喜欢"), Acting.entries(menu));
        menu.findViewById(R.id.btn_report).performClick();
        confirm("确定要举报这篇内容吗？");
        Acting.waitForTip("举报成功");
        assertEquals(1, reports());

        // A second report of the same meow is taken but stored once.
        Acting.clearTips();
        menuOf(list, "周六的手作市集。").findViewById(R.id.btn_report).performClick();
        confirm("确定要举报这篇内容吗？");
        Acting.waitForTip("举报成功");
        assertEquals(1, reports());

        menuOf(list, "周六的手作市集。").findViewById(R.id.btn_down).performClick();
        confirm("不喜欢这篇内容吗？");
        Acting.waitForTip("操作成功");
        assertEquals(1, Acting.stored("downs", d -> Acting.is(d, "object_type", 3) && Acting.is(d, "object_id", 1202)
                && Acting.is(d, "user_id", Acting.SHITOU)).size());

        // The member's own meow: delete, no hiding, no pin.
        assertEquals(Arrays.asList("举报", "删除"), Acting.entries(menuOf(list, "有人一起做陶艺吗？")));
    }
}
