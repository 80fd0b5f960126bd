/*
 * Shows a recommended article meow. The info and action bars are built from the recommending meow,
 * while the text, thumbnail and quote come from the meow it recommends. A tap opens the web view
 * dispatched for the recommending meow. Cards whose recommended meow has no thumb are hidden.
 */
package com.belvono.mono.ui.meow.rec;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.meow.ArticleMeow;

public class RecArticleMeow extends ArticleMeow {

    public RecArticleMeow(Context context) {
        super(context);
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {
        mRecMeow = meow;
        // mMeow points at the recommended meow so that inherited code sees the recommended
        // content. rec_from_meow must be non-null, or the next line throws.
        mMeow = mRecMeow.rec_from_meow;

        if (mRecMeow.rec_from_meow.thumb != null) {
            setVisibility(View.VISIBLE);
            configureInfoBar(mRecMeow, barType);
            configureActionBar(mRecMeow, barType);

            configureViewWithText(mRecMeow.rec_from_meow);
            configureMeowThumb(mImageView, mRecMeow.rec_from_meow.thumb, mWidth, mHeight);
            configureMeowQuoteView(mRecMeow.rec_from_meow.intro);

            // The mask uses the normal drawable when intro is null or empty, and the fade drawable
            // otherwise.
            if (mMeowMask != null) {
                if (TextUtils.isEmpty(mRecMeow.rec_from_meow.intro)) {
                    mMeowMask.setImageResource(R.drawable.mask_meow_normal);
                } else {
                    mMeowMask.setImageResource(R.drawable.mask_meow_fade);
                }
            }
        } else {
            // GONE rather than INVISIBLE, so the hidden card takes no space in its container.
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemViewClick() {
        // No navigation happens before bindMeowData has stored a meow.
        if (mRecMeow == null) {
            return;
        }
        MONORouter.startWebViewDispatchByMeow(getContext(), mRecMeow);
    }
}
