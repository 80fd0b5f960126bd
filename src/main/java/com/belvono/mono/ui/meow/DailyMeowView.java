/*
 * Renders a daily meow as an image-and-text card whose cover image is sized from the screen width.
 * The action bar sits inside the content layout when that layout is a LinearLayout. A tap reports
 * a detail-view event and opens the photo gallery with a bitmap snapshot of the text-image frame,
 * unless the blank view is present and clickable.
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

public class DailyMeowView extends SimpleMeowView {

    private FrameLayout mTextImageFrame;

    public DailyMeowView(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int barType) {
        setContentView(R.layout.view_meow_layout_daily);

        mTextImageFrame = (FrameLayout) findViewById(R.id.meow_text_image);
        mMeowContentLayout = (ViewGroup) findViewById(R.id.meow_content_layout);
        ImageView photoView = (ImageView) findViewById(R.id.meow_cover_image);

        // set image proportion
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The height keeps a 74:71 ratio using integer math. Example: a width of 1080 gives 79920
        // / 71 = 1125.
        int imageHeight = screenWidth * 74 / 71;

        ViewGroup.LayoutParams layoutParams = photoView.getLayoutParams();

        // If the image has no layout params yet, new ones are created; their placeholder height is
        // overwritten just below.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }

        layoutParams.width = screenWidth;
        layoutParams.height = imageHeight;
        photoView.setLayoutParams(layoutParams);

        // Falls back to this view as the action-bar parent when the content layout is missing or
        // is not a LinearLayout.
        LinearLayout layout = this;
        if (mMeowContentLayout instanceof LinearLayout) {
            layout = (LinearLayout) mMeowContentLayout;
        }

        inflateMeowActionBarView(barType, layout);
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {

        mMeow = meow;

        // set data
        configureViewWithText(meow);

        // action bar icon
        configureActionBarWithMeow(meow, barType);

        // info bar
        configureInfoBarWithData(meow, barType);

        // The blank view below the card is added only outside the detail screen.
        if (barType != Meow.VIEW_BAR_TYPE_DETAIL) {
            inflateMeowDownBlankView(meow);
        }
    }

    @Override
    public void onItemViewClick() {
        // A clickable blank view takes the tap, so the gallery opens only when there is no blank
        // view or it is not clickable.
        if (mBlankView == null || !mBlankView.isClickable()) {
            PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id), mMeow.getMeowShareType());
            PhotoSlideActivity.launchGallery(getContext(), getSnapShot());
        }
    }

    private Bitmap getSnapShot() {

        // Turning on the drawing cache makes getDrawingCache render the frame. The returned bitmap
        // is the view's own cache.
        mTextImageFrame.setDrawingCacheEnabled(true);
        Bitmap snapshot = mTextImageFrame.getDrawingCache();

        return snapshot;
    }
}
