/*
 * Builds a video item card. It inflates the video layout, puts a source-info bar inside the cover
 * frame, sizes that frame from a proportion of the screen width, fills in the text and quote, and
 * appends a black action bar at the bottom. Both bars are kept in fields and created only while
 * those fields are null, so later configure calls do not add a second bar.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Item;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemActionBarView;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemSourceInfoBarView;
import com.belvono.mono.util.ViewUtil;

public class VideoItemView extends SimpleItemView {

	public static String ACTION_BAR_TAG = ItemActionBarView.class.getName();
	public static String SOURCE_INFO_BAR_TAG = ItemSourceInfoBarView.class.getName();
	
	private ItemActionBarView mActionBarView;
	private ItemSourceInfoBarView mInfoBarView;
	
	public VideoItemView(Context ctx) {
		super(ctx);
	}
	
	@Override
	public void configure(Item item) {
		mItem = item;
		
		// Returns before inflating anything, so the view stays empty while mItem still refers to
		// the item.
		if (item.thumb == null) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_item_layout_video, this, true);
		FrameLayout coverFrame = (FrameLayout)findViewById(R.id.item_view_cover_frame);
		
		configureItemSourceInfoView(item, coverFrame);
		
		ViewGroup.LayoutParams frameLayoutParams = coverFrame.getLayoutParams();
		
		if (frameLayoutParams == null) {
			frameLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
		}
		
		// Only the height comes from the proportion helper; the width stays as the inflated layout
		// or the fallback params set it.
		frameLayoutParams.height = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.video_cover_height_proportion);
		coverFrame.setLayoutParams(frameLayoutParams);
		
		configureViewWithText(item);
		

		configureItemQuoteView(item);
		TextView quoteText = (TextView)findViewById(R.id.item_quote_text);
		// Set after configureItemQuoteView, so this gray is the quote's final color.
		quoteText.setTextColor(getResources().getColor(R.color.default_text_gray_color2));
        
		configureItemActionBarView(item, this);
	}
	
	private void configureItemActionBarView(Item item, LinearLayout itemView) 
	{
		if (mActionBarView == null)
		{
			mActionBarView = ItemActionBarView.createItemBlackActionBarView(getContext(), item);
			// The tag lets other code find this bar by ACTION_BAR_TAG; the info bar below is
			// tagged the same way with SOURCE_INFO_BAR_TAG.
			mActionBarView.setTag(ACTION_BAR_TAG);
			LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mActionBarView.setLayoutParams(params);
			
			// Added last to this LinearLayout, so the bar sits below everything inflated before
			// it.
			itemView.addView(mActionBarView);
		}
	}
	
	private void configureItemSourceInfoView(Item item, FrameLayout itemView) 
	{
		if (mInfoBarView == null)
		{
			mInfoBarView = new ItemSourceInfoBarView(itemView.getContext(), item);
			mInfoBarView.setTag(SOURCE_INFO_BAR_TAG);
			itemView.addView(mInfoBarView);
		}
	}
	
	@Override
	public void bindUXEvent() {
		return;
	}
}
