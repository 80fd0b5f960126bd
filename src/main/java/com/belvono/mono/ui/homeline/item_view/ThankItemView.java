/*
 * Shows an item as a full-width image whose height keeps the thumbnail's aspect ratio, followed by
 * a blank bar; configure does all the work, and a tap does nothing.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.model.Item;

public class ThankItemView extends SimpleItemView {

	public ThankItemView(Context context) {
		super(context);
	}


	@Override
	public void configure(Item item) {
		mItem = item;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_item_layout_photo_pieces, this, true);
		ImageView img = (ImageView)findViewById(R.id.item_cover_image);

		int start_width = getResources().getDisplayMetrics().widthPixels;

		int viewHeight;
		// Multiplies before dividing so integer division loses less: a 600x400 thumb on a 1080 px
		// screen gives 1080 * 400 / 600 = 720. A zero or negative width falls back to a square and
		// avoids dividing by zero.
		if (item.thumb.width > 0)
			viewHeight = start_width * item.thumb.height / item.thumb.width;
		else
			viewHeight = start_width;

		ViewGroup.LayoutParams viewLayoutParams = img.getLayoutParams();
		
		if (viewLayoutParams == null) {
			viewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, viewHeight);
		}

		viewLayoutParams.width = start_width;
		viewLayoutParams.height = viewHeight;

		img.setLayoutParams(viewLayoutParams);
		inflater.inflate(R.layout.blank_bar_layout, this, true);
		invalidate();
	}

	@Override
	public void onItemViewClick() {

	}
}
