/*
 * Shows an item's title and description as a vertical, centered text block inflated from a fixed
 * layout. configureViewWithText must be called after construction. It looks up views by tag, fills
 * those that have text in blue, and collapses those without text to zero height.
 */
package com.belvono.mono.ui.homeline.item_view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Item;

public class ItemTextContentView extends LinearLayout {

    public static String TAG = ItemTextContentView.class.getName();

    public ItemTextContentView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setWeightSum(1.0f);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_item_block_text_content, this, true);
    }

    /**
     * The item must be non-null. A title counts as present only when it is non-null and non-empty,
     * so an empty string takes the collapse path just like null.
     */
    public void configureViewWithText(Item item) {

        LinearLayout titleLayout = (LinearLayout)findViewWithTag("title_layout");
        TextView textTitle = (TextView)findViewWithTag("text_title");
        if (item.title != null && item.title.length() > 0) {
            textTitle.setTextColor(Color.BLUE);
            textTitle.setText(item.title);

            // The cast to LinearLayout params assumes the tagged title layout sits inside a
            // LinearLayout. Restoring WRAP_CONTENT undoes a zero height set by an earlier call.
            LayoutParams layoutParams = (LayoutParams)titleLayout.getLayoutParams();
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.width = LayoutParams.MATCH_PARENT;
            titleLayout.setLayoutParams(layoutParams);

        } else {
            textTitle.setText(null);

            LayoutParams layoutParams = (LayoutParams)titleLayout.getLayoutParams();
            layoutParams.height = 0;
            titleLayout.setLayoutParams(layoutParams);
        }

        TextView textContent = (TextView)findViewWithTag("text_content");
        if (item.content != null && item.content.desc != null && item.content.desc.length() > 0) {
            // The description is capped at five lines. With no content or an empty desc, the text
            // view is given a fixed height of zero instead.
            textContent.setMaxLines(5);
            textContent.setTextColor(Color.BLUE);
            textContent.setText(item.content.desc);
        } else {
            textContent.setHeight(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
