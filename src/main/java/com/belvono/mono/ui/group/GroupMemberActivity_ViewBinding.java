/*
 * Binds a GroupMemberActivity's back button and member list from a root view into the activity's
 * fields; unbind nulls both fields and drops the activity reference.
 */
package com.belvono.mono.ui.group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.search.PinnedHeaderExpandableListView;

public class GroupMemberActivity_ViewBinding implements Unbinder {
    private GroupMemberActivity target;

    @UiThread
    public GroupMemberActivity_ViewBinding(GroupMemberActivity target) {
        // This form roots the search at the window's decor view and needs the content view already
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GroupMemberActivity_ViewBinding(GroupMemberActivity target, View source) {
        this.target = target;

        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
        // The view at this id must be a PinnedHeaderExpandableListView or a subclass; any other
        // type fails the cast during construction.
        target.mGroupMemberList = Utils.findRequiredViewAsType(source, R.id.group_member_list, "field 'mGroupMemberList'", PinnedHeaderExpandableListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupMemberActivity target = this.target;
        // Throws on a second call, since the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.mGroupMemberList = null;
    }
}
