/*
 * Builds a feed item view with a square cover image, descriptive text, an optional signature, an
 * action bar with the comment count and the item title, and an update strip shown only in update
 * mode. configureWithUpdateInfo stores the update name and time and sets the flag before calling
 * configure, which reads them to show the strip; plain configure leaves the strip hidden. Item
 * clicks and share requests both use a drawing-cache bitmap of the photo_pieces_text_image view.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Item;
import com.belvono.mono.model.SpecialUpdateContentItem;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemActionBarView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoPiecesView extends SimpleItemView {
    private String mSpecialName;
    private long mUpdateTime;
    private boolean updateInfoFlag;

    public PhotoPiecesView(Context context) {
        super(context);
    }

    @Override
    public void configureWithUpdateInfo(SpecialUpdateContentItem updateContentItem) {
        // The flag must be set before configure runs, because configure decides from it whether to
        // show the update strip.
        updateInfoFlag = true;
        mSpecialName = updateContentItem.special_name;
        // update_time is taken as seconds and scaled to milliseconds for Date, e.g. "60" becomes
        // 60000; a non-numeric string throws NumberFormatException.
        mUpdateTime = Long.parseLong(updateContentItem.update_time) * 1000L;
        configure(updateContentItem.item);
    }

    @Override
    public void configure(Item item) {
        mItem = item;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_item_layout_photo_pieces, this, true);

        ImageView img = (ImageView) findViewById(R.id.item_cover_image);
        // The cover is made square: both sides equal the screen width in pixels.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = width;
        ViewGroup.LayoutParams params = img.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        params.width = width;
        params.height = height;
        img.setLayoutParams(params);

        LinearLayout updateInfoContainer = (LinearLayout) findViewById(R.id.update_info_container);
        if (updateInfoFlag) {
            updateInfoContainer.setVisibility(VISIBLE);
            configureUpdateInfoContainer();
        } else {
            updateInfoContainer.setVisibility(GONE);
        }

        TextView tv = (TextView) findViewById(R.id.photo_pieces_text);
        tv.setText(item.content.desc);

        TextView author = (TextView) findViewById(R.id.photo_pieces_author);
        // The dashes and signature are set only when the signature is non-empty; otherwise the
        // author view keeps its layout text.
        if (item.content.signature != null && item.content.signature.length() > 0) {
            author.setText("--- " + item.content.signature);
        }

        // Configure action bar
        ItemActionBarView actionBar = (ItemActionBarView) findViewById(R.id.item_view_action_bar);
        // A weak reference lets the action bar reach this view without holding it in memory.
        actionBar.mItemViewWeakReference = new WeakReference<>(this);
        actionBar.inflatWhiteActionBar();
        actionBar.configureWithItem(item);

        int n = item.comment_count;
        // 设置评论数量
        TextView t = (TextView) findViewById(R.id.commentCount) ;
        if (t != null)
        {
            // Zero or negative counts hide the view, counts under 1000 are shown exactly, and
            // larger counts are truncated to whole thousands, e.g. 1999 shows "1K".
            if ( n <= 0)
            {
                t.setVisibility(INVISIBLE);
            } else if ( n < 1000 )
            {
                t.setText("" + n);
            } else
            {
                t.setText("" + n / 1000 + "K");
            }
        }

        TextView sourceName = (TextView) findViewById(R.id.bar_right_text_view);
        sourceName.setVisibility(View.VISIBLE);
        sourceName.setText(item.title);

        // The blank bar is inflated last, so it is appended after all other content.
        inflater.inflate(R.layout.blank_bar_layout, PhotoPiecesView.this, true);

        invalidate();
    }

    private void configureUpdateInfoContainer() {
        TextView updateTimeView = (TextView) findViewById(R.id.update_info_time);
        TextView updateNameView = (TextView) findViewById(R.id.update_info_name);

        Date date = new Date(mUpdateTime);
        // The pattern is 24-hour hours and minutes, using the default locale and time zone.
        SimpleDateFormat format  = new SimpleDateFormat("HH:mm");
        String timeString = format.format(date);
        updateTimeView.setText(timeString + " ");
        updateNameView.setText(mSpecialName);
    }

    @Override
    public void onItemViewClick() {
        PhotoSlideActivity.launchGallery(getContext(), getSnapshot());
    }

    @Override
    public Bitmap getShareImage() {
        return getSnapshot();
    }

    /**
     * The drawing cache is enabled and then returned, so the bitmap reflects the text-image view
     * as it is currently drawn.
     */
    public Bitmap getSnapshot() {
        View snapshotView = findViewById(R.id.photo_pieces_text_image);
        snapshotView.setDrawingCacheEnabled(true);
        return snapshotView.getDrawingCache();
    }
}
