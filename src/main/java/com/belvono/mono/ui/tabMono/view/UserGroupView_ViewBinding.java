/*
 * Fills the four view fields of UserGroupView from a root view and clears them again on unbind.
 * The one-argument constructor uses the view itself as the root, so a UserGroupView binds to its
 * own children.
 */
package com.belvono.mono.ui.tabMono.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * Sets the name, avatar and badge fields from view_item_my_group, the row layout the group lists
 * share (the name sits in group_type there).
 */
public class UserGroupView_ViewBinding implements Unbinder {
    private UserGroupView target;

    public UserGroupView_ViewBinding(UserGroupView target) {
        this(target, target);
    }

    public UserGroupView_ViewBinding(UserGroupView target, View source) {
        this.target = target;

        target.mGroupName = Utils.findRequiredViewAsType(source, R.id.group_type, "field 'mGroupName'", TextView.class);
        // Both the GIF and the static avatar are required lookups, so the layout must contain both
        // ids or binding throws.
        target.mGroupGifAvatar = Utils.findRequiredViewAsType(source, R.id.group_gif_avatar, "field 'mGroupGifAvatar'", GifImageView.class);
        target.mGroupAvatar = Utils.findRequiredViewAsType(source, R.id.group_avatar, "field 'mGroupAvatar'", ImageView.class);
        target.mGroupVip = Utils.findRequiredViewAsType(source, R.id.group_vip, "field 'mGroupVip'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserGroupView target = this.target;
        // The binding is single-use, and calling unbind again throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGroupName = null;
        target.mGroupGifAvatar = null;
        target.mGroupAvatar = null;
        target.mGroupVip = null;
    }
}
