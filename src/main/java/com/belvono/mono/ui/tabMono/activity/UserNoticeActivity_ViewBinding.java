/*
 * Connects UserNoticeActivity's view fields and click handlers to a layout. The constructor looks
 * up four required views, stores them in the activity's fields, and routes debounced clicks on the
 * ignore-all text and the back button to onIgnoreAllNoticeClick. unbind reverses this and clears
 * the references so the activity's views can be released.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class UserNoticeActivity_ViewBinding implements Unbinder {
    private UserNoticeActivity target;

    /**
     * Keep the two clicked views so unbind can remove their listeners after the activity's fields
     * are nulled.
     */
    private View view2131297035;
    private View view2131296362;

    public UserNoticeActivity_ViewBinding(UserNoticeActivity target) {
        // Uses the window's decor view as root, so lookups search the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    public UserNoticeActivity_ViewBinding(final UserNoticeActivity target, View source) {
        this.target = target;

        View view;
        target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
        target.mNoticeRecyclerView = Utils.findRequiredViewAsType(source, R.id.notice_recycler_view, "field 'mNoticeRecyclerView'", RecyclerView.class);
        target.mNoNoticeTextView = Utils.findRequiredViewAsType(source, R.id.no_notice_text, "field 'mNoNoticeTextView'", TextView.class);
        // One lookup serves both the field and the click method; the view is cast to TextView
        // separately.
        view = Utils.findRequiredView(source, R.id.notice_ignore_all, "field 'mNoticeIgnoreAllText' and method 'onIgnoreAllNoticeClick'");
        target.mNoticeIgnoreAllText = Utils.castView(view, R.id.notice_ignore_all, "field 'mNoticeIgnoreAllText'", TextView.class);
        view2131297035 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIgnoreAllNoticeClick(p0);
            }
        });
        // The back button is kept only for its listener and is never stored in an activity field.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onIgnoreAllNoticeClick'");
        view2131296362 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIgnoreAllNoticeClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        UserNoticeActivity target = this.target;
        // Because target is nulled below, a second call to unbind throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mPullToRefreshView = null;
        target.mNoticeRecyclerView = null;
        target.mNoNoticeTextView = null;
        target.mNoticeIgnoreAllText = null;

        view2131297035.setOnClickListener(null);
        view2131297035 = null;
        view2131296362.setOnClickListener(null);
        view2131296362 = null;
    }
}
