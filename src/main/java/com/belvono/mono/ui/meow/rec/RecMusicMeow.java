/*
 * Shows a recommended music meow card. The bars come from the recommending meow, and the
 * thumbnail, text and music info come from the recommended one. A tap opens the web view for the
 * recommending meow.
 */
package com.belvono.mono.ui.meow.rec;

import android.content.Context;

import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.meow.MusicMeow;

public class RecMusicMeow extends MusicMeow {

    public RecMusicMeow(Context context) {
        super(context);
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {

        mRecMeow = meow;
        mMeow = mRecMeow.rec_from_meow;

        configureInfoBar(mRecMeow, barType);
        configureActionBar(mRecMeow, barType);

        // Without a thumb, no image is loaded here, and the image view is left as it was.
        if (mRecMeow.rec_from_meow.thumb != null) {
            configureMeowThumb(mImageView, mRecMeow.rec_from_meow.thumb, mWidth, mHeight);
        }

        configureViewWithText(mRecMeow.rec_from_meow);
        configureMusicInfoView(mRecMeow.rec_from_meow);
    }

    @Override
    public void onItemViewClick() {
        // Returns without action if nothing has been bound.
        if (mRecMeow == null) {
            return;
        }
        MONORouter.startWebViewDispatchByMeow(getContext(), mRecMeow);
    }
}
