/*
 * Text-only recommended meow card: it inflates a layout with the topic info bar and black action
 * bar, binds info, actions, text and a quote view from the meow's text, and opens the web view
 * when the item is clicked.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;

import com.belvono.mono.R;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;

public class RecTextMeow extends BaseMeowView {

    public RecTextMeow(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int type) {
        setContentView(R.layout.view_meow_layout_rec_text);

        inflateTopicMeowInfoBar();
        inflateMeowBlackActionBar();
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {
        mMeow = meow;

        configureInfoBar(meow, barType);

        configureActionBar(meow, barType);

        configureViewWithText(meow);

        // The quote view is filled from the raw meow text after the shared text setup.
        configureMeowQuoteView(meow.text);
    }

    @Override
    public void onItemViewClick() {
        // Clicks are ignored while the blank overlay is clickable.
        if (mBlankView != null && mBlankView.isClickable()) {
            return;
        }
        MONORouter.startWebViewDispatchByMeow(getContext(), mMeow);
    }
}
