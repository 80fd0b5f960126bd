/*
 * Renders one special as a tile whose layout and cover size depend on the mode integer passed to
 * configure. Mode 0 is a full-width recommended card, 1 a half-width square, 2 a full-width
 * rectangle with an update counter, and any other value a subscribe card. configure inflates the
 * chosen layout first, because configureImageView and configureView look up children that exist
 * only after inflation. A tap is handled by onItemViewClick, which opens SpecialContentActivity
 * for the special's id.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Special;
import com.belvono.mono.ui.special.SpecialContentActivity;
import com.belvono.mono.util.ViewUtil;

public class SpecialItemView extends SimpleItemView{

	private static final int RECOMMENDED = 0;
	private static final int SQUARE = 1;
	private static final int RECTANGLE = 2;
	private static final int SUBSCRIBE = 3;
	
	public static String TAG = SpecialItemView.class.getName();
	/**
	 * Read only by configureView in the recommended mode, where the value "waterfall" swaps the
	 * title text.
	 */
	private String key = "";
	
	private ImageView mImageView;
	private TextView mUpdate;
	
	public SpecialItemView(Context context) {
		super(context);
	}
	
	public SpecialItemView(Context context, String key){
		super(context);
		this.key = key;
	}
	
	@Override
	public void configure(Special special, int xWeightSum) {
		mSpecial = special;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (xWeightSum == RECOMMENDED) {
			inflater.inflate(R.layout.view_special_item_layout, this, true);
			inflater.inflate(R.layout.blank_bar_layout, this, true);
			configureView();
		} else if (xWeightSum == SQUARE) {
			inflater.inflate(R.layout.view_special_item_square_layout, this, true);
		} else if (xWeightSum == RECTANGLE) {
			inflater.inflate(R.layout.view_special_item_rectangle_layout, this, true);
			
			// Only this mode captures the update counter; on a fresh view the other modes leave
			// mUpdate null, which sends onItemViewClick to the plain launch.
			mUpdate = (TextView)findViewById(R.id.special_update_num);
		} else {
			inflater.inflate(R.layout.view_special_item_subscribe_layout, this, true);
		}
		configureImageView(xWeightSum);
		configureViewWithText(special, xWeightSum);
	}
	
	private void configureImageView(int xWeightSum) {
		mImageView = (ImageView) findViewById(R.id.item_cover_image);
		ImageView mask = (ImageView) findViewById(R.id.mask_view);
		RelativeLayout rl_special = (RelativeLayout)findViewById(R.id.rl_special);
		int viewHeight = 0;
		ViewGroup.LayoutParams viewLayoutParams = mImageView.getLayoutParams();
		if (viewLayoutParams == null) {
			viewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, viewHeight);
		}
		// Sizes come from the screen width in pixels. On a 1080 px wide screen a square tile is
		// 540 by 540, and the other modes are 1080 wide with a fixed dp height.
		int start_width = getResources().getDisplayMetrics().widthPixels;
		if (xWeightSum == RECOMMENDED) {
			viewLayoutParams.width = start_width;
			viewLayoutParams.height = ViewUtil.dpToPx(300);
		} else if (xWeightSum == SQUARE) {
			viewLayoutParams.width = start_width / 2;
			viewLayoutParams.height = start_width / 2;
		} else if (xWeightSum == RECTANGLE) {
			viewLayoutParams.width = start_width;
			viewLayoutParams.height = ViewUtil.dpToPx(122);
		} else {
			viewLayoutParams.width = start_width;
			// A missing logo_url or an empty raw value gives the shorter 230 dp cover; a logo
			// gives 320 dp.
			if (mSpecial.logo_url == null || mSpecial.logo_url.raw.isEmpty()) {
				viewLayoutParams.height = ViewUtil.dpToPx(230);
			}else {
				viewLayoutParams.height = ViewUtil.dpToPx(320);
			}
			mImageView.setOnClickListener(null);
		}
		// The same params object goes to the container, the cover and, when the layout has one,
		// the mask, so all three share one size.
		rl_special.setLayoutParams(viewLayoutParams);
		mImageView.setLayoutParams(viewLayoutParams);
		if (mask != null) {
			mask.setLayoutParams(viewLayoutParams);
		}
	}
	
	private void configureView() {
		TextView title = (TextView) findViewById(R.id.special_category);
		// Only a view built with the two-argument constructor and the key "waterfall" replaces the
		// layout's title text.
		if (key.equals("waterfall")) {
			title.setText("编辑推荐专题");
		}
		invalidate();
	}

	@Override
	public void onItemViewClick() {
		// The "my_special" launch needs both unseen updates and the counter from the rectangle
		// layout; the counter is hidden before the launch.
		if (mSpecial.update_content_num>0 && mUpdate!=null) {
			mUpdate.setVisibility(View.GONE);
			SpecialContentActivity.launchSpecialContentActivity(getContext(),
					mSpecial.id, "my_special");
		} else {
			SpecialContentActivity.launchSpecialContentActivity(getContext(),
					mSpecial.id);
		}
	}
}
