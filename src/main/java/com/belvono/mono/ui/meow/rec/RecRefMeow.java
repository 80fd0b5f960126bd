/*
 * Shows a recommended reference meow. The bars come from the recommending meow, and the text and
 * reference info come from the recommended one. A tap opens the web view for the recommending
 * meow.
 */
package com.belvono.mono.ui.meow.rec;

import android.content.Context;

import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.meow.RefMeow;

public class RecRefMeow extends RefMeow {

    public RecRefMeow(Context context) {
        super(context);
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {
        mRecMeow = meow;
        mMeow = mRecMeow.rec_from_meow;

        configureInfoBar(mRecMeow, barType);
        configureActionBar(mRecMeow, barType);

        configureViewWithText(mRecMeow.rec_from_meow);
        // The reference info is read from the recommended meow, not from the recommending one.
        configureRefInfo(mRecMeow.rec_from_meow);
    }

    @Override
    public void onItemViewClick() {
        // Guards taps that arrive before a meow is bound.
        if (mRecMeow == null) {
            return;
        }
        MONORouter.startWebViewDispatchByMeow(getContext(), mRecMeow);
    }
}
