/*
 * ButterKnife view binding: the constructor looks up each required view by id in the source view,
 * casts it to the declared type, and stores it in the matching TeaFeedFragment field. unbind nulls
 * those same fields and drops the target reference, so the fragment's view fields must not be used
 * after it.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.common.view.CircleProgressBar;
import com.belvono.mono.ui.tabMono.view.TeaLoadingView;
import com.belvono.mono.ui.tabMono.view.VideoScrollRecyclerView;

public class TeaFeedFragment_ViewBinding implements Unbinder {
  private TeaFeedFragment target;

  public TeaFeedFragment_ViewBinding(TeaFeedFragment target, View source) {
    this.target = target;

    // A missing or wrongly typed view makes Utils.findRequiredViewAsType fail, naming the field in
    // the given description.
    target.mTeaListView = Utils.findRequiredViewAsType(source, R.id.tea_list, "field 'mTeaListView'", VideoScrollRecyclerView.class);
    target.mRootFrameLayout = Utils.findRequiredViewAsType(source, R.id.fragment_frame, "field 'mRootFrameLayout'", FrameLayout.class);
    target.mTeaHeader = Utils.findRequiredViewAsType(source, R.id.tea_header, "field 'mTeaHeader'", RelativeLayout.class);
    target.mTeaTypeIcon = Utils.findRequiredViewAsType(source, R.id.mono_tea_type_icon, "field 'mTeaTypeIcon'", ImageView.class);
    target.mTeaDate = Utils.findRequiredViewAsType(source, R.id.mono_tea_date, "field 'mTeaDate'", TextView.class);
    target.mTeaWeek = Utils.findRequiredViewAsType(source, R.id.mono_tea_week, "field 'mTeaWeek'", TextView.class);
    target.mTeaProgressBar = Utils.findRequiredViewAsType(source, R.id.mono_tea_progress_bar, "field 'mTeaProgressBar'", CircleProgressBar.class);
    target.mTeaTypeText = Utils.findRequiredViewAsType(source, R.id.tea_type_text, "field 'mTeaTypeText'", TextView.class);
    target.mTeaLoadingView = Utils.findRequiredViewAsType(source, R.id.tea_loading_view, "field 'mTeaLoadingView'", TeaLoadingView.class);
    target.mBtnDailyHistory = Utils.findRequiredViewAsType(source, R.id.btn_daily_history, "field 'mBtnDailyHistory'", RelativeLayout.class);
    target.mIconDailyHistory = Utils.findRequiredViewAsType(source, R.id.icon_daily_history, "field 'mIconDailyHistory'", ImageView.class);
  }

  @Override
  public void unbind() {
    TeaFeedFragment target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTeaListView = null;
    target.mRootFrameLayout = null;
    target.mTeaHeader = null;
    target.mTeaTypeIcon = null;
    target.mTeaDate = null;
    target.mTeaWeek = null;
    target.mTeaProgressBar = null;
    target.mTeaTypeText = null;
    target.mTeaLoadingView = null;
    target.mBtnDailyHistory = null;
    target.mIconDailyHistory = null;
  }
}
