/*
 * A placeholder panel chosen by a type code. For the blank-following type it shows its layout, and
 * a tap on its action button posts GoToExploreMoreEvent on the default EventBus. What happens next
 * is left to whichever subscribers are registered.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.belvono.mono.R;
import com.belvono.mono.model.event.GoToExploreMoreEvent;

import org.greenrobot.eventbus.EventBus;

public class SpecialStatusView extends FrameLayout implements View.OnClickListener {

    public static final int STATUS_TYPE_FOLLOWING_BLANK = 0;

    public SpecialStatusView(Context context, int type) {
        super(context);
        // Any type other than STATUS_TYPE_FOLLOWING_BLANK inflates nothing and leaves an empty
        // frame.
        switch (type) {
            case STATUS_TYPE_FOLLOWING_BLANK:
                setContentView(R.layout.view_special_status_following);
                findViewById(R.id.btn_action).setOnClickListener(this);
                break;
        }
    }


    public void setContentView(int layoutId) {
        // Inflates with this view as root, so each call appends the layout's children rather than
        // replacing earlier ones.
        inflate(getContext(), layoutId, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_action) {
            EventBus.getDefault().post(new GoToExploreMoreEvent());
        }
    }

}
