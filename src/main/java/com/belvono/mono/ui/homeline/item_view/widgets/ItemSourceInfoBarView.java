/*
 * Builds the small bar under a feed item. It inflates a fixed layout into itself, fills in the
 * item's cp avatar (cropped round) and screen name, then adds one type-specific marker. Articles
 * with video get the source-type icon, videos get their duration, albums get an image count from a
 * stub, and music gets a music icon. Any other type adds nothing beyond the cp info.
 */
package com.belvono.mono.ui.homeline.item_view.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Item;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.squareup.picasso.Picasso;

public class ItemSourceInfoBarView extends RelativeLayout {

    /**
     * Set once in the constructor before any configuration step. Every helper reads it, so it must
     * not be null.
     */
    private Item mItem;

    public ItemSourceInfoBarView(Context context, Item mItem) {
        super(context);
        this.mItem = mItem;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_item_block_source_info_bar, this, true);
        // Runs before the type branches so cp info appears for every type. A null cp leaves those
        // views as the layout defines them.
        onfigurationCpInfo();
        if (mItem.type == Item.ARTICLE) {
            onfigurationVideoIcon();
        } else if (mItem.type == Item.VIDEO) {
            onfigurationVideoTime();
        } else if (mItem.type == Item.PICTURE_ALBUM){
            if (mItem.gallery != null) {
                // The count text view exists only after the stub is inflated, so the lookup below
                // must follow inflate(). A null gallery skips both steps and leaves the stub
                // unexpanded.
                ViewStub mViewStub = (ViewStub) findViewById(R.id.item_album_count_stub);
                mViewStub.inflate();
                TextView textView = (TextView) findViewById(R.id.item_album_count);
                textView.setText(String.valueOf(mItem.gallery.image_count));
            }
        } else if (mItem.type == Item.MUSIC) {
            ImageView sourceType = (ImageView) findViewById(R.id.sourceType);
            sourceType.setVisibility(VISIBLE);
            sourceType.setImageResource(R.drawable.icon_music);
        }
    }

    private void onfigurationCpInfo() {
        if (mItem.cp != null) {
            ImageView authorImage = (ImageView)findViewById(R.id.cp_info_icon);
            Picasso.with(getContext()).load(mItem.cp.avatar).transform(new CircleTransform()).into(authorImage);

            TextView authorText = (TextView)findViewById(R.id.cp_info_title);
            authorText.setText(mItem.cp.screen_name);
        }
    }

    /**
     * The icon is shown only when has_video is set. The duration is hidden with INVISIBLE, so it
     * still keeps its space in the bar.
     */
    public void onfigurationVideoIcon() {
        if (mItem.has_video) {
            ImageView videoIcon = (ImageView) findViewById(R.id.sourceType);
            videoIcon.setVisibility(VISIBLE);

            TextView videoTime = (TextView) findViewById(R.id.videoTime);
            if (videoTime != null) {
                videoTime.setVisibility(INVISIBLE);
            }

        }
    }

    /**
     * Mirror of the article case: the duration becomes visible and the source-type icon is hidden,
     * still taking space.
     */
    public void onfigurationVideoTime() {
        TextView videoTime = (TextView) findViewById(R.id.videoTime);
        videoTime.setVisibility(VISIBLE);

        ImageView videoIcon = (ImageView) findViewById(R.id.sourceType);
        if (videoIcon != null) {
            videoIcon.setVisibility(INVISIBLE);
        }

        // Duration is in seconds, shown as mm:ss or, from an hour on, h:mm:ss. For example, 95 s
        // is shown as "01:35". A zero or missing duration leaves the text as the layout set it.
        if (mItem.video != null && mItem.video.video_duration > 0) {
            String videoTimeStr = DateUtil.getFormatDurationTime(mItem.video.video_duration * 1000);
            videoTime.setText(videoTimeStr + "");
        }
    }
}
