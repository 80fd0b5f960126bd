/*
 * A loading row whose text is the bound mod's name. When that name is exactly the load-failure
 * message, the row becomes clickable and posts a ReloadDataEvent on the default EventBus; any
 * other name disables it.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.ExploreEntity;
import com.belvono.mono.model.event.ReloadDataEvent;

import org.greenrobot.eventbus.EventBus;

public class LoadingModView extends SimpleModView {

    //init-views
    private TextView mLoadingText;


    public LoadingModView(Context context) {
        super(context);
    }

    public LoadingModView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingModView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateModView() {
        setContentView(R.layout.item_mod_loading);

        mLoadingText = (TextView) findViewById(R.id.loading_text);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.loading_layout);
        // The frame takes the full screen width from the system display metrics, and its height
        // wraps the content.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                Resources.getSystem().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void bindModData(ExploreEntity mod) {
        // A null mod or an empty name leaves the text, the enabled state and the listener as they
        // were.
        if (mod != null && !TextUtils.isEmpty(mod.name)) {
            mLoadingText.setText(mod.name);
            // 加载失败时
            if (mod.name.equals("加载失败，点击重新加载")) {
                // The listener stays set after a later bind with another name, but taps do not
                // reach it while the view is disabled.
                setEnabled(true);
                setOnClickListener(v -> {
                    // 点击刷新
                    EventBus.getDefault().post(new ReloadDataEvent());
                });
            } else {
                setEnabled(false);
            }
        }
    }
}
