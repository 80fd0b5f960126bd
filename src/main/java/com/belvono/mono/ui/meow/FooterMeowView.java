/*
 * Footer row that shows a loading or prompt text taken from the meow. When the text equals the
 * fixed load-more prompt, tapping it posts a reload event that carries the meow id.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.event.ReloadMeowDataEvent;

import org.greenrobot.eventbus.EventBus;

public class FooterMeowView extends BaseMeowView {

    TextView mLoadingText;

    public FooterMeowView(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int type) {
        setContentView(R.layout.item_mod_loading);

        mLoadingText = (TextView) findViewById(R.id.loading_text);
        // The text is sized to the full system screen width so it spans the row.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels, FrameLayout.LayoutParams.WRAP_CONTENT);
        mLoadingText.setLayoutParams(params);
    }

    @Override
    public void bindMeowData(Meow meow, int type) {
        if (meow == null || TextUtils.isEmpty(meow.text)) {
            return;
        }

        mLoadingText.setText(meow.text);
        if ("点击加载更多".equals(meow.text)) {
            mLoadingText.setOnClickListener(v -> EventBus.getDefault().post(new ReloadMeowDataEvent(meow.id)));
        } else {
            // Rows are reused, so the listener is cleared whenever the text is not the prompt;
            // otherwise an earlier reload click would stay active.
            mLoadingText.setOnClickListener(null);
        }
    }
}
