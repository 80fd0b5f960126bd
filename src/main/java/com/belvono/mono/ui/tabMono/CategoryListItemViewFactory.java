/*
 * Chooses, builds and configures the row view for one Item in a category list from the list key,
 * the item's type, whether traffic saver applies and the item directly above it. The key selects
 * one of three branches: "image" always gives a CategoryHotItemView, the two user-line keys decide
 * mainly by type, and any other key also weighs whether the previous item has a separator line or
 * calls for a margin. configureViewWithItem must run before getItemView, and it may set
 * is_recommended on the Item passed in.
 */
package com.belvono.mono.ui.tabMono;

import android.content.Context;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.model.Item;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.homeline.item_view.CategoryCommonItemView;
import com.belvono.mono.ui.homeline.item_view.CategoryHotItemView;
import com.belvono.mono.ui.homeline.item_view.DailySignatureView;
import com.belvono.mono.ui.homeline.item_view.PhotoPiecesView;
import com.belvono.mono.ui.homeline.item_view.PollItemView;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;
import com.belvono.mono.util.NetUtil;

public class CategoryListItemViewFactory {

    private SimpleItemView mItemView = null;
    public Item mItem;
    public String key;

    public void configureViewWithItem(Context context, final String key, final Item item, final Item preItem) {
        mItem = item;
        this.key = key;

        // Marking these on the shared Item sends them down the recommended branch, and it also
        // makes isHasLine return false when such an item is later passed as the previous one.
        if (item.type == Item.NINE_PICS_GRID || item.type == Item.PICTURE_ALBUM) {
            item.is_recommended = true;
        }

        // True only when the stored traffic saver setting is on and the device is on a mobile
        // network.
        final boolean showTrafficSaverMode = AppMiscPreference.sharedContext().getTrafficSaverInfo() && NetUtil.isMobile(context);

        // Maps the key to a branch index; any key other than the three listed stays at -1 and
        // falls to the default branch.
        int i = -1;
        switch (key) {
            case "user_line":
                i = 1;
                break;
            case "my_user_line":
                i = 2;
                break;
            case "image":
                i = 0;
                break;
        }

        SimpleItemView itemView = null;
        switch (i) {
            case 0:
                itemView = new CategoryHotItemView(context, key);
                break;
            case 1:
            case 2:
                if (item.type == Item.TYPE_DAILY_SIGNATURE) {
                    itemView = new DailySignatureView(context, true);
                } else if (item.type == Item.PHOTO_PIECES || item.type == Item.MONO_POEM) {
                    itemView = new PhotoPiecesView(context);
                } else if (item.type == Item.POLL) {
                    itemView = new PollItemView(context, true);
                } else {
                    // A plain item placed after a photo-pieces, daily-signature, poem or
                    // announcement item gets the "margin" variant; the first row gets the plain
                    // one.
                    if (preItem == null || !isMarginWithTrafficSaverMode(preItem)) {
                        itemView = new CategoryCommonItemView(context, "");
                    } else {
                        itemView = new CategoryCommonItemView(context, "margin");
                    }
                }
                break;
            default:
                if (item.type == Item.TYPE_DAILY_SIGNATURE) {
                    // The "line" variant is used when the previous item is an ordinary,
                    // non-recommended row, as isHasLine decides.
                    if (isHasLine(preItem)){
                        itemView = new DailySignatureView(context, "line");
                    } else {
                        itemView = new DailySignatureView(context, "");
                    }
                } else if (item.type == Item.PHOTO_PIECES || item.type == Item.MONO_POEM) {
                    itemView = new PhotoPiecesView(context);
                } else if (item.is_recommended) {
                    // With traffic saver on, recommended items use the common view instead of the
                    // hot one, and the first row or a row after a margin-type item gets "margin".
                    // For example, a recommended item below a daily signature on mobile data
                    // becomes a CategoryCommonItemView with "margin".
                    if (showTrafficSaverMode) {
                        if (preItem == null || isMarginWithTrafficSaverMode(preItem))
                            itemView = new CategoryCommonItemView(context, "margin");
                        else
                            itemView = new CategoryCommonItemView(context, "");
                    } else {
                          if (isHasLine(preItem))
                                itemView = new CategoryHotItemView(context, "line");
                          else
                                itemView = new CategoryHotItemView(context, "");
                    }
                } else {
                    // With no line above (including the first row), "margin" is used unless
                    // traffic saver is on and a non-margin-type item precedes; with a line above,
                    // the plain variant is used.
                    if (!isHasLine(preItem)) {
                        if (showTrafficSaverMode && preItem != null && !isMarginWithTrafficSaverMode(preItem))
                            itemView = new CategoryCommonItemView(context, "");
                        else
                            itemView = new CategoryCommonItemView(context, "margin");
                    } else {
                        itemView = new CategoryCommonItemView(context, "");
                    }
                }
                break;
        }

        if (itemView == null){
            itemView = SimpleItemView.emptyItemView(context, item);
        } else {
            itemView.configure(item);
            itemView.setHolderTag(this);
        }

        // The blankBar is hidden for photo pieces and poems whichever key produced the view.
        if (item.type == Item.PHOTO_PIECES || item.type == Item.MONO_POEM) {
            removeBlankBar(itemView);
        }

        mItemView = itemView;
    }

    private void removeBlankBar(SimpleItemView itemView) {
        View blankBar = itemView.findViewById(R.id.blankBar);
        if (blankBar != null) {
            blankBar.setVisibility(View.GONE);
        }
    }

    /**
     * True only for a non-null previous item that is a plain row: none of the picture, poem or
     * signature types and not recommended.
     */
    private boolean isHasLine(Item item) {
        return item != null
                && item.type != Item.PHOTO_PIECES
                && item.type != Item.MONO_POEM
                && item.type != Item.TYPE_DAILY_SIGNATURE
                && item.type != Item.PICTURE_ALBUM
                && item.type != Item.NINE_PICS_GRID
                && !item.is_recommended;
    }

    /**
     * Types after which the next row takes the margin variant in the branches that consult it. The
     * item must not be null; every caller checks preItem first.
     */
    private boolean isMarginWithTrafficSaverMode(Item item) {
        return item.type == Item.PHOTO_PIECES
                || item.type == Item.TYPE_DAILY_SIGNATURE
                || item.type == Item.MONO_POEM
                || item.type == Item.ANNOUCEMENT;
    }


    public SimpleItemView getItemView () {
        return mItemView;
    }
}
