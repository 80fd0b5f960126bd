/*
 * Connects an EditUserInfoActivity to the views of its inflated layout. bind looks up each view by
 * resource id in the source and casts it into the matching field of the target. It then attaches
 * click listeners that forward the back and submit buttons to the target's onBackClick and
 * onSubmitEdit. unbind undoes the field assignments. bind must run after the target's layout is
 * set, because every lookup here is required.
 */
package com.belvono.mono.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvono.mono.R;

public class EditUserInfoActivity$$ViewBinder<T extends com.belvono.mono.ui.user.EditUserInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * view is reused as a scratch holder for each lookup. Each lookup is required, so a layout
   * missing any of these ids fails during bind instead of leaving a field null. The third argument
   * names the field or method for that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatar'");
    target.mUserAvatar = finder.castView(view, R.id.user_avatar, "field 'mUserAvatar'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.user_constellation, "field 'mUserConstellation'");
    target.mUserConstellation = finder.castView(view, R.id.user_constellation, "field 'mUserConstellation'");
    view = finder.findRequiredView(source, R.id.user_location, "field 'mUserLocation'");
    target.mUserLocation = finder.castView(view, R.id.user_location, "field 'mUserLocation'");
    view = finder.findRequiredView(source, R.id.user_description, "field 'mUserDescription'");
    target.mUserDescription = finder.castView(view, R.id.user_description, "field 'mUserDescription'");
    view = finder.findRequiredView(source, R.id.edit_avatar_layout, "field 'mEditAvatarLayout'");
    target.mEditAvatarLayout = finder.castView(view, R.id.edit_avatar_layout, "field 'mEditAvatarLayout'");
    view = finder.findRequiredView(source, R.id.edit_name_layout, "field 'mEditNameLayout'");
    target.mEditNameLayout = finder.castView(view, R.id.edit_name_layout, "field 'mEditNameLayout'");
    view = finder.findRequiredView(source, R.id.edit_constellation_layout, "field 'mEditConstellationLayout'");
    target.mEditConstellationLayout = finder.castView(view, R.id.edit_constellation_layout, "field 'mEditConstellationLayout'");
    view = finder.findRequiredView(source, R.id.edit_location_layout, "field 'mEditLocationLayout'");
    target.mEditLocationLayout = finder.castView(view, R.id.edit_location_layout, "field 'mEditLocationLayout'");
    view = finder.findRequiredView(source, R.id.edit_description_layout, "field 'mEditDescriptionLayout'");
    target.mEditDescriptionLayout = finder.castView(view, R.id.edit_description_layout, "field 'mEditDescriptionLayout'");
    view = finder.findRequiredView(source, R.id.gender_men, "field 'mGenderMen'");
    target.mGenderMen = finder.castView(view, R.id.gender_men, "field 'mGenderMen'");
    view = finder.findRequiredView(source, R.id.gender_women, "field 'mGenderWomen'");
    target.mGenderWomen = finder.castView(view, R.id.gender_women, "field 'mGenderWomen'");
    view = finder.findRequiredView(source, R.id.gender_secret, "field 'mGenderSecret'");
    target.mGenderSecret = finder.castView(view, R.id.gender_secret, "field 'mGenderSecret'");
    view = finder.findRequiredView(source, R.id.user_profile_title, "field 'mUserProfileTitle'");
    target.mUserProfileTitle = finder.castView(view, R.id.user_profile_title, "field 'mUserProfileTitle'");
    // The back button is the only view that both fills a field and gets a listener, so its
    // description names both uses.
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mBackButton' and method 'onBackClick'");
    target.mBackButton = finder.castView(view, R.id.btn_back, "field 'mBackButton'");
    // DebouncingOnClickListener forwards to doClick only when no other debounced click is still
    // being handled. Rapid repeated taps therefore reach onBackClick at most once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
    // The submit button has no field on the target; only its click listener is attached.
    view = finder.findRequiredView(source, R.id.btn_submit, "method 'onSubmitEdit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmitEdit(p0);
      }
    });
  }

  /**
   * Only the field references are cleared. The click listeners set in bind stay on the views, and
   * reading any of these fields after unbind yields null.
   */
  @Override public void unbind(T target) {
    target.mRootView = null;
    target.mUserAvatar = null;
    target.mUserName = null;
    target.mUserConstellation = null;
    target.mUserLocation = null;
    target.mUserDescription = null;
    target.mEditAvatarLayout = null;
    target.mEditNameLayout = null;
    target.mEditConstellationLayout = null;
    target.mEditLocationLayout = null;
    target.mEditDescriptionLayout = null;
    target.mGenderMen = null;
    target.mGenderWomen = null;
    target.mGenderSecret = null;
    target.mUserProfileTitle = null;
    target.mBackButton = null;
  }
}
