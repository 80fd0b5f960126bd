/*
 * Opens group 1 as a plain member and waits for its content list to lay out. It then checks the
 * header texts: the member count taken from the store, the name, the description and the master.
 * Last, it checks that the pinned meow is the first row.
 */
package com.belvono.mono.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A group link opens the group's page with its header and the first page of its meows. */
@RunWith(RobolectricTestRunner.class)
public class GroupPageTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void aGroupLinkOpensItsPageWithHeaderAndPinnedMeowFirst() {
        Member.signIn("1002", "bob-token-0002");

        Activity page = Member.openGroup(1);
        RecyclerView list = page.findViewById(R.id.group_content_list);
        // The test waits for a laid-out child, because getChildAt(0) below is null until then.
        Screens.waitUntil(() -> list.getChildCount() > 0);

        assertTrue(page instanceof GroupContentActivity);
        List<String> texts = Member.texts(page);
        // The expected count is taken from the stored memberships of group 1, so the "N 人关注" check
        // follows the seed data rather than a fixed number.
        int members = Member.stored("group_members", m -> Store.num(m, "group_id", -1) == 1).size();
        assertTrue(texts.toString(), texts.contains(members + " 人关注"));
        assertTrue(texts.contains("今日读物"));
        assertTrue(texts.contains("挑选值得一读的文章。"));
        // 陈墨 is the name shown with 站长 (master) on group 1's member list.
        assertTrue(texts.contains("陈墨"));
        // The pinned meow leads the list, above newer ones.
        assertEquals(true, Screens.texts(list.getChildAt(0)).contains("推荐一家街角书店。"));
    }
}
