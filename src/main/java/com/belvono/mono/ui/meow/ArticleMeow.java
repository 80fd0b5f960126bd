/*
 * Renders an article card: inflateMeowView builds the layout and fixes the cover frame size, and
 * bindMeowData later fills it from a Meow. Inflation must come first because binding reads
 * mImageView, mWidth and mHeight. A meow without a thumb hides the root view instead of being
 * drawn.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.model.Meow;
import com.belvono.mono.util.ViewUtil;

public class ArticleMeow extends BaseMeowView {

    protected ImageView mMeowMask;
    /**
     * Cover size in pixels, set in inflateMeowView and passed to configureMeowThumb as the
     * requested image size.
     */
    protected int mWidth;
    protected int mHeight;

    public ArticleMeow(Context context) {
        super(context);
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {
        mMeow = meow;
        if (meow.thumb != null) {
            configureMeowThumb(mImageView, meow.thumb, mWidth, mHeight);
            configureInfoBar(meow, barType);
            configureActionBar(meow, barType);
            configureViewWithText(meow);
            configureMeowQuoteView(meow.intro);
            // The mask sits over the cover: a meow with an intro gets the fade mask, and one
            // without gets the plain mask.
            if (mMeowMask != null) {
                if (TextUtils.isEmpty(meow.intro)) {
                    // 没有摘要不用加透明底
                    mMeowMask.setImageResource(R.drawable.mask_meow_normal);
                } else {
                    mMeowMask.setImageResource(R.drawable.mask_meow_fade);
                }
            }
        } else {
            this.getRootView().setVisibility(View.GONE);
        }
    }

    @Override
    public void inflateMeowView(int barType) {
        setContentView(R.layout.view_meow_layout_article);
        mImageView = findViewById(R.id.meow_cover_image);
        mMeowMask = findViewById(R.id.meow_cover_mask);

        FrameLayout meow_view_cover_frame = findViewById(R.id.meow_view_cover_frame);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)meow_view_cover_frame.getLayoutParams();
        // Example: on a 1080 px wide screen where dpToPx(28) returns 84, width is 996 and height
        // is 996 × 0.5625 = 560.25, truncated to 560.
        mWidth = getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(28);
        mHeight = (int) (mWidth * 0.5625);

        layoutParams.width = mWidth;
        layoutParams.height = mHeight;

        meow_view_cover_frame.setLayoutParams(layoutParams);

        inflateTopicMeowInfoBar();
        inflateMeowBlackActionBar();

    }
}
