/*
 * A moment-detail view that uses the detail-header layout and fills in the acting user and
 * creation time before passing the moment on to setAction.
 */
package com.belvono.mono.ui.moment.view;

import android.content.Context;

import com.belvono.mono.R;
import com.belvono.mono.model.Moment;

public class MomentDetailView extends SimpleMomentView {

    public MomentDetailView(Context context) {
        super(context);
    }

    @Override
    public void inflateMomentView() {
        this.setContentView(R.layout.view_moment_detail_header);
    }

    //填充数据
    @Override
    public void bindMomentData(Moment item) {
        setActionUser(item.action_user);
        setActionTime(item.created_at);

        // The entity slot is null and the moment goes in the second slot, unlike the list item
        // view, which passes an entity.
        setAction(null, item);
    }

}
