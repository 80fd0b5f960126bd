/*
 * Shows a meow as a full-width cover image whose height is fixed from the screen width, then adds
 * an info bar and either the detail action bar or the black action bar. bindMeowData returns early
 * when the meow has no thumb; otherwise it configures the bars and then either clears the image,
 * while a clickable blank view is showing, or binds the text and thumb. A click that the blank
 * view does not block reports a detail view event and opens the gallery with a bitmap of the
 * text-and-image frame.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvono.mono.R;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;

public class DailyMeow extends  BaseMeowView {
    private FrameLayout mTextImageFrame;
    private int mWidth;
    private int mHeight;

    public DailyMeow(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int type) {
        setContentView(R.layout.view_meow_layout_daily);
        mImageView = (ImageView) findViewById(R.id.meow_cover_image);
        mTextImageFrame = (FrameLayout) findViewById(R.id.meow_text_image);
        mMeowContentLayout = (ViewGroup) findViewById(R.id.meow_content_layout);

        mWidth = getResources().getDisplayMetrics().widthPixels;
        // Height is width × 74 / 71 in integer math, so a 1080-pixel-wide screen gives 79920 / 71
        // = 1125 pixels.
        mHeight = (mWidth * 74 ) / 71;

        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        params.width = mWidth;
        params.height = mHeight;
        mImageView.setLayoutParams(params);
        // The detail action bar goes into the content layout when that is a LinearLayout, and into
        // this view otherwise.
        LinearLayout rootView = mMeowContentLayout instanceof  LinearLayout ? (LinearLayout) mMeowContentLayout : this;

        inflateDiscussMeowInfoBar();
        // 3 is the detail view type
        if (type == Meow.VIEW_BAR_TYPE_DETAIL) {
            inflateMeowDetailActionBar(rootView);
        } else {
            inflateMeowBlackActionBar();
        }

    }

    @Override
    public void bindMeowData(Meow meow, int type) {
        mMeow = meow;
        if (meow.thumb == null) {
            return;
        }
        configureInfoBar(meow, type);
        if (type == Meow.VIEW_BAR_TYPE_DETAIL) {
            configureDetailActionBar(meow);
        } else {
            configureActionBar(meow, type);
            configureMeowDownBlankView(meow);
        }

        // A clickable blank view stands in for the content, so the image is emptied instead of
        // loaded.
        if (mBlankView != null && mBlankView.isClickable()) {
            mImageView.setImageDrawable(null);
        } else {
            showContentView(meow);
        }
    }

    @Override
    protected void showContentView(Meow meow) {
        this.configureViewWithText(meow);
        configureMeowImageThumb(mImageView, meow.thumb, mWidth, mHeight);
    }

    @Override
    public void onItemViewClick() {
        if (mBlankView != null && mBlankView.isClickable()) {
            return;
        }
        PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id), mMeow.getMeowShareType());

        PhotoSlideActivity.launchGallery(getContext(), getSnapShot());
    }

    private Bitmap getSnapShot() {
        // Destroying the old cache first makes getDrawingCache build a new bitmap of the frame's
        // current contents instead of returning an earlier one.
        mTextImageFrame.destroyDrawingCache();
        mTextImageFrame.setDrawingCacheEnabled(true);
        return mTextImageFrame.getDrawingCache();
    }
}
