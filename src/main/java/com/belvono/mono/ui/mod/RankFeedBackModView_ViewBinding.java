/*
 * Looks up seven views by id in a source view, checks each one's type, and assigns it to the
 * matching field of a RankFeedBackModView. unbind clears those fields again. The lookups happen
 * once, in the constructor, and unbind may run only once after that.
 */
package com.belvono.mono.ui.mod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class RankFeedBackModView_ViewBinding implements Unbinder {
  private RankFeedBackModView target;

  public RankFeedBackModView_ViewBinding(RankFeedBackModView target) {
    // With no separate source, the target view itself is searched for the ids.
    this(target, target);
  }

  public RankFeedBackModView_ViewBinding(RankFeedBackModView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // message names the field. The layout and the field types must therefore agree.
    target.mModTitle = Utils.findRequiredViewAsType(source, R.id.mod_title, "field 'mModTitle'", TextView.class);
    target.mRankImage = Utils.findRequiredViewAsType(source, R.id.rank_image, "field 'mRankImage'", ImageView.class);
    target.mRankTitle = Utils.findRequiredViewAsType(source, R.id.rank_title, "field 'mRankTitle'", TextView.class);
    target.mRankLayout = Utils.findRequiredViewAsType(source, R.id.rank_layout, "field 'mRankLayout'", ViewGroup.class);
    target.mFeedbackImage = Utils.findRequiredViewAsType(source, R.id.feedback_image, "field 'mFeedbackImage'", ImageView.class);
    target.mFeedbackTitle = Utils.findRequiredViewAsType(source, R.id.feedback_title, "field 'mFeedbackTitle'", TextView.class);
    target.mFeedBackLayout = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'mFeedBackLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    RankFeedBackModView target = this.target;
    // The first unbind nulls target, so any second call fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mModTitle = null;
    target.mRankImage = null;
    target.mRankTitle = null;
    target.mRankLayout = null;
    target.mFeedbackImage = null;
    target.mFeedbackTitle = null;
    target.mFeedBackLayout = null;
  }
}
