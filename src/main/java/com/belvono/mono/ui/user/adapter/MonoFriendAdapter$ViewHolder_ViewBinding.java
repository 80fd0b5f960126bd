/*
 * Connects a MonoFriendAdapter.ViewHolder to the views of its row layout: the constructor looks up
 * six views by id inside the given root and stores them, cast to their widget types, in the
 * holder's fields, and unbind() later clears those fields. The binding keeps a reference to the
 * holder it filled so that unbind() can reach it, and unbind() may succeed only once per binding.
 */
package com.belvono.mono.ui.user.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

import pl.droidsonroids.gif.GifImageView;

public class MonoFriendAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MonoFriendAdapter.ViewHolder target;

  @UiThread
  public MonoFriendAdapter$ViewHolder_ViewBinding(MonoFriendAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted field name is used in that error message.
    target.friendAvatar = Utils.findRequiredViewAsType(source, R.id.friend_avatar, "field 'friendAvatar'", GifImageView.class);
    target.friendMonoName = Utils.findRequiredViewAsType(source, R.id.friend_mono_name, "field 'friendMonoName'", TextView.class);
    target.contactName = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contactName'", TextView.class);
    target.followUserButton = Utils.findRequiredViewAsType(source, R.id.btn_follow_user, "field 'followUserButton'", ImageView.class);
    target.noNameText = Utils.findRequiredViewAsType(source, R.id.no_name_text, "field 'noNameText'", TextView.class);
    target.inviteName = Utils.findRequiredViewAsType(source, R.id.invite_name, "field 'inviteName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MonoFriendAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing the fields marks this binding as spent, so any later
    // call hits the check above.
    this.target = null;

    target.friendAvatar = null;
    target.friendMonoName = null;
    target.contactName = null;
    target.followUserButton = null;
    target.noNameText = null;
    target.inviteName = null;
  }
}
