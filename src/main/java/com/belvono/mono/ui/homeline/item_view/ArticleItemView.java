/*
 * Builds an article card. When the item has a thumbnail, it inflates the article layout into this
 * LinearLayout and sizes the cover frame. It then overlays a source info bar on the cover, fills
 * quote and text through inherited helpers, and appends an action bar at the bottom. Both bars are
 * kept in fields and created only while the field is null, so a second configure call on the same
 * instance adds no duplicates.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvono.mono.R;
import com.belvono.mono.model.Item;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemActionBarView;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemSourceInfoBarView;
import com.belvono.mono.util.ViewUtil;

public class ArticleItemView extends SimpleItemView{

    /**
     * Each tag equals the class name of the widget it marks, so each added bar carries a fixed
     * tag.
     */
    public static String SOURCE_INFO_BAR_TAG = ItemSourceInfoBarView.class.getName();
    public static String ACTION_BAR_TAG = ItemActionBarView.class.getName();
    private ItemSourceInfoBarView mInfoBarView;
    private ItemActionBarView mActionBarView;

    public ArticleItemView(Context context) {
        super(context);
    }

    @Override
    public void configure(Item item) {
        mItem = item;
        // Without a thumbnail nothing is inflated and the view stays empty, though mItem is
        // already set.
        if (item.thumb ==null) return;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_item_layout_article, this, true);

        FrameLayout imgFrame = (FrameLayout) findViewById(R.id.item_view_cover_frame);
        ViewGroup.LayoutParams params = imgFrame.getLayoutParams();
        // The cover height comes from the article_cover_height_proportion dimension through
        // ViewUtil, not from the layout.
        params.height = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.article_cover_height_proportion);
        imgFrame.setLayoutParams(params);

        configureItemSourceInfoView(item, imgFrame);
        configureItemQuoteView(item);
        configureViewWithText(item);
        // Called last, so the action bar is appended after the inflated content.
        configureItemActionBarView(item, this);
    }

    @Override
    public void bindUXEvent() {}

    private void configureItemSourceInfoView(Item item, FrameLayout itemView){
        if (mInfoBarView == null){
            mInfoBarView = new ItemSourceInfoBarView(itemView.getContext(), item);
            mInfoBarView.setTag(SOURCE_INFO_BAR_TAG);
            itemView.addView(mInfoBarView);
        }
    }

    private void configureItemActionBarView(Item item, LinearLayout itemView){
        if (mActionBarView == null){
            mActionBarView = ItemActionBarView.createItemBlackActionBarView(getContext(), item);
            mActionBarView.setTag(ACTION_BAR_TAG);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mActionBarView.setLayoutParams(params);
            itemView.addView(mActionBarView);
        }
    }

}
