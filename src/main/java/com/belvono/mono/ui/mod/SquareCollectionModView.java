/*
 * Shows a collection as a square tile half the screen width, with its title, favorite count and
 * content count, and opens the collection's content when tapped.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Collection;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;

/**
 * square_collection mod
 * 
 */
public class SquareCollectionModView extends SimpleModView implements
		View.OnClickListener {

	public SquareCollectionModView(Context context) {
		this(context, null);
	}

	public SquareCollectionModView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SquareCollectionModView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void inflateModView() {
		setContentView(R.layout.view_mod_square_collection_layout);
		FrameLayout rootView = (FrameLayout) findViewById(R.id.root_frame);
		LayoutParams layoutParams = (LayoutParams) rootView.getLayoutParams();
		// This uses the same half-width square as the campaign tile, so a 1080 px screen gives 540
		// x 540 px. The cast again needs the frame's parent to be a LinearLayout.
		int halfWidth = getResources().getDisplayMetrics().widthPixels / 2;
		layoutParams.height = halfWidth;
		layoutParams.width = halfWidth;
		rootView.setLayoutParams(layoutParams);

		mModTitle = (TextView) findViewById(R.id.mod_title);
		mMemberNum = (TextView) findViewById(R.id.mod_member);
		mContentNum = (TextView) findViewById(R.id.mod_content_num);
	}

	@Override
	public void bindModData(Collection collection) {
		// The field is stored before the null check, so binding null clears the previously bound
		// collection.
		mCollection = collection;
		if (mCollection != null) {
			setOnClickListener(this);
		} else {
			return;
		}

		startLoadGifImage(mCollection.thumb);
		configureViewWithTitle(mCollection.title);
		// fav_num goes into the member-count view and content_num into the content-count view.
		configureViewWithNumber(mCollection.fav_num);
		configureViewWithContentNum(mCollection.content_num);
	}

	@Override
	public void onClick(View v) {
		// Opens the collection bound last, by its id, passing -1 as the third argument as
		// RefCollectionView does for its items.
		CollectionContentActivity.launchCollectionContentActivity(
				getContext(), mCollection.id, -1);
	}
}
