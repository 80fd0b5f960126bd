/*
 * Renders a feed item as a picture album card, but only when the item has a thumbnail; otherwise
 * configure just stores the item and nothing is inflated. It inflates the album layout into itself
 * and sizes the cover frame from a proportion resource. It overlays a source info bar on the
 * cover, fills the quote and text views through the SimpleItemView helpers, and appends a white
 * action bar under the text. Each bar is created at most once per view instance and tagged with a
 * class-name constant.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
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

public class PictureAlbumItemView extends SimpleItemView {
    /**
     * Tag values set on the two bars; each is the fully qualified name of that bar's class.
     */
    public static String SOURCE_INRO_BAR_TAG = ItemSourceInfoBarView.class.getName();
    public static String ACTION_BAR_TAG = ItemActionBarView.class.getName();

    private ItemSourceInfoBarView mInfoBarView;
    private ItemActionBarView mActionBarView;

    public PictureAlbumItemView(Context ctx) {
        super(ctx);
    }

    @Override
    public void configure(Item item) {
        mItem = item;
        if (item.thumb != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Attaching to this view means the findViewById calls that follow search the album
            // layout just inflated.
            inflater.inflate(R.layout.view_item_layout_album, this, true);

            FrameLayout cover_frame = (FrameLayout) findViewById(R.id.item_view_cover_frame);
            ViewGroup.LayoutParams params = cover_frame.getLayoutParams();
            // The cover height comes from ViewUtil.pxByWidthFromDimension and a proportion
            // dimension resource rather than a fixed value in the layout.
            params.height = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.photo_album_cover_height_proportion);
            cover_frame.setLayoutParams(params);

            configureItemSourceInfoView(item, cover_frame);

            this.setGravity(Gravity.BOTTOM);

            // configure text container
            LinearLayout itemView = (LinearLayout) findViewById(R.id.text_content_container);
            configureItemQuoteView(item);
            configureViewWithText(item);

            configureItemActionBarView(item, itemView);

            invalidate();
        }
    }

    private void configureItemActionBarView(Item item, LinearLayout itemView) {
        // The null check keeps a repeated configure call from adding a second action bar to the
        // text container.
        if (mActionBarView == null) {
            mActionBarView = ItemActionBarView.createItemWhiteActionBarView(getContext(), item);
            mActionBarView.setTag(ACTION_BAR_TAG);

            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(width, height);
            mActionBarView.setLayoutParams(alp);

            itemView.addView(mActionBarView);

            TextView tv = (TextView)mActionBarView.findViewById(R.id.bar_right_text_view);
            // The white bar's right-hand text is recoloured white after creation.
            tv.setTextColor(Color.WHITE);
        }
    }

    private void configureItemSourceInfoView(Item item, FrameLayout parentView) {
        // Created once like the action bar; top gravity keeps it at the top edge of the cover
        // frame.
        if (mInfoBarView == null) {
            mInfoBarView = new ItemSourceInfoBarView(parentView.getContext(), item);
            mInfoBarView.setTag(SOURCE_INRO_BAR_TAG);
            mInfoBarView.setGravity(Gravity.TOP);

            parentView.addView(mInfoBarView);
        }
    }

}
