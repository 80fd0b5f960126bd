/*
 * Chooses and configures the row view for one feed entity. The choice rests on whether the entity
 * is special, its item type, whether it counts as recommended, the entity shown just before it and
 * the traffic saver setting on a mobile network. The previous entity decides the style string
 * passed to the view constructor: "line", "margin" or empty. The chosen view is tagged with the
 * factory and read back through getItemView; it is null when the entity is neither special nor
 * carries an item.
 */
package com.belvono.mono.ui.tabMono.adapater;

import android.content.Context;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Item;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.homeline.item_view.AnnouncementItemView;
import com.belvono.mono.ui.homeline.item_view.CategoryCommonItemView;
import com.belvono.mono.ui.homeline.item_view.CategoryHotItemView;
import com.belvono.mono.ui.homeline.item_view.DailySignatureView;
import com.belvono.mono.ui.homeline.item_view.PhotoPiecesView;
import com.belvono.mono.ui.homeline.item_view.PollItemView;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;
import com.belvono.mono.ui.homeline.item_view.SpecialItemView;
import com.belvono.mono.util.NetUtil;

public class SuggestItemViewFactory {

    private SimpleItemView mItemView = null;
    /**
     * The entity from the latest configureViewWithItem call, set before any view is chosen.
     */
    public Entity mEntity;

    public void configureViewWithItem(Context ctx, Entity entity, Entity preEntity) {
        mEntity = entity;
        SimpleItemView itemView = null;
        boolean isTrafficSaverMode = AppMiscPreference.sharedContext().getTrafficSaverInfo() && NetUtil.isMobile(ctx);
        if (entity.isSpecial()) {
            itemView = new SpecialItemView(ctx, "waterfall");
            itemView.configure(entity.special, 0);
        } else if (entity.item != null) {
            // treat it as recommended
            if (entity.item.type == Item.NINE_PICS_GRID || entity.item.type == Item.PICTURE_ALBUM) {
                // This changes the entity passed in, so the item takes the recommended branch
                // below and later readers of this item also see it as recommended.
                entity.item.is_recommended = true;
            }

            if (entity.item.type == Item.TYPE_DAILY_SIGNATURE) {
                if (isHasLine(preEntity)) {
                    itemView = new DailySignatureView(ctx, "line");
                } else {
                    itemView = new DailySignatureView(ctx, "");
                }
            } else if (entity.item.type == Item.PHOTO_PIECES ||  entity.item.type == Item.MONO_POEM) {
                itemView = new PhotoPiecesView(ctx);
                View blankView = itemView.findViewById(R.id.blankBar);
                if (blankView != null) {
                    blankView.setVisibility(View.GONE);
                }
            } else if (entity.item.type == Item.POLL) {
                itemView = new PollItemView(ctx);
            } else if (entity.item.type == Item.ANNOUCEMENT) {
                itemView = new AnnouncementItemView(ctx);
            } else if (!entity.item.is_recommended) {
                if (!isHasLine(preEntity)) {
                    if (isTrafficSaverMode && preEntity != null && !isMarginWithTrafficSaverMode(preEntity)) {
                        itemView = new CategoryCommonItemView(ctx, "");
                    } else {
                        itemView = new CategoryCommonItemView(ctx, "margin");
                    }
                } else {
                    itemView = new CategoryCommonItemView(ctx, "");
                }
            } else {
                // Recommended items: with traffic saver, a common view styled "margin" at the top
                // of the list or after a margin type, otherwise empty; without it, a hot view
                // styled "line" after a plain item, otherwise empty.
                if (isTrafficSaverMode) {
                    if (preEntity == null || isMarginWithTrafficSaverMode(preEntity)) {
                        itemView = new CategoryCommonItemView(ctx, "margin");
                    } else {
                        itemView = new CategoryCommonItemView(ctx, "");
                    }
                } else {
                    if (isHasLine(preEntity)) {
                        itemView = new CategoryHotItemView(ctx, "line");
                    } else {
                        itemView = new CategoryHotItemView(ctx, "");
                    }
                }
            }
            itemView.configure(entity.item);
        }

        if (itemView != null) {
            itemView.setHolderTag(this);
        }

        mItemView = itemView;
        bindItemViewEvent();
    }

    /**
     * True only when the previous entity is a non-special, non-recommended item whose type is none
     * of the listed layouts; null gives false.
     */
    private boolean isHasLine(Entity preEntity) {
        return preEntity != null && !preEntity.isSpecial() &&
                preEntity.item.type != Item.PHOTO_PIECES &&
                preEntity.item.type != Item.MONO_POEM &&
                preEntity.item.type != Item.TYPE_DAILY_SIGNATURE &&
                preEntity.item.type != Item.PICTURE_ALBUM &&
                preEntity.item.type != Item.NINE_PICS_GRID &&
                preEntity.item.type != Item.POLL &&
                preEntity.item.type != Item.ANNOUCEMENT &&
                !preEntity.item.is_recommended;
    }

    /**
     * Expects a non-null entity; true for special entities and for photo pieces, daily signatures,
     * poems and announcements.
     */
    private boolean isMarginWithTrafficSaverMode(Entity preEntity) {
        return preEntity.isSpecial() ||
                preEntity.item.type == Item.PHOTO_PIECES ||
                preEntity.item.type == Item.TYPE_DAILY_SIGNATURE ||
                preEntity.item.type == Item.MONO_POEM ||
                preEntity.item.type == Item.ANNOUCEMENT;
    }

    private void bindItemViewEvent() {

    }

    public SimpleItemView getItemView() {
        return mItemView;
    }
}
