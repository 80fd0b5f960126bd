/*
 * Connects a FeedFragment to eleven views under a given root: the constructor looks each one up by
 * id, checks its type where a class is given, and stores it in the fragment's field, and unbind
 * clears the same fields. Binding comes first, and one binder can be unbound only once.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class FeedFragment_ViewBinding implements Unbinder {
  private FeedFragment target;

  public FeedFragment_ViewBinding(FeedFragment target, View source) {
    this.target = target;

    // A lookup fails at once, naming the quoted field, when the id is absent or the view has
    // another type, so a layout missing any of these ids cannot be bound.
    target.mFeedListView = Utils.findRequiredViewAsType(source, R.id.feed_list, "field 'mFeedListView'", ListView.class);
    target.mRootFrameLayout = Utils.findRequiredViewAsType(source, R.id.fragment_frame, "field 'mRootFrameLayout'", FrameLayout.class);
    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mPullToRefreshView'", PullToRefreshView.class);
    target.mSearchButton = Utils.findRequiredViewAsType(source, R.id.btn_search, "field 'mSearchButton'", ImageView.class);
    target.mTeaHistoryButton = Utils.findRequiredViewAsType(source, R.id.btn_tea_history, "field 'mTeaHistoryButton'", ImageView.class);
    target.mHeadRootView = Utils.findRequiredViewAsType(source, R.id.head_root_view, "field 'mHeadRootView'", RelativeLayout.class);
    target.mHeadBlackBackground = Utils.findRequiredViewAsType(source, R.id.head_black_background, "field 'mHeadBlackBackground'", ImageView.class);
    target.mHeadText = Utils.findRequiredViewAsType(source, R.id.head_text, "field 'mHeadText'", TextView.class);
    target.mBtnPlayer = Utils.findRequiredViewAsType(source, R.id.btn_player, "field 'mBtnPlayer'", ImageView.class);
    // Kept as a plain View, so no type check applies to it.
    target.mMaskView = Utils.findRequiredView(source, R.id.mask_view, "field 'mMaskView'");
    // Held as an unexpanded ViewStub; once inflated, the stub leaves the hierarchy while this
    // field still points at it.
    target.mFeedFirstTips = Utils.findRequiredViewAsType(source, R.id.feed_tips, "field 'mFeedFirstTips'", ViewStub.class);
  }

  /**
   * Drops every view reference, so none of the target's view fields can be used until it is bound
   * again.
   */
  @Override
  public void unbind() {
    FeedFragment target = this.target;
    // Clearing this.target before the fields means any later call stops at the check above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeedListView = null;
    target.mRootFrameLayout = null;
    target.mPullToRefreshView = null;
    target.mSearchButton = null;
    target.mTeaHistoryButton = null;
    target.mHeadRootView = null;
    target.mHeadBlackBackground = null;
    target.mHeadText = null;
    target.mBtnPlayer = null;
    target.mMaskView = null;
    target.mFeedFirstTips = null;
  }
}
