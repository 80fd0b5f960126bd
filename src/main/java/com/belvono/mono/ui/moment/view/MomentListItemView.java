/*
 * A list-item view for entities that uses the user-tab layout and fills in user, time and the
 * action bar before passing the entity to setAction.
 */
package com.belvono.mono.ui.moment.view;

import android.content.Context;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;

public class MomentListItemView extends SimpleMomentView {

    public MomentListItemView(Context context) {
        super(context);
    }

    @Override
    public void inflateMomentView() {
        this.setContentView(R.layout.view_item_user_tab);
    }

    //填充数据
    @Override
    public void bindMomentData(Entity item) {
        setActionUser(item.action_user);
        setActionTime(item.created_at);
        setMomentActionBar(item);

        // The entity goes in the first slot and null in the second, the reverse of the detail
        // view.
        setAction(item, null);
    }

}
