/*
 * Vertical LinearLayout base for player list rows. setContentView inflates a layout straight into
 * this view, and onItemClick is an empty hook that subclasses override to react to taps.
 */
package com.belvono.mono.ui.music.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class BasePlayerItemView extends LinearLayout {
    public BasePlayerItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setContentView(int layoutId) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(layoutId, this, true);
    }

    public void onItemClick(int position) {
    }
}
