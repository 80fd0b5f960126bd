/*
 * Signs in as MUZI and uses the overflow menu of cards in the craft group's discussions to pin a
 * meow, check that it leads the list before and after a fresh visit, unpin it and delete another.
 * Each step checks the tip and the meows record, and later steps rely on the state the earlier
 * ones left.
 */
package com.belvono.mono.ui.meow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A group admin pins a discussion to the top of the list, takes the pin off, and deletes a meow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ModerateMeowTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Taps the card's right_btn and returns the latest showing dialog, which is the menu that tap
     * opened.
     */
    private static Dialog menuOf(Activity list, String text) {
        Acting.tap(Acting.card(list, text).findViewById(R.id.right_btn));
        return Acting.dialog();
    }

    @Test
    public void anAdminPinsUnpinsAndDeletes() {
        Acting.signIn(Acting.MUZI);
        Activity list = Acting.discussions();
        // Checked first, so the later check proves that pinning moved it to the top.
        assertFalse("有人一起做陶艺吗？".equals(Acting.firstCard(list)));

        Dialog menu = menuOf(list, "有人一起做陶艺吗？");
        assertEquals(Arrays.asList("置顶", "举报", "不喜欢", "删除（管理员）"), Acting.entries(menu));
        menu.findViewById(R.id.btn_top).performClick();
        Acting.waitForTip("置顶成功");
        assertTrue(Acting.stored("meows", m -> Acting.is(m, "id", 1201)).get(0).get("is_top").getAsBoolean());
        // The pinned meow leads the list, as every later visit shows it.
        assertEquals("有人一起做陶艺吗？", Acting.firstCard(list));
        list.finish();
        list = Acting.discussions();
        assertEquals("有人一起做陶艺吗？", Acting.firstCard(list));

        menu = menuOf(list, "有人一起做陶艺吗？");
        assertTrue(Acting.entries(menu).contains("取消置顶"));
        menu.findViewById(R.id.btn_top).performClick();
        Acting.waitForTip("取消成功");
        // Unpinning removes the is_top field entirely rather than setting it to false.
        assertFalse(Acting.stored("meows", m -> Acting.is(m, "id", 1201)).get(0).has("is_top"));

        // The admin's own meow: deleting it removes the card.
        menu = menuOf(list, "刚做好的书签。");
        assertEquals(Arrays.asList("置顶", "举报", "删除", "删除（管理员）"), Acting.entries(menu));
        menu.findViewById(R.id.btn_delete).performClick();
        Acting.waitForTip("删除成功");
        // Deletion marks the record with meow_status "D" instead of removing it; Acting.shows then
        // scans every position for the card.
        assertEquals("D", Acting.stored("meows", m -> Acting.is(m, "id", 1204)).get(0).get("meow_status").getAsString());
        assertFalse(Acting.shows(list, "刚做好的书签。"));
    }
}
