/*
 * Album-style meow card with a 16:9 cover frame sized from the screen width minus a side margin.
 * When the meow has images, the first one fills the cover, and an image-count label and a fade
 * mask are shown. Otherwise the count is hidden and the normal mask is set. Text, the topic info
 * bar and the black action bar are bound in both cases.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Meow;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

public class GalleryMeow extends BaseMeowView {
    protected int mWidth;
    protected int mHeight;
    protected TextView mAlbumCount;
    protected ImageView mMeowMask;
    protected LinearLayout mAlbumCountLayout;

    public GalleryMeow(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int type) {
        setContentView(R.layout.view_meow_layout_gallery);

        FrameLayout coverFrame = (FrameLayout) findViewById(R.id.meow_view_cover_frame);
        mAlbumCount = (TextView) findViewById(R.id.album_count);
        mImageView = (ImageView) findViewById(R.id.meow_cover_image);
        mMeowMask = (ImageView) findViewById(R.id.meow_cover_mask);
        mAlbumCountLayout = (LinearLayout) findViewById(R.id.album_count_layout);
        
        ViewGroup.LayoutParams layoutParams = coverFrame.getLayoutParams();
        // This cast requires the cover frame's parent to give it FrameLayout params; any other
        // params type throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
        // If dpToPx(28) returns 84 on a 1080-pixel-wide screen, the width is 996 and the height is
        // (int)(996 × 0.5625) = 560.
        mWidth = getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(28);
        // 16:9 cover
        mHeight = (int) ((double) mWidth * 0.5625);
        params.width = mWidth;
        params.height = mHeight;
        coverFrame.setLayoutParams(params);

        inflateTopicMeowInfoBar();
        inflateMeowBlackActionBar();
    }

    @Override
    public void bindMeowData(Meow meow, int type) {
        mMeow = meow;

        if (meow.images != null && meow.images.length > 0) {
            mAlbumCountLayout.setVisibility(VISIBLE);
            mAlbumCount.setText(String.format(Locale.CHINA, "%d张图", meow.images.length));
            configureMeowThumb(mImageView, meow.images[0], mWidth, mHeight);
            // The mask view may be absent from the layout, so both branches check it before
            // setting a drawable.
            if (mMeowMask != null) {
                mMeowMask.setImageResource(R.drawable.mask_meow_fade);
            }
        } else {
            if (mMeowMask != null) {
                mMeowMask.setImageResource(R.drawable.mask_meow_normal);
            }
            mAlbumCountLayout.setVisibility(GONE);
        }
        configureViewWithText(meow);
        configureInfoBar(meow, type);
        configureActionBar(meow, type);
    }
}
