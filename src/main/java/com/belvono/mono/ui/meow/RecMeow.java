/*
 * Renders a recommendation meow card: a 16:9 cover with a mask over it, a topic info bar, a black
 * action bar and a quote of the meow's text. A tap opens a web view chosen from the meow through
 * MONORouter.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.ViewUtil;

public class RecMeow extends BaseMeowView {

    /**
     * The overlay on the cover; its drawable changes depending on whether the meow has text.
     */
    private ImageView mMeowMask;
    private int mHeight;
    private int mWidth;

    public RecMeow(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int barType) {
        setContentView(R.layout.view_meow_layout_rec);

        mImageView = (ImageView) findViewById(R.id.meow_cover_image);
        mMeowMask = (ImageView) findViewById(R.id.meow_cover_mask);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.meow_view_cover_frame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();

        // 16:9 cover
        mWidth = getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(28);
        // The cover is 16:9 at the display width minus 28 dp, for example 996 x 560 at density 3.
        mHeight = (int) (mWidth * 0.5625);

        params.width = mWidth;
        params.height = mHeight;
        frameLayout.setLayoutParams(params);

        inflateTopicMeowInfoBar();

        inflateMeowBlackActionBar();
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {

        mMeow = meow;

        // Without a thumbnail address, the cover shows the default image unscaled and centred
        // instead of loading one.
        if (meow.thumb == null || TextUtils.isEmpty(meow.thumb.raw)) {
            ImageView imageView = (ImageView) findViewById(R.id.meow_cover_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.meow_default_image);
        } else {
            configureMeowThumb(mImageView, meow.thumb, mWidth, mHeight);
        }

        configureInfoBar(meow, barType);

        configureActionBar(meow, barType);

        configureViewWithText(meow);

        configureMeowQuoteView(meow.text);

        // An empty text gets the plain mask; any text gets the fading mask, which sits behind the
        // quoted text.
        if (mMeowMask != null) {
            if (TextUtils.isEmpty(meow.text)) {
                mMeowMask.setImageResource(R.drawable.mask_meow_normal);
            } else {
                mMeowMask.setImageResource(R.drawable.mask_meow_fade);
            }
        }
    }

    @Override
    public void onItemViewClick() {
        if (mBlankView != null && mBlankView.isClickable()) {
            return;
        }
        // Skipped while the blank view is clickable; otherwise the click is routed by the meow's
        // content.
        MONORouter.startWebViewDispatchByMeow(getContext(), mMeow);
    }
}
