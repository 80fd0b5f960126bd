/*
 * Shows a fixed-height row telling the reader they have reached the end of a feed section. Its
 * prompt depends on the meow type. A click posts a RecommendRefreshEvent on the default EventBus
 * for whichever subscriber reloads the feed.
 */
package com.belvono.mono.ui.meow.Recommend;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.event.RecommendRefreshEvent;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

public class RecommendRefreshView extends BaseView {

    @BindView(R.id.refresh_text) TextView refreshText;
    @BindView(R.id.refresh_click) TextView refreshClick;
    @BindView(R.id.refresh) LinearLayout refresh;
    @BindView(R.id.refresh_root) RelativeLayout refreshRoot;

    private static final String MORNING_TEA = "morning_tea";
    private static final String AFTERNOON_TEA = "afternoon_tea";

    public RecommendRefreshView(Context context) {
        super(context);

        inflate(context, R.layout.view_item_recommend_refresh, this);
        ButterKnife.bind(this);

        // After inflation the root is set to full width and 45dp high in pixels, overriding its
        // XML size.
        refreshRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(45)));
    }

    @Override
    public void configureRefreshView(String meow_type) {
        // The action label is drawn bold through its paint on every configure call.
        refreshClick.getPaint().setFakeBoldText(true);
        // "morning_tea" and "afternoon_tea" each get their own prompt, and any other type gets the
        // generic one. A null meow_type throws NullPointerException from the string switch.
        switch (meow_type) {
            case "morning_tea":
                refreshText.setText("早茶已读完，");
                break;
            case "afternoon_tea":
                refreshText.setText("下午茶已读完，");
                break;
            default:
                refreshText.setText("刚刚看到这里，");
                break;
        }
    }

    @Override
    public void onItemViewClick() {
        // Only posts the event; nothing in this view changes.
        EventBus.getDefault().post(new RecommendRefreshEvent());
    }
}
