/*
 * Binds the four views of TopicFeedActivity's feed layout to its fields and nulls them again on
 * unbind, which may be called only once. Each view is looked up by id in the given root, which
 * defaults to the window decor view.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class TopicFeedActivity_ViewBinding implements Unbinder {
  private TopicFeedActivity target;

  public TopicFeedActivity_ViewBinding(TopicFeedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TopicFeedActivity_ViewBinding(TopicFeedActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes construction fail with a message naming the
    // field.
    target.mFeedListView = Utils.findRequiredViewAsType(source, R.id.feed_list, "field 'mFeedListView'", ListView.class);
    target.mRootFrameLayout = Utils.findRequiredViewAsType(source, R.id.fragment_frame, "field 'mRootFrameLayout'", FrameLayout.class);
    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mPullToRefreshView'", PullToRefreshView.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    TopicFeedActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeedListView = null;
    target.mRootFrameLayout = null;
    target.mPullToRefreshView = null;
    target.mBackButton = null;
  }
}
