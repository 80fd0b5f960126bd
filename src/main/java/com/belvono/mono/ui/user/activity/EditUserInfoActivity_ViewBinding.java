/*
 * Fills EditUserInfoActivity's view fields with views looked up by id from a source view, failing
 * if any required view is missing or has the wrong type. It also attaches the back and submit
 * buttons to onBackClick and onSubmitEdit. unbind later clears those fields and listeners, and it
 * may run only once.
 */
package com.belvono.mono.ui.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class EditUserInfoActivity_ViewBinding implements Unbinder {
  private EditUserInfoActivity target;

  /**
   * Back button view kept so unbind can detach its click listener.
   */
  private View view2131296362;

  /**
   * Submit button view kept for the same reason.
   */
  private View view2131296430;

  public EditUserInfoActivity_ViewBinding(EditUserInfoActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public EditUserInfoActivity_ViewBinding(final EditUserInfoActivity target, View source) {
    this.target = target;

    View view;
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'mUserAvatar'", ImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", EditText.class);
    target.mUserPhoneNumber = Utils.findRequiredViewAsType(source, R.id.user_phone, "field 'mUserPhoneNumber'", TextView.class);
    target.mUserConstellation = Utils.findRequiredViewAsType(source, R.id.user_constellation, "field 'mUserConstellation'", TextView.class);
    target.mUserLocation = Utils.findRequiredViewAsType(source, R.id.user_location, "field 'mUserLocation'", TextView.class);
    target.mUserDescription = Utils.findRequiredViewAsType(source, R.id.user_description, "field 'mUserDescription'", TextView.class);
    target.mEditAvatarLayout = Utils.findRequiredViewAsType(source, R.id.edit_avatar_layout, "field 'mEditAvatarLayout'", FrameLayout.class);
    target.mEditNameLayout = Utils.findRequiredViewAsType(source, R.id.edit_name_layout, "field 'mEditNameLayout'", RelativeLayout.class);
    target.mEditConstellationLayout = Utils.findRequiredViewAsType(source, R.id.edit_constellation_layout, "field 'mEditConstellationLayout'", RelativeLayout.class);
    target.mEditLocationLayout = Utils.findRequiredViewAsType(source, R.id.edit_location_layout, "field 'mEditLocationLayout'", RelativeLayout.class);
    target.mEditDescriptionLayout = Utils.findRequiredViewAsType(source, R.id.edit_description_layout, "field 'mEditDescriptionLayout'", RelativeLayout.class);
    target.mGenderMen = Utils.findRequiredViewAsType(source, R.id.gender_men, "field 'mGenderMen'", TextView.class);
    target.mGenderWomen = Utils.findRequiredViewAsType(source, R.id.gender_women, "field 'mGenderWomen'", TextView.class);
    target.mGenderSecret = Utils.findRequiredViewAsType(source, R.id.gender_secret, "field 'mGenderSecret'", TextView.class);
    target.mUserProfileTitle = Utils.findRequiredViewAsType(source, R.id.user_profile_title, "field 'mUserProfileTitle'", TextView.class);
    // The back button view both fills mBackButton and receives a click listener, so it is looked
    // up once and then cast.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBackButton' and method 'onBackClick'");
    target.mBackButton = Utils.castView(view, R.id.btn_back, "field 'mBackButton'", ImageView.class);
    view2131296362 = view;
    // DebouncingOnClickListener passes clicks through to onBackClick; the submit button below uses
    // the same pattern for onSubmitEdit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
    target.mEditPhoneLayout = Utils.findRequiredViewAsType(source, R.id.edit_phone_layout, "field 'mEditPhoneLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onSubmitEdit'");
    view2131296430 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitEdit(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditUserInfoActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserAvatar = null;
    target.mUserName = null;
    target.mUserPhoneNumber = null;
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
    target.mEditPhoneLayout = null;

    // Detaching the listeners drops their references to the activity along with the cleared
    // fields.
    view2131296362.setOnClickListener(null);
    view2131296362 = null;
    view2131296430.setOnClickListener(null);
    view2131296430 = null;
  }
}
