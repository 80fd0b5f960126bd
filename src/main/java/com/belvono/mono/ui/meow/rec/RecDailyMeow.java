/*
 * Shows a recommended daily meow card. Its bars come from the recommending meow and its content
 * from the meow it recommends, and a tap opens the web view. The blank view's clickable state
 * decides both whether content is drawn and whether taps navigate.
 */
package com.belvono.mono.ui.meow.rec;

import android.content.Context;

import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.meow.DailyMeow;

public class RecDailyMeow extends DailyMeow {

    public RecDailyMeow(Context context) {
        super(context);
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {
        mRecMeow = meow;
        mMeow = mRecMeow.rec_from_meow;

        configureInfoBar(mRecMeow, barType);

        // bar type 3: detail page
        if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
            configureDetailActionBar(mRecMeow);
        } else {
            configureActionBar(mRecMeow, barType);
            // Outside detail mode, the blank view is configured from the recommended meow, and its
            // clickable state is read just below.
            configureMeowDownBlankView(mRecMeow.rec_from_meow);
        }

        // A clickable blank view means content is not shown. The image is cleared so that a reused
        // card shows no stale picture.
        if (mBlankView != null && mBlankView.isClickable()) {
            mImageView.setImageDrawable(null);
        } else {
            showContentView(mRecMeow.rec_from_meow);
        }
    }

    @Override
    public void onItemViewClick() {
        // Taps are ignored while the blank view is clickable.
        if (mBlankView != null && mBlankView.isClickable()) {
            return;
        }

        if (mRecMeow == null) {
            return;
        }
        MONORouter.startWebViewDispatchByMeow(getContext(), mRecMeow);
    }
}
