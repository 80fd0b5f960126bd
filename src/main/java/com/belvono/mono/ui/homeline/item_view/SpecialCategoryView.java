/*
 * Builds one home-feed card for a category of specials. The card has a header with the category's
 * names, the first character of category_ename as a badge and a "see all N" count, and below it a
 * two-column grid of SpecialItemView tiles. The constructor inflates the layout and caches the
 * child views, so configure can fill them afterwards. Tapping a tile calls that tile's own
 * onItemViewClick. Tapping the header opens SpecialListActivity for the category id and
 * category_ename.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.SpecialCategory;
import com.belvono.mono.ui.special.SpecialListActivity;

public class SpecialCategoryView extends LinearLayout {

	protected Context mContext;

	private RelativeLayout mCategory;
	private TextView mEnameTitle;
	private TextView mCategoryEname;
	private TextView mCategoryName;
	private TextView mSpecialNum;
	private GridLayout mSpecialGrid;
	
	public SpecialCategoryView(Context context) {
		super(context);
		mContext = context;
		inflateView();
	}
	
	private void inflateView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true puts the layout's children inside this view, which is
		// why the findViewById calls below can find them.
		inflater.inflate(R.layout.view_item_layout_special_category_item, this, true);
		
		mCategory = (RelativeLayout)findViewById(R.id.special_category);
		
		mEnameTitle = (TextView)findViewById(R.id.ename_title);
		mCategoryEname = (TextView)findViewById(R.id.category_ename);
		mCategoryName = (TextView)findViewById(R.id.category_name);
		mSpecialNum = (TextView)findViewById(R.id.special_num);
		
		mSpecialGrid = (GridLayout)findViewById(R.id.grid);
	}
	
	public void configure(SpecialCategory specialCategory) {
		if (specialCategory != null) {
			mCategoryEname.setText(specialCategory.category_ename);
			mCategoryName.setText(specialCategory.category_name);
			// Reads the first character of category_ename, so that field must be non-null and
			// non-empty when a category is configured.
			mEnameTitle.setText(String.valueOf(specialCategory.category_ename.charAt(0)));
			
			String str = "看全部 <b>%s</b> 个专题";
			// The count is formatted into the bold tag and Html.fromHtml renders the markup, so
			// only the number appears bold.
			String formatStr = String.format(str, specialCategory.special_num);
			mSpecialNum.setText(Html.fromHtml(formatStr));
			
			for (int i = 0; i < specialCategory.special_list.size(); i++) {				
				final SpecialItemView specialItemView = new SpecialItemView(mContext);
				specialItemView.configure(specialCategory.special_list.get(i), 1);
				// Lays tiles out two per row: index i goes to row i/2, column i%2. For example,
				// the fifth tile (i = 4) lands at row 2, column 0.
				GridLayout.Spec rowSpec = GridLayout.spec(i/2);
				GridLayout.Spec columnSpec = GridLayout.spec(i%2);
				GridLayout.LayoutParams param = new GridLayout.LayoutParams(rowSpec, columnSpec);
				specialItemView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						specialItemView.onItemViewClick();
					}				
				});
				mSpecialGrid.addView(specialItemView, param);
			}
			
			// Copied into final locals so the anonymous listener can capture them; the header
			// click uses the values from this configure call.
			final int category_id = specialCategory.category_id;
			final String category_ename = specialCategory.category_ename;
			mCategory.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					SpecialListActivity.launchSpecialListActivity(mContext, category_id, category_ename);
				}
			});
		}
	}
}
