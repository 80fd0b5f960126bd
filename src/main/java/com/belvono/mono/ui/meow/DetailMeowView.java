/*
 * Compact detail-mode meow card that always uses the detail action bar and binds the meow's text.
 * It shows either a cover text or a small square picture, and a click hands the meow to the
 * router.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.ViewUtil;

public class DetailMeowView extends BaseMeowView {
    private int mImageSize;

    public DetailMeowView(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int type) {
        setContentView(R.layout.view_meow_layout_detail);
        // Both sides of the thumbnail use this one 40dp size converted to pixels.
        mImageSize = ViewUtil.dpToPx(40);
        mImageView = (ImageView) findViewById(R.id.meow_cover_image);
        inflateMeowDetailActionBar(this);
    }

    @Override
    public void bindMeowData(Meow meow, int type) {
        mMeow = meow;

        configureDetailActionBar(meow);
        configureViewWithText(meow);
        TextView coverText = (TextView) findViewById(R.id.meow_cover_text);
        if (coverText != null) {
            // Without a picture subject only the cover text shows; with one, the text is hidden
            // and the picture loads at mImageSize square.
            if (meow.getMeowPicSubject() == null) {
                coverText.setVisibility(VISIBLE);
            } else {
                coverText.setVisibility(GONE);
                configureMeowImageThumb(mImageView, meow.getMeowPicSubject(), mImageSize, mImageSize);
            }
        }
    }

    @Override
    public void onItemViewClick() {
        MONORouter.startWebViewDispatchByMeow(getContext(), mMeow);
    }
}
