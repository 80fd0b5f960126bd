/*
 * A card for one related group that inflates its layout and binds an image and two text views
 * through ButterKnife. configure fills them from a Group and makes the whole card open that
 * group's page.
 */
package com.belvono.mono.ui.group.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

public class RelatedGroupItemView extends LinearLayout {
    ImageView mGroupBg;
    TextView mGroupName;
    TextView mGroupDesc;

    public RelatedGroupItemView(Context context) {
        this(context, null);
    }

    public RelatedGroupItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelatedGroupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_related_group_item_layout, this);
        // Binding must come after inflation, because it looks up the children by id inside this
        // view.
        ButterKnife.bind(this);
    }

    public void configure(Group group) {
        // A null group leaves the card as it was, old click listener included.
        if (group == null) {
            return;
        }

        if (group.thumb != null && !TextUtils.isEmpty(group.thumb.raw)) {
            // The image is requested at 145 by 100 dp, converted to pixels before the loader call.
            int width = ViewUtil.dpToPx(145);
            int height = ViewUtil.dpToPx(100);
            ImageLoaderHelper.loadRoundRectangleImage(group.thumb.raw, mGroupBg, width, height, 5);
        } else {
            // Without a usable thumbnail the image is cleared, so the card does not keep an
            // earlier group's picture.
            mGroupBg.setImageDrawable(null);
        }

        // An empty name or slogan clears the text the view showed before.
        if (!TextUtils.isEmpty(group.name)) {
            mGroupName.setText(group.name);
        } else {
            mGroupName.setText("");
        }

        if (!TextUtils.isEmpty(group.getGroupSloganDesc())) {
            mGroupDesc.setText(group.getGroupSloganDesc());
        } else {
            mGroupDesc.setText("");
        }

        // The listener is replaced on every configure and captures this group, so a tap opens the
        // most recently bound one.
        setOnClickListener(v -> MONORouter.startGroupActivity(getContext(), group, "other"));
    }
}
