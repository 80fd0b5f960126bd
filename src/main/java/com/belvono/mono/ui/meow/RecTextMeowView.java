/*
 * Renders a text-only recommended-link meow. inflateMeowView caches the site-name and URL labels
 * and must run before bindMeowData, which fills them from the Meow alongside the inherited info
 * bar, action bar, text and quote helpers. A tap opens the meow in a web view unless mBlankView is
 * present and clickable.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;

public class RecTextMeowView extends SimpleMeowView {
    private TextView mLinkName;
    private TextView mLinkUrl;

    public RecTextMeowView(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int barType) {
        setContentView(R.layout.view_meow_layout_rec_text);

        mLinkName = (TextView) findViewById(R.id.link_name);
        mLinkUrl = (TextView) findViewById(R.id.link_url);

        inflateMeowActionBarView(barType, this);
    }

    @Override
    public void bindMeowData(Meow meowData, int barType) {
        mMeow = meowData;

        configureInfoBarWithData(meowData, barType);

        mLinkName.setText(meowData.source_site);
        mLinkUrl.setText(meowData.rec_url);

        configureActionBarWithMeow(meowData, barType);
        configureViewWithText(meowData);

        configureMeowQuoteView(meowData.text);
    }

    @Override
    public void onItemViewClick() {
        if (mBlankView == null || !mBlankView.isClickable()) {
            MONORouter.startWebViewDispatchByMeow(getContext(), mMeow);
        }
    }

}
