/*
 * configureViewWithItem must run before getItemView, which otherwise returns null. Meow entities
 * get a typed view from MeowViewFactory that is configured in feed-bar mode. Any other entity gets
 * an empty SimpleMeowView of zero height. Either view carries this factory as its holder tag.
 */
package com.belvono.mono.ui.homeline.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.meow.MeowViewFactory;
import com.belvono.mono.ui.meow.SimpleMeowView;

/**
 * Builds one SimpleMeowView for an Entity and holds it.
 */
public class ListItemViewFactory {
	// views
	private SimpleMeowView mItemView = null;

	// data
	// 可能不是mono类型
	public Entity mItem;
	
	public void configureViewWithItem(Entity item, Context ctx) {
		mItem = item;
		SimpleMeowView itemView;
		// 判断是Mono还是其他东西，
		if (item.isMeow()) {
			itemView = MeowViewFactory.getMeowViewWithType(ctx, item.meow.meow_type);
			itemView.configure(item.meow, Meow.VIEW_BAR_TYPE_FEED);
			itemView.setTag(this);
		} else {
			itemView = new SimpleMeowView(ctx);
			// Zero height keeps the non-meow entry in the list but invisible.
			itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		}
		
		itemView.setHolderTag(this);
		
		mItemView = itemView;
	}
	
	public SimpleMeowView getItemView() {
		return mItemView;
	}
}
