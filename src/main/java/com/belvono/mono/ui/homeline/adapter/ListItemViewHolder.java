/*
 * Picks and builds one feed item view from the item's type, keeps it only through a weak
 * reference, and makes a click open the item through MONORouter's web view route.
 * configureViewWithItem must run before getItemView or bindItemViewEvent, because mItemViewRef
 * stays null until then.
 */
package com.belvono.mono.ui.homeline.adapter;

import android.content.Context;
import android.view.View;

import com.belvono.mono.model.Item;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.homeline.item_view.ArticleItemView;
import com.belvono.mono.ui.homeline.item_view.DailySignatureView;
import com.belvono.mono.ui.homeline.item_view.NinePicsGridView;
import com.belvono.mono.ui.homeline.item_view.PhotoPiecesView;
import com.belvono.mono.ui.homeline.item_view.PictureAlbumItemView;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;
import com.belvono.mono.ui.homeline.item_view.VideoItemView;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemActionBarView;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemTextContentView;

import java.lang.ref.WeakReference;

public class ListItemViewHolder {
    public static String TEXT_CONTENT_TAG = ItemTextContentView.class.getName();
    public static String ACTION_BAR_TAG = ItemActionBarView.class.getName();

    public Item mItem;

    private WeakReference<SimpleItemView> mItemViewRef = null;

    public void configureViewWithItem(Item item, Context context) {
        mItem = item;
        SimpleItemView itemView = null;

        // Photo pieces and poems share PhotoPiecesView. Type 7 and any unmatched type end up as
        // PictureAlbumItemView.
        if (item.type == Item.TYPE_DAILY_SIGNATURE) {
            itemView = new DailySignatureView(context, false);
        } else if (item.type == Item.PHOTO_PIECES || item.type == Item.MONO_POEM) {
            itemView = new PhotoPiecesView(context);
        } else if (item.type == Item.NINE_PICS_GRID) {
            itemView = new NinePicsGridView(context);
        } else if (item.type == Item.ARTICLE) {
            itemView = new ArticleItemView(context);
        } else if (item.type == Item.PICTURE_ALBUM) {
            itemView = new PictureAlbumItemView(context);
        } else if (item.type == Item.VIDEO) {
            itemView = new VideoItemView(context);
        } else  if (item.type == 7) {
            itemView = new PictureAlbumItemView(context);
        }

        // The fallback view for an unmatched type is not configured with the item and not tagged
        // with this holder. Only views chosen above get both.
        if (itemView == null) {
            itemView = new PictureAlbumItemView(context);
        } else {
            itemView.configure(item);
            itemView.setHolderTag(this);
        }

        // The weak reference does not keep the view alive, so the caller must hold it strongly or
        // get() can return null.
        mItemViewRef = new WeakReference<SimpleItemView>(itemView);

        bindItemViewEvent();
    }

    public SimpleItemView getItemView() {
        return mItemViewRef.get();
    }

    public void bindItemViewEvent() {
        if (mItemViewRef.get() != null) {
            mItemViewRef.get().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mItem is read at click time, so re-configuring the holder with another item
                    // changes what the click opens.
                    MONORouter.startWebViewActivityForItem(mItemViewRef.get().getContext(), mItem);
                }
            });
        }
    }
}
