/*
 * Shows an announcement: stores the item, inflates the announcement layout straight into this view
 * as its children, then fills the text through the inherited configureViewWithText. Unlike the
 * other cards, no thumbnail check stops it.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.view.LayoutInflater;

import com.belvono.mono.R;
import com.belvono.mono.model.Item;

public class AnnouncementItemView extends SimpleItemView{

    public AnnouncementItemView(Context context) {
        super(context);
    }

    @Override
    public void configure(Item item) {
        mItem = item;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_item_announcement_layout, this, true);

        configureViewWithText(item);
    }
}
