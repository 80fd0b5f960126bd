package com.belvono.mono.ui.tabMono.fragment.feed;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

/**
 * Binds each view field in FeedFragment to its view in the inflated layout. The target's fields
 * are package-visible so they can be assigned here.
 */
public class FeedFragment$$ViewInjector<T extends FeedFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
      // findRequiredView fails if the layout has no view with this id. Every field bound here must
      // therefore exist in fragment_feed_layout.
      view = (View) finder.findRequiredView(source, R.id.feed_list, "field 'mFeedListView'");
      target.mFeedListView = (ListView) finder.castView(view, R.id.feed_list, "field 'mFeedListView'");
      view = (View) finder.findRequiredView(source, R.id.fragment_frame, "field 'mRootFrameLayout'");
      target.mRootFrameLayout = (FrameLayout) finder.castView(view, R.id.fragment_frame, "field 'mRootFrameLayout'");
      view = (View) finder.findRequiredView(source, R.id.swipe_container, "field 'mPullToRefreshView'");
      target.mPullToRefreshView = (PullToRefreshView) finder.castView(view, R.id.swipe_container, "field 'mPullToRefreshView'");
      view = (View) finder.findRequiredView(source, R.id.btn_search, "field 'mSearchButton'");
      target.mSearchButton = (ImageView) finder.castView(view, R.id.btn_search, "field 'mSearchButton'");
      view = (View) finder.findRequiredView(source, R.id.btn_tea_history, "field 'mTeaHistoryButton'");
      target.mTeaHistoryButton = (ImageView) finder.castView(view, R.id.btn_tea_history, "field 'mTeaHistoryButton'");
      view = (View) finder.findRequiredView(source, R.id.head_root_view, "field 'mHeadRootView'");
      target.mHeadRootView = (RelativeLayout) finder.castView(view, R.id.head_root_view, "field 'mHeadRootView'");
      view = (View) finder.findRequiredView(source, R.id.head_black_background, "field 'mHeadBlackBackground'");
      target.mHeadBlackBackground = (ImageView) finder.castView(view, R.id.head_black_background, "field 'mHeadBlackBackground'");
      view = (View) finder.findRequiredView(source, R.id.head_text, "field 'mHeadText'");
      target.mHeadText = (TextView) finder.castView(view, R.id.head_text, "field 'mHeadText'");
      view = (View) finder.findRequiredView(source, R.id.btn_player, "field 'mBtnPlayer'");
      target.mBtnPlayer = (ImageView) finder.castView(view, R.id.btn_player, "field 'mBtnPlayer'");
      view = (View) finder.findRequiredView(source, R.id.mask_view, "field 'mMaskView'");
      // Declared as a plain View, so no cast is needed.
      target.mMaskView = view;
      view = (View) finder.findRequiredView(source, R.id.feed_tips, "field 'mFeedFirstTips'");
      target.mFeedFirstTips = (ViewStub) finder.castView(view, R.id.feed_tips, "field 'mFeedFirstTips'");
  }

  /**
   * Drops every view reference, so none of the target's view fields can be used until inject runs
   * again.
   */
  @Override public void reset(T target) {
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
