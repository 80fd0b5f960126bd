/*
 * Signs in as user 1002, opens group 1 through Member.openGroup, taps the discuss link and checks
 * the next screen. That screen must be a MeowListActivity that requested the group's kind-2
 * content. Its list must hold exactly as many rows as the store has meows with group_id 1 and kind
 * 2 whose meow_status is not "D". Signing in again as the same user must then rebuild the list
 * with a new adapter, keep the same row count and leave the avatar row at the same size.
 */
package com.belvono.mono.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.ui.tabMono.activity.MeowListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A topic group's "discuss" link opens its discussion list. */
@RunWith(RobolectricTestRunner.class)
public class MeowListTest {

    /**
     * Runs once before the class's tests; Member.signIn calls Screens.backend() again on every
     * sign-in.
     */
    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void theDiscussLinkListsTheGroupsDiscussions() {
        Member.signIn("1002", "bob-token-0002");
        Activity page = Member.openGroup(1);

        // Taken before the click, so waitForRequest ignores the "/group/1/content/kind/" request
        // that openGroup already waited for and counts only what the discuss screen asks.
        int mark = Member.mark();
        Member.click(page, R.id.text_discuss_info);
        Activity discussions = Screens.next(page);
        Member.waitForRequest(mark, "/group/1/content/kind/2");
        RecyclerView list = discussions.findViewById(R.id.group_content_list);
        // Member.row scrolls through the list and returns null while no row shows the text, so
        // this keeps polling until the first page has been bound.
        Screens.waitUntil(() -> Member.row(list, "大家最近在读什么？") != null);

        assertTrue(discussions instanceof MeowListActivity);
        assertTrue(Member.texts(discussions).contains("今日读物的讨论区"));
        assertTrue(Member.row(list, "求推荐散文集。") != null);
        // The list holds the group's discussions alone; its topic meows stay on the group page.
        assertEquals(Member.stored("meows", m -> Store.num(m, "group_id", -1) == 1 && Store.num(m, "kind", -1) == 2
                && !"D".equals(Store.str(m, "meow_status"))).size(), list.getAdapter().getItemCount());

        // A user change lists the first page afresh, with the same member avatars once.
        ViewGroup avatars = discussions.findViewById(R.id.joined_info);
        // Counted before the user change, so avatars appended a second time would show up as a
        // larger child count.
        int shown = avatars.getChildCount();
        RecyclerView.Adapter<?> before = list.getAdapter();
        Member.signIn("1002", "bob-token-0002");
        // Comparing adapter identity proves the list was replaced, not kept; the row check then
        // confirms the fresh first page is bound.
        Screens.waitUntil(() -> list.getAdapter() != before && Member.row(list, "大家最近在读什么？") != null);
        assertEquals(shown, avatars.getChildCount());
        assertEquals(before.getItemCount(), list.getAdapter().getItemCount());
    }
}
