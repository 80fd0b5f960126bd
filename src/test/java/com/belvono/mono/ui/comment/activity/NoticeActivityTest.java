/*
 * Opens NoticeActivity for user 1001 through the Acting helpers. On the first visit the reply page
 * must show a reply with its meow's title and mark notice 2501 read in the backend. On the second
 * visit it must request the reply list again and show the reply, with no mark_read request. A
 * second test opens the chats page with type extra 1 and expects two partners from the backend's
 * recent chats.
 */
package com.belvono.mono.ui.comment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.meow.Acting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The old notice screen: its reply page shows the new replies to the user, with the meow they
 * are about, and marks them read; shown again, the read replies come from the screen's cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NoticeActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void showsRepliesAndMarksThemRead() {
        Acting.signIn("1001");
        Activity screen = Screens.show(new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class));
        ListView list = screen.findViewById(R.id.mList);
        // The count must exceed the header count, so at least one reply row is present besides the
        // headers.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // All texts under the list are joined into one string, so the reply line and the meow
        // title can each be searched as substrings.
        String shown = String.join(" ", Screens.texts(list));
        assertTrue(shown, shown.contains("陈墨 回复了你 谢谢，那是我家楼下。"));
        assertTrue(shown, shown.contains("慢读：城市的声音"));
        // Exactly one stored notice may match id 2501 with is_read true.
        Screens.waitUntil(() -> Acting.stored("notices", n -> Acting.is(n, "id", 2501) && Acting.is(n, "is_read", true)).size() == 1);

        // Requests after this mark belong to the second visit only.
        int mark = Acting.mark();
        Activity again = Screens.show(new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class));
        // Waits until the second screen has asked for the reply list, so the later count of
        // mark_read requests covers that load.
        Acting.waitForRequest(mark, "/notification/reply/");
        ListView cached = again.findViewById(R.id.mList);
        Screens.waitUntil(() -> cached.getAdapter() != null && String.join(" ", Screens.texts(cached)).contains("谢谢，那是我家楼下。"));
        // No mark_read request may follow the mark, since those replies were already read.
        assertEquals(0, Acting.asked(mark).stream().filter(r -> r.contains("notification/mark_read")).count());
    }

    @Test
    public void firstVisitToTheChatsPageListsThePartners() {
        Acting.signIn("1001");
        // Type extra 1 selects the chats page instead of the default reply page.
        Activity screen = Screens.show(new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class).putExtra("type", 1));
        ListView list = screen.findViewById(R.id.mConversationList);
        // The chat service is not connected, so the partners come from the backend's recent chats.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        String shown = String.join(" ", Screens.texts(list));
        assertTrue(shown, shown.contains("陈墨") && shown.contains("白舟"));
    }
}
