/*
 * Wraps a single rectangle group module view. Construction inflates the layout and prepares the
 * module, and configure stores the group and binds it into the module.
 */
package com.belvono.mono.ui.group.view;

import android.content.Context;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.mod.RectangleGroupModView;

public class SimpleGroupView extends BaseView {
    RectangleGroupModView mGroupModView;

    protected Group mGroup;

    public SimpleGroupView(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_simple_group_layout, this);
        ButterKnife.bind(this);

        // This must come after bind, which is what assigns mGroupModView.
        mGroupModView.inflateModView();
    }

    @Override
    public void configure(Group group) {
        mGroup = group;
        mGroupModView.bindModData(mGroup);
    }
}
