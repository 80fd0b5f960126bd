/*
 * Shows a recommended gallery meow. The first image of the recommended meow's image array becomes
 * the thumbnail, and an album count label shows how many images there are. The bars use the
 * recommending meow, and a tap opens the web view dispatched for it.
 */
package com.belvono.mono.ui.meow.rec;

import android.content.Context;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.meow.GalleryMeow;

import java.util.Locale;

public class RecGalleryMeow extends GalleryMeow {


    public RecGalleryMeow(Context context) {
        super(context);
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {

        mRecMeow = meow;
        mMeow = mRecMeow.rec_from_meow;

        // A null array and an empty array are handled alike: the count layout is hidden, the mask
        // gets the normal drawable, and no thumbnail is loaded.
        if (mRecMeow.rec_from_meow.images != null && mRecMeow.rec_from_meow.images.length > 0) {
            mAlbumCountLayout.setVisibility(View.VISIBLE);

            // Locale.CHINA fixes how the number is formatted. For example, an array of length 3
            // fills %d with 3.
            mAlbumCount.setText(String.format(Locale.CHINA, "%d张图", mRecMeow.rec_from_meow.images.length));
            configureMeowThumb(mImageView, mRecMeow.rec_from_meow.images[0], mWidth, mHeight);
            if (mMeowMask != null) {
                mMeowMask.setImageResource(R.drawable.mask_meow_fade);
            }
        } else {
            if (mMeowMask != null) {
                mMeowMask.setImageResource(R.drawable.mask_meow_normal);
            }

            mAlbumCountLayout.setVisibility(View.GONE);
        }

        // Text and bars are configured in both branches, after the image state is set.
        configureViewWithText(mRecMeow.rec_from_meow);
        configureInfoBar(mRecMeow, barType);
        configureActionBar(mRecMeow, barType);
    }

    @Override
    public void onItemViewClick() {
        // Ignored until a meow has been bound.
        if (mRecMeow == null) {
            return;
        }
        MONORouter.startWebViewDispatchByMeow(getContext(), mRecMeow);
    }
}
