/*
 * Renders a compact category card. It inflates the normal category layout and marks video, music
 * or album items with an icon or an image count. It optionally adds top padding, then fills the
 * subtitle, title and source name. The key given at construction only controls that padding.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Item;
import com.belvono.mono.util.ViewUtil;

public class CategoryCommonItemView extends SimpleItemView {

    public static String TAG = CategoryCommonItemView.class.getName();

    private ImageView mLikeBtn;
    /**
     * Compared with "margin" in configure; any other value leaves the padding as laid out.
     */
    private String key;

    public CategoryCommonItemView(Context context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    public void configure(Item item) {
        mItem = item;
        if (item.thumb ==null) return;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.view_category_item_layout_normal, this, true);
        ImageView videoIcon = (ImageView) view.findViewById(R.id.hasVideo);
        // item types: 2 video, 10 music, 9 album
        if(item.has_video || item.type == Item.VIDEO){
            videoIcon.setVisibility(View.VISIBLE);
        }else if(item.type == Item.MUSIC){
            videoIcon.setVisibility(View.VISIBLE);
            videoIcon.setImageResource(R.drawable.icon_music);
        }else if (item.type == Item.PICTURE_ALBUM && item.gallery!= null && item.gallery.image_count > 0){
            ViewStub stub = (ViewStub) findViewById(R.id.item_album_count_stub);
            stub.inflate();
            TextView albumTextView = (TextView) findViewById(R.id.item_album_count);
            albumTextView.setText(String.valueOf(item.gallery.image_count));
        }
        if(key.equals("margin")){
            // Adds a top padding of 17 dp, converted to pixels; the other sides are set to zero.
            view.setPadding(0, ViewUtil.dpToPx(17),0,0);
        }
        configureViewWithText(item, this);
    }

    /**
     * Builds the subtitle as HTML. A non-empty special title gives "/ " plus that title and a gray
     * label; otherwise it is "/ " plus the item's type name. cp_title is set only when both cp and
     * its screen_name exist; otherwise the layout's text stays.
     */
    public void configureViewWithText(Item item, LinearLayout parent){
        LinearLayout linear = (LinearLayout) parent.findViewById(R.id.linear);
        TextView special_title = (TextView) parent.findViewById(R.id.special_title);
        TextView title = (TextView) parent.findViewById(R.id.title);
        TextView cp_title = (TextView) parent.findViewById(R.id.cp_title);
        String specialTitleStr = "";
        if (item.special != null && item.special.title!=null && item.special.title.length() > 0) {
            specialTitleStr = "/ "+item.special.title + "<font color=\"" + "#999999" + "\">专题</font>";
        } else {
            specialTitleStr = "/ "+item.getItemTypeName();
        }
        special_title.setText(Html.fromHtml(specialTitleStr));
        title.setText(item.title);
        if(item.cp!=null && item.cp.screen_name!=null) {
            cp_title.setText(item.cp.screen_name);
        }
    }
}
