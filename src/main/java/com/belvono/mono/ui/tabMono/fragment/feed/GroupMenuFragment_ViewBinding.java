/*
 * Binds GroupMenuFragment's two TextView fields to views by id on construction and sets them back
 * to null on unbind.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class GroupMenuFragment_ViewBinding implements Unbinder {
    private GroupMenuFragment target;

    /**
     * Both lookups are required, so a missing view throws during binding, before the fragment uses
     * its fields.
     */
    @UiThread
    public GroupMenuFragment_ViewBinding(GroupMenuFragment target, View source) {
        this.target = target;

        target.mQuitGroup = Utils.findRequiredViewAsType(source, R.id.quit_group, "field 'mQuitGroup'", TextView.class);
        target.mMoveGroup = Utils.findRequiredViewAsType(source, R.id.move_group, "field 'mMoveGroup'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupMenuFragment target = this.target;
        // A second unbind throws because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mQuitGroup = null;
        target.mMoveGroup = null;
    }
}
