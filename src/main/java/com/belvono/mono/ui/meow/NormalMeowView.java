/*
 * Shows a text meow: the text and optional author line sit on a square image frame as wide as the
 * screen. bindMeowData sets the text, alignment and one of two app typefaces from the meow's font
 * name and a system-font setting. Snapshots of the frame, taken from its drawing cache and stamped
 * with a centered watermark, serve as the share image and as the picture opened in the gallery on
 * tap. Detail views hide the embedded white action bar and use the shared action bar from
 * SimpleMeowView.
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
import android.view.Gravity;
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

import java.lang.ref.WeakReference;

public class NormalMeowView extends SimpleMeowView {

    private MeowActionBarView mActionBarView;

    private TextView mMeowText;
    private TextView mMeowTextAuthor;

    private FrameLayout mTextImageFrame;

    public NormalMeowView(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int type) {
        setContentView(R.layout.view_meow_layout_normal);

        mMeowText = (TextView) findViewById(R.id.meow_text);
        mTextImageFrame = (FrameLayout) findViewById(R.id.meow_text_image);
        ImageView coverImageView = (ImageView) findViewById(R.id.meow_cover_image);
        mActionBarView = (MeowActionBarView) findViewById(R.id.meow_action_bar_view);
        mMeowTextAuthor = (TextView) findViewById(R.id.meow_text_author);
        RelativeLayout mTextImageLayout = (RelativeLayout) findViewById(R.id.text_layout);

        // The cover image and the text layout are both made square at screen width, for example
        // 1080 by 1080 px on a 1080 px wide screen.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = coverImageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth;
        coverImageView.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
        mTextImageLayout.setLayoutParams(layout);

        // The action bar gets only a weak reference back to this view, so it does not keep the
        // view alive by itself.
        mActionBarView.mMeowViewRef = new WeakReference<>(this);
        mActionBarView.inflateWhiteActionBar();

        // Detail views hide the embedded white bar and inflate the shared one, which also gets a
        // weak reference back to this view when it exists.
        if (type == Meow.VIEW_BAR_TYPE_DETAIL) {
            mActionBarView.setVisibility(GONE);
            inflateMeowActionBarView(type, this);

            if (mActionBar != null)
                mActionBar.mMeowViewRef = new WeakReference<>(this);
        }

        invalidate();
    }

    @Override
    public void bindMeowData(Meow meow, int type) {
        mMeow = meow;

        // Detail views set up the shared action bar; other types add the blank view below the
        // card, which onItemViewClick later checks.
        if (type == Meow.VIEW_BAR_TYPE_DETAIL) {
            configureActionBarWithMeow(meow, type);
        } else {
            inflateMeowDownBlankView(meow);
        }

        configureInfoBarWithData(meow, type);

        if (mActionBarView != null) {
            mActionBarView.configureWithMeow(meow, type);
        }

        String shiKT = meow.font_ename;
        // When the system-font setting is on, "heiti" leaves the typeface unchanged; "songti"
        // always gets the mXiuKai typeface, and any other font name leaves the current typeface as
        // it is.
        boolean shiKTT = AppMiscPreference.sharedContext().getSettingUseSystemFont();

        if (mMeowText != null) {
            mMeowText.setText(meow.text);
            if ("songti".equals(shiKT)) {
                mMeowText.setTypeface(MONOApplication.getInstance().mXiuKai);
            } else if ("heiti".equals(shiKT) && !shiKTT) {
                mMeowText.setTypeface(MONOApplication.getInstance().mYouH);
            }

            // Only the value "L" gives left alignment, vertically centered; any other value, null
            // included, centers the text.
            if ("L".equals(meow.text_align))
                mMeowText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            else
                mMeowText.setGravity(Gravity.CENTER);
        }

        // A null or empty author hides the author line. A non-empty author shows it again.
        if (!TextUtils.isEmpty(meow.author)) {
            // The author line reuses the font choice made for the main text, so both lines keep
            // the same typeface.
            mMeowTextAuthor.setVisibility(VISIBLE);
            mMeowTextAuthor.setText("--- "+meow.author);
            if ("songti".equals(shiKT)) {
                mMeowTextAuthor.setTypeface(MONOApplication.getInstance().mXiuKai);
            } else if ("heiti".equals(shiKT) && !shiKTT) {
                mMeowTextAuthor.setTypeface(MONOApplication.getInstance().mYouH);
            }
        } else {
            mMeowTextAuthor.setVisibility(GONE);
        }
    }

    @Override
    public void onItemViewClick() {
        // The gallery opens only when there is no blank view or it is not clickable; it first
        // reports a detail view event, then opens the snapshot with the thumbnail's raw URL.
        if (mBlankView == null || !mBlankView.isClickable()) {
            PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id), mMeow.getMeowShareType());
            PhotoSlideActivity.launchGallery(getContext(), getSnapShot(), mMeow.thumb.raw);
        }
    }

    @Override
    public Bitmap getShareImage() {
        // Low drawing-cache quality is set only on the share path, before the snapshot is taken.
        mTextImageFrame.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);
        return getSnapShot();
    }

    /**
     * Returns null when the frame has no drawing cache; otherwise returns a watermarked copy of
     * the cache.
     */
    private Bitmap getSnapShot() {
        mTextImageFrame.setDrawingCacheEnabled(true);
        Bitmap drawingCache = mTextImageFrame.getDrawingCache();

        if (drawingCache != null) {
            return drawTextToBitmap(drawingCache, "MONO海报");
        }

        return null;
    }

    public Bitmap drawTextToBitmap(Bitmap bitmap, String text) {
        Resources resources = getContext().getResources();
        // Display density turns the 12 dp text size into pixels, for example 36 px at density 3.0.
        float scale = resources.getDisplayMetrics().density;

        Bitmap.Config bitmapConfig = bitmap.getConfig();

        // set default bitmap config if none
        if(bitmapConfig == null) {
            // The fallback config is only used when the source bitmap does not report one.
            bitmapConfig = Bitmap.Config.RGB_565;
        }
        // resource bitmaps are immutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialiased Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // White at the alpha given by this color string, so the stamp is partly transparent over
        // the image.
        paint.setColor(Color.parseColor("#99ffffff"));

        // text size in pixels
        paint.setTextSize((int) (12 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.GRAY);

        // draw text horizontally centered near the bottom
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Centers the text: a 1080 px bitmap with 200 px wide text gives x = 440.
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        // Puts the baseline one text height above the bottom edge: a 1080 px tall bitmap with 30
        // px tall text gives y = 1050.
        int y = (bitmap.getHeight() - bounds.height());

        canvas.drawText(text, x, y, paint);

        return bitmap;
    }
}
