/*
 * Signs in as seed user 1001, opens the me tab, and counts the topic groups from the store: groups
 * of kind 1 that the user is a member of. The tab's count must match that number. Clicking the
 * topic-group entry must start TopicFeedActivity, which asks for the glance of followed groups
 * with the favourite flag and lists one item more than there are groups. Rows are read through the
 * local row helper, which forces a layout so the row's view exists. The test checks the pinned
 * first row and the latest meow of two groups, then opens one group's page.
 */
package com.belvono.mono.ui.tabMono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.group.GroupContentActivity;
import com.belvono.mono.ui.tabMono.activity.TopicFeedActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The topic groups I follow, from the me tab: pinned ones first, each with its latest meow. */
@RunWith(RobolectricTestRunner.class)
public class TopicFeedTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void followedTopicGroups() {
        Me.signIn("1001", "alice-token-0001");
        Activity main = Me.meTab();
        View tab = Me.tab(main);
        List<String> topicGroups = new ArrayList<>();
        // For each of the user's memberships, keep the groups whose id matches and whose kind is
        // 1. Me.is compares values as text, so the number 1 matches a stored 1. A membership
        // stored twice would add its group name twice.
        for (JsonObject member : Me.stored("group_members", m -> Me.is(m, "user_id", "1001"))) {
            for (JsonObject group : Me.stored("groups", g -> Me.is(g, "id", member.get("group_id").getAsString()) && Me.is(g, "kind", 1))) {
                topicGroups.add(group.get("name").getAsString());
            }
        }
        // The tab shows the count as plain text, so the size is compared as a string: three groups
        // must read "3".
        Screens.waitUntil(() -> String.valueOf(topicGroups.size()).equals(Me.text(tab, R.id.topic_group_num)));

        // The mark is taken before the click, so only requests made after it can satisfy the wait
        // below.
        int mark = Me.mark();
        tab.findViewById(R.id.topic_group_layout).performClick();
        Activity topics = Screens.next(main);
        assertTrue(topics instanceof TopicFeedActivity);
        Me.waitForRequest(mark, "/follow_group_glance/?with_fav_group=1");
        ListView list = topics.findViewById(R.id.feed_list);
        // The adapter holds the groups plus one extra item at position 0, which the loop below
        // skips by starting at 1.
        Screens.waitUntil(() -> list.getAdapter().getCount() == topicGroups.size() + 1);

        // The pinned group comes first, marked; each row tells the latest meow of its group.
        View pinned = row(list, 1);
        assertEquals("设计笔记", Me.text(pinned, R.id.group_name));
        // The background must be a ColorDrawable, or the cast throws ClassCastException. Its
        // colour must equal the favourite colour resource.
        assertEquals(topics.getResources().getColor(R.color.bg_favorite),
                ((ColorDrawable) pinned.findViewById(R.id.group_layout).getBackground()).getColor());
        assertTrue(Me.text(pinned, R.id.action_detail).endsWith(" 留白"));
        // This stays null if no row carries that name, and the later lookup on it then fails the
        // test.
        View morning = null;
        for (int i = 1; i <= topicGroups.size(); i++) {
            String name = Me.text(row(list, i), R.id.group_name);
            assertTrue(name, topicGroups.contains(name));
            if ("晨读".equals(name)) {
                morning = row(list, i);
            }
        }
        assertTrue(Me.text(morning, R.id.action_detail).endsWith(" 第二页"));

        // Opening a group shows its page.
        morning.findViewById(R.id.group_layout).performClick();
        // Robolectric records the started intent instead of launching it, and this call returns
        // it.
        Intent opened = shadowOf(topics).getNextStartedActivity();
        assertEquals(GroupContentActivity.class.getName(), opened.getComponent().getClassName());
        // The group is read back from the serializable "group" extra; its id must be 901.
        assertEquals(901, ((Group) opened.getSerializableExtra("group")).id);
    }

    /** The row at a list position, scrolled into view. */
    static View row(ListView list, int position) {
        // setSelection alone creates no child views until the list has been laid out again.
        list.setSelection(position);
        // The list is measured at its current size with EXACTLY, then laid out, so the selected
        // row gets a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Children are indexed from the first visible row, so position 5 with first visible 3
        // gives child 2. Unlike Me.row, this neither waits nor pages, and may return null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
