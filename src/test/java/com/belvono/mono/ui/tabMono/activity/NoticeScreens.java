package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.model.Notice;
import com.belvono.mono.ui.meow.Acting;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.tabMono.adapter.NoticeRecyclerAdapter;
import com.google.gson.JsonObject;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * What the notice tests share (seed-notices.json): 林间 signed in on the main screen's me tab, her
 * notice list opened from the tab's notice entry, its rows and the badges that count what is unread.
 */
final class NoticeScreens {
    /** 林间, who has 4 unread notices and 4 unread likes. */
    static final String LIN = "2601";

    private NoticeScreens() {
    }

    /** The main screen with the me tab chosen, 林间 signed in, her notices and threads as seeded. */
    static Activity meTab() {
        reset();
        Me.signIn(LIN, "lin-token-2601");
        return Me.meTab();
    }

    /**
     * The notice list, as the me tab's notice entry opens it, once it has paged to its end (the
     * 7 notices take two pages, an empty third ends the paging) and no answer is on its way.
     */
    static UserNoticeActivity notices(Activity main) {
        int mark = Me.mark();
        Me.tab(main).findViewById(R.id.user_notice_layout).performClick();
        UserNoticeActivity notices = (UserNoticeActivity) Screens.next(main);
        Me.waitForRequest(mark, "/notice/?page=3");
        Screens.waitUntil(() -> held(notices).size() == 7 && !(Boolean) ReflectionHelpers.getField(notices, "mIsLoading"));
        return notices;
    }

    static RecyclerView list(Activity notices) {
        return notices.findViewById(R.id.notice_recycler_view);
    }

    static NoticeRecyclerAdapter adapter(Activity notices) {
        return (NoticeRecyclerAdapter) list(notices).getAdapter();
    }

    /** The notices the list holds, in order. */
    static List<Notice> held(Activity notices) {
        return adapter(notices).getNoticeList();
    }

    /** The row whose texts contain the words, scrolled into view. */
    static View row(Activity notices, String words) {
        RecyclerView list = list(notices);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            Screens.waitUntil(() -> true);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (String.join(" ", Screens.texts(list.getChildAt(i))).contains(words)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no notice shows " + words);
    }

    /** The first row: the entry of the likes with their unread count. */
    static View likesRow(Activity notices) {
        RecyclerView list = list(notices);
        list.scrollToPosition(0);
        Screens.waitUntil(() -> list.getLayoutManager().findViewByPosition(0) != null);
        return list.getLayoutManager().findViewByPosition(0);
    }

    /** The unread count over the me tab of the main screen, "" when hidden. */
    static String mainBadge(Activity main) {
        return shown(((ViewGroup) main.findViewById(R.id.notification_dot).getParent()).findViewById(R.id.special_update_num));
    }

    /** The unread count beside the me tab's notice entry, "" when hidden. */
    static String tabBadge(Activity main) {
        return shown(Me.tab(main).findViewById(R.id.special_update_num));
    }

    static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    /** 林间's notices read or unread as seeded, and no replies of hers in the threads: earlier tests read and answer them. */
    static void reset() {
        List<Integer> unread = java.util.Arrays.asList(2601, 2602, 2603, 2607, 2611, 2612, 2613, 2614);
        Store store = Screens.backend().store();
        synchronized (store) {
            for (JsonObject notice : store.filter("notices", n -> LIN.equals(Store.str(n, "to_user_id")))) {
                notice.addProperty("is_read", !unread.contains((int) Store.num(notice, "id", 0)));
            }
            store.remove("replies", r -> LIN.equals(Store.str(r, "user_id")));
        }
    }

    /** Whether the stored notice is read. */
    static boolean read(int id) {
        return Acting.is(Acting.stored("notices", n -> Acting.is(n, "id", id)).get(0), "is_read", true);
    }

    /** 林间's stored notices that are not read yet. */
    static int unread() {
        return Acting.stored("notices", n -> Acting.is(n, "to_user_id", LIN) && !Acting.is(n, "is_read", true)).size();
    }
}
