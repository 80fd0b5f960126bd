/*
 * A clickable header that inflates its own layout and, once bound to a group, opens the campaign
 * status screen for that group when tapped.
 */
package com.belvono.mono.ui.group.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.group.CampaignStatusActivity;

public class CampaignStatusHeader extends FrameLayout {

    public CampaignStatusHeader(Context context) {
        this(context, null);
    }

    public CampaignStatusHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CampaignStatusHeader(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The shorter constructors chain into this one, so every way of creating the header
        // inflates the layout into itself.
        inflate(context, R.layout.view_campaign_status_header, this);
    }

    public void bindClickListener(Group group) {
        setOnClickListener(v -> {
            // A null group still installs the listener, so a tap does nothing instead of
            // launching.
            if (group != null) {
                CampaignStatusActivity.launchCampaignStatusActivity(getContext(), group);
            }
        });
    }
}
