/*
 * Shows a recommended meow made of pictures, with bars from the recommending meow and pictures
 * from the recommended one. In detail mode the grid is hidden and the pictures go through the
 * detail layout instead. Elsewhere the grid shows them unless the blank view is clickable, in
 * which case every grid image is cleared. Taps open the web view except in detail mode or while
 * the blank view is clickable.
 */
package com.belvono.mono.ui.meow.rec;

import android.content.Context;
import android.view.View;

import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.meow.PicsMeow;

import pl.droidsonroids.gif.GifImageView;

public class RecPicsMeow extends PicsMeow {

    public RecPicsMeow(Context context) {
        super(context);
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {
        mRecMeow = meow;
        mMeow = mRecMeow.rec_from_meow;

        configureInfoBar(mRecMeow, barType);
        configureViewWithText(mRecMeow.rec_from_meow);

        // bar type 3: detail page
        if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
            configureDetailActionBar(mRecMeow);
        } else {
            configureActionBar(mRecMeow, barType);
            configureMeowDownBlankView(meow.rec_from_meow);
        }

        ImageSubject[] images = mRecMeow.rec_from_meow.pics;
        // A null or empty pics array hides the grid in every mode.
        if (images != null && images.length > 0) {

            if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
                // Detail mode hides the grid first, so only the detail pictures appear.
                mGridLayout.setVisibility(View.GONE);

                configMeowDetailPics(images);
            } else {
                if (mBlankView != null && mBlankView.isClickable()) {
                    if (mGridLayout != null) {
                        // Every grid child is cast to GifImageView, so the grid must hold only
                        // that type. Clearing the children removes the pictures left by a reused
                        // card.
                        for (int index = 0; index < mGridLayout.getChildCount(); ++index) {
                            GifImageView giv = (GifImageView) mGridLayout.getChildAt(index);
                            giv.setImageDrawable(null);
                        }
                    }
                } else {
                    showContentView(meow.rec_from_meow);
                }
            }
        } else {
            mGridLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemViewClick() {
        // mBarType is inherited state and is not set by bindMeowData here. Detail cards never
        // navigate.
        if (mBarType == Meow.VIEW_BAR_TYPE_DETAIL) {
            return;
        }
        if (mBlankView != null && mBlankView.isClickable()) {
            return;
        }

        if (mRecMeow == null) {
            return;
        }
        MONORouter.startWebViewDispatchByMeow(getContext(), mRecMeow);
    }
}
