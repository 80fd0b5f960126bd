/*
 * Shows a campaign as a square tile half the screen width, with its title, description,
 * participant count and a static or gif cover, and opens the campaign's content when tapped.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.ui.campaign.CampaignContentActivity;

import pl.droidsonroids.gif.GifImageView;

public class SquareCampaignModView extends SimpleModView implements
		View.OnClickListener {

	public SquareCampaignModView(Context context) {
		this(context, null);
	}

	public SquareCampaignModView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SquareCampaignModView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void inflateModView() {
		setContentView(R.layout.view_mod_square_campaign_layout);
		FrameLayout rootView = (FrameLayout) findViewById(R.id.root_frame);
		// Inside a LinearLayout subclass, LayoutParams means LinearLayout.LayoutParams, so this
		// cast needs the frame's parent to be a LinearLayout.
		LayoutParams layoutParams = (LayoutParams) rootView.getLayoutParams();
		int halfWidth = getResources().getDisplayMetrics().widthPixels / 2;
		// Width and height both become half the screen width; for example, a 1080 px screen gives
		// a 540 x 540 px frame.
		layoutParams.height = halfWidth;
		layoutParams.width = halfWidth;
		rootView.setLayoutParams(layoutParams);

		mModTitle = (TextView) findViewById(R.id.mod_title);
		mModDesc = (TextView) findViewById(R.id.mod_desc);
		mMemberNum = (TextView) findViewById(R.id.mod_member);
		mCoverImageView = (ImageView) findViewById(R.id.mod_cover_image);
		mGifCoverImageView = (GifImageView) findViewById(R.id.mod_cover_gif_image);
	}

	@Override
	public void bindModData(Campaign campaign) {
		// The field is stored before the null check, so binding null clears it and stops onDraw
		// from loading an old cover.
		mCampaign = campaign;
		if (mCampaign != null) {
			setOnClickListener(this);

			// This picks which cover view is visible. The static cover itself is loaded from
			// onDraw, which reads the mCampaign set above.
			startLoadGifImage(campaign.thumb);
			configureViewWithTitle(campaign.title);
			configureViewWithDesc(campaign.description);
			configureViewWithNumber(campaign.participant_num);
		}
	}

	@Override
	public void onClick(View v) {
		// The listener is set only once a non-null campaign has been bound, so mCampaign holds
		// that campaign here.
		CampaignContentActivity.launchCampaignContentActivity(getContext(),
				mCampaign);
	}

}
