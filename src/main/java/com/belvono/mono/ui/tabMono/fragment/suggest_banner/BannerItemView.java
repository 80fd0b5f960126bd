/*
 * Fills one suggestion-banner pager cell from an Item. configure stores the item, inflates the
 * banner layout into this view, fills the special title, the cp avatar and the cp screen name for
 * items whose type is not Item.AD, then passes the item to configureViewWithText with the "banner"
 * tag. Clicks go to the superclass.
 */
package com.belvono.mono.ui.tabMono.fragment.suggest_banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Item;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;
import com.squareup.picasso.Picasso;

public class BannerItemView extends SimpleItemView
{
    public BannerItemView( Context context ) { super( context ); }

    @Override
    public void configure( Item item )
    {
        mItem = item;

        //set up basic view with container.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Attaching to this view must come before the findViewById calls below, which search this
        // view's children.
        inflater.inflate( R.layout.view_suggest_banner_pager_item, this, true );

        ImageView coverImage = (ImageView) findViewById( R.id.item_cover_image );
        TextView special_title = (TextView) findViewById( R.id.special_title);
        ImageView cp_icon = (ImageView) findViewById( R.id.cp_icon);
        TextView cp_title = (TextView) findViewById( R.id.cp_title);

        // type 13 items skip the special title and cp header
        if ( item.type != Item.AD ) {
            // item.special may be null. A missing or empty title leaves special_title as
            // inflated.
            if (item.special != null && item.special.title != null && !item.special.title.isEmpty()) {
                special_title.setText(item.special.title);
            }
            // item.cp is read without a null check, so non-AD items need cp set; a null or empty
            // avatar leaves cp_icon as inflated.
            if (item.cp.avatar != null && item.cp.avatar.length() > 0) {
                Picasso.with(getContext()).load(item.cp.avatar)
                        .transform(new CircleTransform())
                        .into(cp_icon);
            }
            cp_title.setText(item.cp.screen_name);

        }

        // Runs for every item, AD or not, after the fields above are set.
        configureViewWithText(item,"banner");
    }

    @Override
    public void onItemViewClick() {
        super.onItemViewClick();
    }
}
