/*
 * Shows a 150dp tip card that remembers the entity it displays. Pressing its button collapses the
 * card with an animation, hiding the text and button first. When the collapse ends it posts a
 * RecommendTipEvent carrying that entity, so a listener can act on the tip.
 */
package com.belvono.mono.ui.meow.Recommend;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.event.RecommendTipEvent;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.tabMono.view.ViewUtils;
import com.belvono.mono.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

public class RecommendTipView extends BaseView {

    @BindView(R.id.tip_text) TextView mTipText;
    @BindView(R.id.button) TextView mButton;
    @BindView(R.id.tip_root) LinearLayout mTipRoot;

    private Entity mTipEntity;

    public RecommendTipView(Context context) {
        super(context);

        inflate(context, R.layout.view_item_recommend_tip, this);
        ButterKnife.bind(this);

        mTipRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(150)));
    }

    @Override
    public void configure(Entity tipEntity) {
        // Only stores the entity; no text is set here, so the layout's own text shows.
        mTipEntity = tipEntity;
    }

    @OnClick(R.id.button)
    public void onClick() {
        // The event is sent in onEnd, so the listener acts on an already collapsed card. If
        // configure was never called, the event carries null.
        ViewUtils.collapse(mTipRoot, new ViewUtils.OnCollapseListener() {
            @Override
            public void onStart() {
                mTipText.setVisibility(GONE);
                mButton.setVisibility(GONE);
            }

            @Override
            public void onEnd() {
                EventBus.getDefault().post(new RecommendTipEvent(mTipEntity));
            }
        });
    }
}
