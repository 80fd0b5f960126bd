/*
 * Fills the fragment's package-private view fields from views found by id in the inflated layout,
 * then clears them all on unbind.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.VideoScrollRecyclerView;

public class RecommendFeedFragment_ViewBinding implements Unbinder {
    private RecommendFeedFragment target;

    public RecommendFeedFragment_ViewBinding(RecommendFeedFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when an id is missing or the view has another type, naming
        // the field in the message.
        target.mFeedListView = Utils.findRequiredViewAsType(source, R.id.recommend_list, "field 'mFeedListView'", VideoScrollRecyclerView.class);
        target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mPullToRefreshView'", PullToRefreshView.class);
        target.mRootFrameLayout = Utils.findRequiredViewAsType(source, R.id.fragment_frame, "field 'mRootFrameLayout'", FrameLayout.class);

        target.mTopTip = Utils.findRequiredViewAsType(source, R.id.top_tip, "field 'mTopTip'", LinearLayout.class);
        target.mTipText = Utils.findRequiredViewAsType(source, R.id.tip_text, "field 'mTipText'", TextView.class);
        target.mTipIcon = Utils.findRequiredViewAsType(source, R.id.tip_icon, "field 'mTipIcon'", ImageView.class);

        target.mRefreshTips = Utils.findRequiredViewAsType(source, R.id.refresh_tips, "field 'mRefreshTips'", ImageView.class);
    }

    @Override
    public void unbind() {
        RecommendFeedFragment target = this.target;
        // unbind can run only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFeedListView = null;
        target.mPullToRefreshView = null;
        target.mRootFrameLayout = null;

        target.mTopTip = null;
        target.mTipText = null;
        target.mTipIcon = null;

        target.mRefreshTips = null;
    }
}
