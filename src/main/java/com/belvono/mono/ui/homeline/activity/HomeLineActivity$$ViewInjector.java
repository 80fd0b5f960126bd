package com.belvono.mono.ui.homeline.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.ui.homeline.view.HomeLineListView;

public class HomeLineActivity$$ViewInjector<T extends HomeLineActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView throws when an id is missing from the inflated layout, and castView throws on
   * a type mismatch. So every bound view must exist in activity_home_line with the declared type.
   * The quoted field names only label those errors.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_list_view, "field 'mListView'");
    target.mListView = (HomeLineListView) finder.castView(view, R.id.home_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.btn_mono_tea, "field 'mMonoTeaHistory'");
    target.mMonoTeaHistory = (ImageView) finder.castView(view, R.id.btn_mono_tea, "field 'mMonoTeaHistory'");
    view = finder.findRequiredView(source, R.id.back_to_b, "field 'mBackBtn'");
    target.mBackBtn = (ImageView) finder.castView(view, R.id.back_to_b, "field 'mBackBtn'");
    view = finder.findRequiredView(source, R.id.btn_player, "field 'mMusicPlayerBtn'");
    target.mMusicPlayerBtn = (ImageView) finder.castView(view, R.id.btn_player, "field 'mMusicPlayerBtn'");
    view = finder.findRequiredView(source, R.id.mask_view, "field 'mMaskView'");
    // mMaskView is declared as a plain View, so no cast is needed.
    target.mMaskView = view;
    view = finder.findRequiredView(source, R.id.mono_tea_cover, "field 'mMonoTea'");
    target.mMonoTea = (LinearLayout) finder.castView(view, R.id.mono_tea_cover, "field 'mMonoTea'");
    view = finder.findRequiredView(source, R.id.bg_view, "field 'mMonoTeaBackground'");
    target.mMonoTeaBackground = (ImageView) finder.castView(view, R.id.bg_view, "field 'mMonoTeaBackground'");
    view = finder.findRequiredView(source, R.id.mono_tea_type_icon, "field 'mMonoTeaTypeIcon'");
    target.mMonoTeaTypeIcon = (ImageView) finder.castView(view, R.id.mono_tea_type_icon, "field 'mMonoTeaTypeIcon'");
    view = finder.findRequiredView(source, R.id.mono_tea_date, "field 'mMonoTeaDate'");
    target.mMonoTeaDate = (TextView) finder.castView(view, R.id.mono_tea_date, "field 'mMonoTeaDate'");
    view = finder.findRequiredView(source, R.id.mono_tea_category, "field 'mMonoTeaCategory'");
    target.mMonoTeaCategory = (TextView) finder.castView(view, R.id.mono_tea_category, "field 'mMonoTeaCategory'");
    view = finder.findRequiredView(source, R.id.mono_tea_title, "field 'mMonoTeaTitle'");
    target.mMonoTeaTitle = (TextView) finder.castView(view, R.id.mono_tea_title, "field 'mMonoTeaTitle'");
    view = finder.findRequiredView(source, R.id.mono_tea_desc, "field 'mMonoTeaDesc'");
    target.mMonoTeaDesc = (TextView) finder.castView(view, R.id.mono_tea_desc, "field 'mMonoTeaDesc'");
    view = finder.findRequiredView(source, R.id.mono_tea_read_time, "field 'mMonoTeaReadTime'");
    target.mMonoTeaReadTime = (TextView) finder.castView(view, R.id.mono_tea_read_time, "field 'mMonoTeaReadTime'");
    view = finder.findRequiredView(source, R.id.btn_daily_share, "field 'mDailyShareBtn'");
    target.mDailyShareBtn = (ImageView) finder.castView(view, R.id.btn_daily_share, "field 'mDailyShareBtn'");
  }

  /**
   * Clears every bound reference so the activity no longer holds the views after reset. Each field
   * bound in inject needs a matching line here.
   */
  @Override public void reset(T target) {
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
