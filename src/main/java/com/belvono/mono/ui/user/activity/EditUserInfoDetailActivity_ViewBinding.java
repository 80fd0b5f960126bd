/*
 * ButterKnife binding for EditUserInfoDetailActivity that fills its six view fields from the
 * layout by id and nulls them again on unbind. Each lookup is required, so a missing id or a view
 * of the wrong type makes binding fail at once.
 */
package com.belvono.mono.ui.user.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class EditUserInfoDetailActivity_ViewBinding implements Unbinder {
  private EditUserInfoDetailActivity target;

  public EditUserInfoDetailActivity_ViewBinding(EditUserInfoDetailActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public EditUserInfoDetailActivity_ViewBinding(EditUserInfoDetailActivity target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    target.mUserProfileTitle = Utils.findRequiredViewAsType(source, R.id.user_profile_title, "field 'mUserProfileTitle'", TextView.class);
    target.mSubmitButton = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'mSubmitButton'", TextView.class);
    // Both stubs must still be in the hierarchy when binding runs; once inflated, a ViewStub is
    // removed from its parent.
    target.mEditStatusView = Utils.findRequiredViewAsType(source, R.id.edit_status, "field 'mEditStatusView'", ViewStub.class);
    target.mEditListView = Utils.findRequiredViewAsType(source, R.id.edit_list, "field 'mEditListView'", ViewStub.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBackButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    EditUserInfoDetailActivity target = this.target;
    // The binding can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mUserProfileTitle = null;
    target.mSubmitButton = null;
    target.mEditStatusView = null;
    target.mEditListView = null;
    target.mBackButton = null;
  }
}
