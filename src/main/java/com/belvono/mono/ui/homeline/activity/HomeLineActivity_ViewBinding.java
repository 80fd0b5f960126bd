package com.belvono.mono.ui.homeline.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.homeline.view.HomeLineListView;

public class HomeLineActivity_ViewBinding implements Unbinder {
  private HomeLineActivity target;

  /**
   * findRequiredView throws when an id is missing from the inflated layout, and the cast throws on
   * a type mismatch. So every bound view must exist in activity_home_line with the declared type.
   * The quoted field names only label those errors.
   */
  public HomeLineActivity_ViewBinding(HomeLineActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.home_list_view, "field 'mListView'", HomeLineListView.class);
    target.mMonoTeaHistory = Utils.findRequiredViewAsType(source, R.id.btn_mono_tea, "field 'mMonoTeaHistory'", ImageView.class);
    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.back_to_b, "field 'mBackBtn'", ImageView.class);
    target.mMusicPlayerBtn = Utils.findRequiredViewAsType(source, R.id.btn_player, "field 'mMusicPlayerBtn'", ImageView.class);
    // mMaskView is declared as a plain View, so no cast is needed.
    target.mMaskView = Utils.findRequiredView(source, R.id.mask_view, "field 'mMaskView'");
    target.mMonoTea = Utils.findRequiredViewAsType(source, R.id.mono_tea_cover, "field 'mMonoTea'", LinearLayout.class);
    target.mMonoTeaBackground = Utils.findRequiredViewAsType(source, R.id.bg_view, "field 'mMonoTeaBackground'", ImageView.class);
    target.mMonoTeaTypeIcon = Utils.findRequiredViewAsType(source, R.id.mono_tea_type_icon, "field 'mMonoTeaTypeIcon'", ImageView.class);
    target.mMonoTeaDate = Utils.findRequiredViewAsType(source, R.id.mono_tea_date, "field 'mMonoTeaDate'", TextView.class);
    target.mMonoTeaCategory = Utils.findRequiredViewAsType(source, R.id.mono_tea_category, "field 'mMonoTeaCategory'", TextView.class);
    target.mMonoTeaTitle = Utils.findRequiredViewAsType(source, R.id.mono_tea_title, "field 'mMonoTeaTitle'", TextView.class);
    target.mMonoTeaDesc = Utils.findRequiredViewAsType(source, R.id.mono_tea_desc, "field 'mMonoTeaDesc'", TextView.class);
    target.mMonoTeaReadTime = Utils.findRequiredViewAsType(source, R.id.mono_tea_read_time, "field 'mMonoTeaReadTime'", TextView.class);
    target.mDailyShareBtn = Utils.findRequiredViewAsType(source, R.id.btn_daily_share, "field 'mDailyShareBtn'", ImageView.class);
  }

  /**
   * Clears every bound reference so the activity no longer holds the views after unbind. Each
   * field bound in the constructor needs a matching line here.
   */
  @Override
  public void unbind() {
    HomeLineActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mMonoTeaHistory = null;
    target.mBackBtn = null;
    target.mMusicPlayerBtn = null;
    target.mMaskView = null;
    target.mMonoTea = null;
    target.mMonoTeaBackground = null;
    target.mMonoTeaTypeIcon = null;
    target.mMonoTeaDate = null;
    target.mMonoTeaCategory = null;
    target.mMonoTeaTitle = null;
    target.mMonoTeaDesc = null;
    target.mMonoTeaReadTime = null;
    target.mDailyShareBtn = null;
  }
}
