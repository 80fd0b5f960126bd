package com.belvono.mono.ui.user;

import android.view.View;

import butterknife.ButterKnife;

import com.belvono.mono.R;

/**
 * Binds every annotated field of PastPackageLineActivity to its view in the inflated layout.
 */
public class PastPackageLineActivity$$ViewInjector<T extends com.belvono.mono.ui.user.PastPackageLineActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field if the id is missing, so every one of
    // these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.home_list_view, "field 'mListView'");
    // castView converts the found view to the field's type and fails, naming the field, if the
    // type does not match.
    target.mListView = finder.castView(view, R.id.home_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.back_to_b, "field 'mBackBtn'");
    target.mBackBtn = finder.castView(view, R.id.back_to_b, "field 'mBackBtn'");
    view = finder.findRequiredView(source, R.id.mask_view, "field 'mMaskView'");
    // The field is a plain View, so it needs no cast.
    target.mMaskView = view;
    view = finder.findRequiredView(source, R.id.mono_tea_cover, "field 'mMonoTea'");
    target.mMonoTea = finder.castView(view, R.id.mono_tea_cover, "field 'mMonoTea'");
    view = finder.findRequiredView(source, R.id.btn_player, "field 'mMusicPlayerBtn'");
    target.mMusicPlayerBtn = finder.castView(view, R.id.btn_player, "field 'mMusicPlayerBtn'");
    view = finder.findRequiredView(source, R.id.bg_view, "field 'mMonoTeaBackground'");
    target.mMonoTeaBackground = finder.castView(view, R.id.bg_view, "field 'mMonoTeaBackground'");
    view = finder.findRequiredView(source, R.id.mono_tea_type_icon, "field 'mMonoTeaTypeIcon'");
    target.mMonoTeaTypeIcon = finder.castView(view, R.id.mono_tea_type_icon, "field 'mMonoTeaTypeIcon'");
    view = finder.findRequiredView(source, R.id.mono_tea_date, "field 'mMonoTeaDate'");
    target.mMonoTeaDate = finder.castView(view, R.id.mono_tea_date, "field 'mMonoTeaDate'");
    view = finder.findRequiredView(source, R.id.mono_tea_category, "field 'mMonoTeaCategory'");
    target.mMonoTeaCategory = finder.castView(view, R.id.mono_tea_category, "field 'mMonoTeaCategory'");
    view = finder.findRequiredView(source, R.id.mono_tea_title, "field 'mMonoTeaTitle'");
    target.mMonoTeaTitle = finder.castView(view, R.id.mono_tea_title, "field 'mMonoTeaTitle'");
    view = finder.findRequiredView(source, R.id.mono_tea_desc, "field 'mMonoTeaDesc'");
    target.mMonoTeaDesc = finder.castView(view, R.id.mono_tea_desc, "field 'mMonoTeaDesc'");
    view = finder.findRequiredView(source, R.id.mono_tea_read_time, "field 'mMonoTeaReadTime'");
    target.mMonoTeaReadTime = finder.castView(view, R.id.mono_tea_read_time, "field 'mMonoTeaReadTime'");
    view = finder.findRequiredView(source, R.id.btn_daily_share, "field 'mDailyShareBtn'");
    target.mDailyShareBtn = finder.castView(view, R.id.btn_daily_share, "field 'mDailyShareBtn'");
  }

  /**
   * Clears every bound field, so the activity keeps no references to its views after a reset.
   */
  @Override public void reset(T target) {
    target.mListView = null;
    target.mBackBtn = null;
    target.mMaskView = null;
    target.mMonoTea = null;
    target.mMusicPlayerBtn = null;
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
