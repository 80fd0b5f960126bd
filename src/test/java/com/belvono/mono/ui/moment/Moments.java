package com.belvono.mono.ui.moment;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.meow.Acting;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;

import java.util.ArrayList;
import java.util.List;

/** What the moment tests share: 青禾's profile with his moments, a moment's row, its detail page and comments. */
final class Moments {
    private Moments() {
    }

    /** 青禾's profile, as his name or avatar opens it, once his moments are listed. */
    static Activity profile() {
        User qinghe = new User();
        qinghe.user_id = "1201";
        qinghe.name = "青禾";
        int mark = Acting.mark();
        Activity line = Acting.open(from -> UserLineActivity.launchUserLine(from, qinghe));
        Acting.waitForRequest(mark, "/personal_feed/1201/");
        Screens.waitUntil(() -> ((ListView) line.findViewById(R.id.user_line_list)).getAdapter().getCount() > 1);
        return line;
    }

    /** The row of a moment, scrolled into view. */
    static View row(Activity line, String momentId) {
        ListView list = line.findViewById(R.id.user_line_list);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Object item = list.getAdapter().getItem(position);
            if (item instanceof Entity && momentId.equals(((Entity) item).moment_id)) {
                list.setSelection(position);
                Screens.waitUntil(() -> true);
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row of moment " + momentId);
    }

    /** The moment's page, opened with the comment button of its row, once its comments are listed. */
    static Activity detail(Activity line, String momentId) {
        int mark = Acting.mark();
        row(line, momentId).findViewById(R.id.btn_comment).performClick();
        Activity detail = Screens.next(line);
        Acting.waitForRequest(mark, "object_id=" + momentId);
        Screens.waitUntil(() -> true);
        return detail;
    }

    /** The comments the page lists, in order. */
    static List<CommentItem> comments(Activity detail) {
        ListView list = detail.findViewById(R.id.moment_comment_list);
        List<CommentItem> comments = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CommentItem) {
                comments.add((CommentItem) item);
            }
        }
        return comments;
    }

    static List<String> texts(Activity detail) {
        List<String> texts = new ArrayList<>();
        for (CommentItem comment : comments(detail)) {
            texts.add(comment.text);
        }
        return texts;
    }
}
