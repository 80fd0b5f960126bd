/*
 * Builds the list row view for one Item and keeps only a weak reference to it, so the view can be
 * reclaimed once nothing else holds it. The view class is chosen by the key first, and then by the
 * item's type and recommended flag. The holder attaches itself to the view as its tag.
 * configureViewWithItem must run before getItemView.
 */
package com.belvono.mono.ui.tabMono;

import android.content.Context;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.model.Item;
import com.belvono.mono.ui.homeline.item_view.CategoryCommonItemView;
import com.belvono.mono.ui.homeline.item_view.CategoryHotItemView;
import com.belvono.mono.ui.homeline.item_view.DailySignatureView;
import com.belvono.mono.ui.homeline.item_view.PhotoPiecesView;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;

import java.lang.ref.WeakReference;

public class CategoryListItemViewHolder {
	// 用weakReference持有itemView, 当没有其他引用该itemView时, 它就可以被回收
	private WeakReference<SimpleItemView> mItemViewRef = null;
	public Item mItem;
	public String key;

	public void configureViewWithItem(Item item, Context context,
			String key) {
		this.mItem = item;
		this.key = key;
		SimpleItemView itemView = null;
		// The key is checked before the type: a daily-signature item with key "image" still gets a
		// CategoryHotItemView.
		if (key.equals("image")) {
			itemView = new CategoryHotItemView(context, key);
		} else if (item.type == Item.TYPE_DAILY_SIGNATURE) {
			itemView = new DailySignatureView(context, key);
		} else if (item.type == Item.PHOTO_PIECES
				|| item.type == Item.MONO_POEM) {
			itemView = new PhotoPiecesView(context);
			View blankView = itemView.findViewById(R.id.blankBar);
			if (blankView != null) {
				blankView.setVisibility(View.GONE);
			}
		} else {
			// For ordinary types, the recommended flag chooses the hot view over the common view.
			if (item.is_recommended) {
				itemView = new CategoryHotItemView(context, key);
			} else {
				itemView = new CategoryCommonItemView(context, key);
			}
		}

		if (itemView != null) {
			itemView.configure(item);
			// Links the view back to this holder, so code that has the view can reach the item and
			// key.
			itemView.setHolderTag(this);
			if (item.type == Item.PHOTO_PIECES
					|| item.type == Item.MONO_POEM) {
				View blankView = itemView.findViewById(R.id.blankBar);
				if (blankView != null) {
					blankView.setVisibility(View.GONE);
				}
			}

		} else {
			itemView = SimpleItemView.emptyItemView(context, item);
		}

		// A new call replaces the reference, so only the most recently built view can be returned.
		mItemViewRef = new WeakReference<SimpleItemView>(itemView);
	}

	public SimpleItemView getItemView() {
		// Returns null once the view has been reclaimed; it throws if configureViewWithItem has
		// never run, because the reference starts as null.
		return mItemViewRef.get();
	}
}
