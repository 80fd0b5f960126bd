/*
 * Footer that asks the shared TeaFeedManager for more items when tapped, and shows a loading view
 * until the manager reports back. A tap hides and disables the text, shows the loader and starts
 * the request. The manager's result callback then restores the text. The footer registers itself
 * as the manager's result listener while it is being built.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.ui.manager.TeaFeedManager;

public class TeaFeedFooterView extends FrameLayout implements View.OnClickListener,
    TeaFeedManager.TeaMoreResultListener {

    private View mTeaLoadingView;
    private TextView mMoreTeaText;
    private TeaFeedManager mTeaFeedManager;

    public TeaFeedFooterView(Context context) {
        this(context, null);
    }

    public TeaFeedFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeaFeedFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_tea_feed_footer, this);
        mTeaFeedManager = TeaFeedManager.instance();
        // Registers before the click listener exists, so the callback is in place before any
        // request can be made.
        mTeaFeedManager.setMoreTeaResultListener(this);
        mTeaLoadingView = findViewById(R.id.tea_loading_view);
        mMoreTeaText = (TextView)findViewById(R.id.action_more_tea);
        mMoreTeaText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Disabling the text stops repeated taps from issuing a second request while one is
        // pending.
        mMoreTeaText.setClickable(false);
        mMoreTeaText.setVisibility(GONE);
        mTeaLoadingView.setVisibility(VISIBLE);
        mTeaFeedManager.getMoreTea();
    }

    @Override
    public void result(boolean success) {
        // The success flag is not read: both outcomes restore the tap target so another request
        // can be made.
        mMoreTeaText.setClickable(true);
        mMoreTeaText.setVisibility(VISIBLE);
        mTeaLoadingView.setVisibility(GONE);
    }
}
