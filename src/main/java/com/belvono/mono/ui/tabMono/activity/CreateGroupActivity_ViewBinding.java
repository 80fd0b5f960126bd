/*
 * Binds CreateGroupActivity's annotated view fields: the constructor looks up each id in a source
 * view and assigns it to the matching field, and unbind releases them.
 * Utils.findRequiredViewAsType fails with a message naming the field if a view is missing or of
 * the wrong type, so the layout must contain all fifteen ids.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class CreateGroupActivity_ViewBinding implements Unbinder {
  private CreateGroupActivity target;

  @UiThread
  public CreateGroupActivity_ViewBinding(CreateGroupActivity target) {
    // Without an explicit source, lookups run over the activity window's decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateGroupActivity_ViewBinding(CreateGroupActivity target, View source) {
    // The target is kept only so that unbind can clear it later.
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", ImageView.class);
    target.mCreateGroupTitle = Utils.findRequiredViewAsType(source, R.id.create_group_title, "field 'mCreateGroupTitle'", TextView.class);
    target.mBtnCreate = Utils.findRequiredViewAsType(source, R.id.btn_create, "field 'mBtnCreate'", TextView.class);
    target.mGroupAvatar = Utils.findRequiredViewAsType(source, R.id.group_avatar, "field 'mGroupAvatar'", ImageView.class);
    target.mSetAvatarText = Utils.findRequiredViewAsType(source, R.id.set_avatar_text, "field 'mSetAvatarText'", TextView.class);
    target.mBtnCamera = Utils.findRequiredViewAsType(source, R.id.btn_camera, "field 'mBtnCamera'", ImageView.class);
    target.mSetGroupBackground = Utils.findRequiredViewAsType(source, R.id.set_group_bg, "field 'mSetGroupBackground'", TextView.class);
    target.mSetGroupBackgroundRandom = Utils.findRequiredViewAsType(source, R.id.set_group_bg_random, "field 'mSetGroupBackgroundRandom'", TextView.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.text_group_name, "field 'mGroupName'", EditText.class);
    target.mGroupDesc = Utils.findRequiredViewAsType(source, R.id.text_group_desc, "field 'mGroupDesc'", EditText.class);
    target.mGroupTag = Utils.findRequiredViewAsType(source, R.id.text_group_tag, "field 'mGroupTag'", EditText.class);
    target.mGroupBg = Utils.findRequiredViewAsType(source, R.id.group_bg, "field 'mGroupBg'", ImageView.class);
    target.mOtherSocialAccount = Utils.findRequiredViewAsType(source, R.id.text_other_social_account, "field 'mOtherSocialAccount'", EditText.class);
    target.mGroupCategoryTag = Utils.findRequiredViewAsType(source, R.id.group_category_tag, "field 'mGroupCategoryTag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateGroupActivity target = this.target;
    // unbind works once; a second call finds the target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding no longer holds the activity.
    this.target = null;

    target.mRootView = null;
    target.mBtnBack = null;
    target.mCreateGroupTitle = null;
    target.mBtnCreate = null;
    target.mGroupAvatar = null;
    target.mSetAvatarText = null;
    target.mBtnCamera = null;
    target.mSetGroupBackground = null;
    target.mSetGroupBackgroundRandom = null;
    target.mGroupName = null;
    target.mGroupDesc = null;
    target.mGroupTag = null;
    target.mGroupBg = null;
    target.mOtherSocialAccount = null;
    target.mGroupCategoryTag = null;
  }
}
