/*
 * Binds the six views that EditUserInfoDetailActivity reads to its package-private fields. bind
 * looks up each id in the source with findRequiredView, casts it to the field's declared type with
 * castView, and assigns it. The quoted field name is only the label used in ButterKnife's error
 * message when a view is missing or has the wrong type. unbind clears the same six fields.
 */
package com.belvono.mono.ui.user;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;

public class EditUserInfoDetailActivity$$ViewBinder<T extends com.belvono.mono.ui.user.EditUserInfoDetailActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The order of lookups does not matter, but every id must exist in the inflated layout,
    // because findRequiredView fails instead of returning null.
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.user_profile_title, "field 'mUserProfileTitle'");
    target.mUserProfileTitle = finder.castView(view, R.id.user_profile_title, "field 'mUserProfileTitle'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'mSubmitButton'");
    target.mSubmitButton = finder.castView(view, R.id.btn_submit, "field 'mSubmitButton'");
    view = finder.findRequiredView(source, R.id.edit_status, "field 'mEditStatusView'");
    target.mEditStatusView = finder.castView(view, R.id.edit_status, "field 'mEditStatusView'");
    view = finder.findRequiredView(source, R.id.edit_list, "field 'mEditListView'");
    target.mEditListView = finder.castView(view, R.id.edit_list, "field 'mEditListView'");
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mBackButton'");
    target.mBackButton = finder.castView(view, R.id.btn_back, "field 'mBackButton'");
  }

  @Override public void unbind(T target) {
    // Nulling each field lets the bound views be released along with the layout; the fields must
    // not be touched after this call.
    target.mRootView = null;
    target.mUserProfileTitle = null;
    target.mSubmitButton = null;
    target.mEditStatusView = null;
    target.mEditListView = null;
    target.mBackButton = null;
  }
}
