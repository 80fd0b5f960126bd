/*
 * Renders a meow card that shows one text entry: a square cover image as wide as the screen, with
 * the meow's text and optional author laid over it, plus action and info bars. inflateMeowView
 * must run before bindMeowData, because binding, clicks and sharing all use the views it looks up
 * and the size it stores. bindMeowData sets up the bars for the bar type and then either clears
 * the cover or calls showContentView to fill it. A tap and a share both turn mTextImageFrame into
 * a bitmap through getSnapShot, which stamps a caption on a copy of that bitmap with
 * drawTextToBitmap.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;

public class NormalMeow extends BaseMeowView {

    private FrameLayout mTextImageFrame;
    /**
     * Side length in pixels of the square cover, set to the display width in inflateMeowView;
     * showContentView later requests the thumbnail at this size.
     */
    private int mImageSize;
    private TextView mMeowText;

    private TextView mMeowTextAuthor;

    public NormalMeow(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int barType) {

        setContentView(R.layout.view_meow_layout_normal);

        mMeowText = (TextView) findViewById(R.id.meow_text);

        mTextImageFrame = (FrameLayout) findViewById(R.id.meow_text_image);

        mImageView = (ImageView) findViewById(R.id.meow_cover_image);

        mMeowTextAuthor = (TextView) findViewById(R.id.meow_text_author);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.text_layout);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The cover is square at full screen width, so a 1080-pixel-wide display gives a 1080 x
        // 1080 image and a 1080-pixel-tall text layout.
        mImageSize = dm.widthPixels;

        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }

        params.width = mImageSize;
        params.height = mImageSize;

        mImageView.setLayoutParams(params);

        // The text layout gets the same height as the cover so the text is centred over the image
        // area, not over its own content height.
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mImageSize));

        // bar type 3: detail page action bar
        if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
            inflateMeowDetailActionBar(this);
        } else {
            inflateMeowWhiteActionBar();
        }
        inflateDiscussMeowInfoBar();

        refShareImageView(this);
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {
        mMeow = meow;
        if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
            configureDetailActionBar(meow);
        } else {
            configureActionBar(meow, barType);
            configureMeowDownBlankView(meow);
        }

        configureInfoBar(meow, barType);

        // While mBlankView is present and clickable, the cover is cleared and no content is
        // loaded; onItemViewClick ignores taps in the same state.
        if (mBlankView != null && mBlankView.isClickable()) {
            mImageView.setImageDrawable(null);
        } else {
            showContentView(meow);
        }
    }

    @Override
    protected void showContentView(Meow meow) {
        configureMeowImageThumb(mImageView, meow.thumb, mImageSize, mImageSize);

        String fontName = meow.font_ename;
        boolean isUseSystemFont = AppMiscPreference.sharedContext().getSettingUseSystemFont();
        if (mMeowText != null) {
            mMeowText.setText(meow.text);
            // "songti" always gets mXiuKai, while "heiti" gets mYouH only when the system-font
            // setting is off; any other font name leaves the current typeface in place.
            if ("songti".equals(fontName)) {
                mMeowText.setTypeface(MONOApplication.getInstance().mXiuKai);
            } else if ("heiti".equals(fontName) && !isUseSystemFont) {
                mMeowText.setTypeface(MONOApplication.getInstance().mYouH);
            }

            if ("L".equals(meow.text_align)) {
                mMeowText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else {
                mMeowText.setGravity(Gravity.CENTER);
            }
        }

        // The author line is hidden when the author is empty, so an author from a recycled bind
        // cannot linger.
        if (!TextUtils.isEmpty(meow.author)) {
            mMeowTextAuthor.setVisibility(View.VISIBLE);
            mMeowTextAuthor.setText(String.format("--- %s", meow.author));
            if ("songti".equals(fontName)) {
                mMeowTextAuthor.setTypeface(MONOApplication.getInstance().mXiuKai);
            } else if ("heiti".equals(fontName) && !isUseSystemFont) {
                mMeowTextAuthor.setTypeface(MONOApplication.getInstance().mYouH);
            }
        } else {
            mMeowTextAuthor.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemViewClick() {

        if (mBlankView != null && mBlankView.isClickable()) {
            return;
        }

        String id = String.valueOf(mMeow.id);
        PackageReadProgress.reportDetailViewEvent(id, mMeow.getMeowShareType());

        Bitmap imageBitmap = getSnapShot();

        // The gallery receives both the rendered snapshot and the raw thumbnail address; the
        // snapshot may be null if no drawing cache could be built.
        PhotoSlideActivity.launchGallery(getContext(), imageBitmap, mMeow.thumb.raw);
    }

    @Override
    public Bitmap getShareImage() {
        // High cache quality is set only for sharing; taps use whatever quality the frame already
        // has.
        mTextImageFrame.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        return getSnapShot();
    }

    private Bitmap getSnapShot() {

        // Destroying the old cache first forces getDrawingCache to render the frame's current
        // content instead of an earlier bind's.
        mTextImageFrame.destroyDrawingCache();
        mTextImageFrame.setDrawingCacheEnabled(true);
        Bitmap imageBitmap = mTextImageFrame.getDrawingCache();

        if (imageBitmap != null) {
            try {
                // The caption is drawn on a copy, so the view's own drawing cache is never
                // changed.
                return drawTextToBitmap(imageBitmap, "MONO海报");
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            }

            // If copying runs out of memory, the uncaptioned cache bitmap is returned instead.
            return imageBitmap;
        }
        return null;
    }

    /**
     * Copies the bitmap (RGB_565 when it has no config) and draws the text centred at the bottom.
     * With density 3 the text is 36 px; for a 1080 x 1080 bitmap and 30-px-tall text bounds, the
     * baseline sits at y = 1050.
     */
    public Bitmap drawTextToBitmap(Bitmap bitmap, String text) {

        Resources resources = this.getContext().getResources();
        float scale = resources.getDisplayMetrics().density;

        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.RGB_565;
        }
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#99ffffff"));
        paint.setTextSize((int) (12 * scale));
        paint.setShadowLayer(1f, 0f, 1f, Color.GRAY);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Horizontal centring uses the measured bounds; the baseline sits one text height above
        // the bottom edge.
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        int y = bitmap.getHeight() - bounds.height();
        canvas.drawText(text, x, y, paint);

        return bitmap;
    }

}
