/*
 * Picks and builds the row view for one SpecialUpdateContentItem according to the type of its
 * wrapped item, fills it with the update content and ties view and factory together.
 * configureViewWithItem has to run before getItemView, which otherwise returns null; mUpdateItem
 * keeps the content that was last configured.
 */
package com.belvono.mono.ui.special.adapter;

import android.content.Context;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.model.SpecialUpdateContentItem;
import com.belvono.mono.ui.homeline.item_view.CategoryHotItemView;
import com.belvono.mono.ui.homeline.item_view.DailySignatureView;
import com.belvono.mono.ui.homeline.item_view.PhotoPiecesView;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;

public class SpecialUpdateItemViewFactory {
    private SimpleItemView mItemView = null;
    public SpecialUpdateContentItem mUpdateItem;
    public void configureViewWithItem(Context context,
                                      SpecialUpdateContentItem updateContent) {
        mUpdateItem = updateContent;
        SimpleItemView itemView;
        int itemType = updateContent.item.type;

        // Type 4 gets a DailySignatureView, types 5 and 6 get a PhotoPiecesView with its blankBar
        // hidden when the layout has one, and every other type gets a CategoryHotItemView.
        if (itemType == 4) {
            itemView = new DailySignatureView(context, "");
        } else if (itemType == 6
                || itemType == 5) {
            itemView = new PhotoPiecesView(context);
            View blankBar = itemView.findViewById(R.id.blankBar);
            if (blankBar != null) {
                blankBar.setVisibility(View.GONE);
            }
        } else {
            itemView = new CategoryHotItemView(context, "");
        }

        itemView.configureWithUpdateInfo(updateContent);
        // The view keeps this factory through setHolderTag, and SpecialUpdateListAdapter also sets
        // the factory as the view's tag.
        itemView.setHolderTag(this);
        mItemView = itemView;
    }

    public SimpleItemView getItemView() {
        return mItemView;
    }
}
