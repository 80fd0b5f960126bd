/*
 * Builds one tappable entry for a group: its name, an avatar (animated GIF or static image) and a
 * badge icon, all filled once from the Group passed to the constructor. A tap opens the group only
 * when its status is "O". Statuses "C", "R" and "D" show a toast instead, and any other value does
 * nothing. A null group leaves the view empty and without a click listener.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import pl.droidsonroids.gif.GifImageView;

public class UserGroupView extends LinearLayout implements View.OnClickListener {

    TextView mGroupName;

    GifImageView mGroupGifAvatar;

    ImageView mGroupAvatar;

    ImageView mGroupVip;

    private Group mGroup;

    public UserGroupView(Context context, Group group) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(ViewUtil.dpToPx(15), 0, 0, 0);
        mGroup = group;
        inflateView();
    }

    private void inflateView() {
        // With no group, nothing is inflated or bound, so the view fields stay null and no click
        // listener is set.
        if (mGroup == null) {
            return;
        }
        inflate(getContext(), R.layout.view_item_my_group, this);

        ButterKnife.bind(this);

        this.setOnClickListener(this);

        String groupName = mGroup.name;
        if (!TextUtils.isEmpty(groupName)) {
            mGroupName.setText(groupName);
        }

        String logoUrl = mGroup.logo_url;
        if (!TextUtils.isEmpty(logoUrl)) {
            // Both avatar paths request a 105 dp square version of the logo.
            int logoPx = ViewUtil.dpToPx(105);
            boolean isMobile = NetUtil.isMobile(getContext());
            // The animated avatar is used only when not on a mobile network; on mobile data, or
            // for a URL that is not a GIF, a static sized image loads instead.
            if (ImageUtils.isGifByUrl(logoUrl) && !isMobile) {
                mGroupAvatar.setVisibility(View.GONE);
                mGroupGifAvatar.setVisibility(View.VISIBLE);
                // Passes the group id, as a string, along with the sized GIF URL.
                GifImageViewLoader.sharedLoader(getContext()).loadAvatarGifImageToView(mGroupGifAvatar, String.valueOf(mGroup.id), ImageUtils.gifURLBySize(logoUrl, logoPx, logoPx), logoPx, 0);
            } else {
                mGroupAvatar.setVisibility(View.VISIBLE);
                mGroupGifAvatar.setVisibility(View.GONE);
                ImageLoaderHelper.loadAvatarImage(ImageUtils.imageURLBySize(logoUrl, logoPx, logoPx), mGroupAvatar);
            }
        }

        // The badge is only hidden in the else branch and never set VISIBLE here, so it depends on
        // the layout's default visibility.
        if (mGroup.isMonoVipGroup()) {
            mGroupVip.setImageResource(R.drawable.icon_v_white);
        } else if (mGroup.isMonoDiscussGroup()) {
            mGroupVip.setImageResource(R.drawable.icon_discuss_group_white);
        } else {
            mGroupVip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mGroup != null) {
            // A null status matches none of the codes, so the tap has no effect.
            String status = mGroup.status;
            if ("O".equals(status)) {
                MONORouter.startGroupActivity(getContext(), mGroup, "other");
            } else {
                String msg = null;
                if ("C".equals(status)) {
                    msg = "小站不存在";
                } else if ("R".equals(status)) {
                    msg = "小站正在审核中";
                } else if ("D".equals(status)) {
                    msg = "小站审核未通过";
                }
                // An unrecognised status leaves msg null, so no toast is shown.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showMessage(getContext(), msg);
                }
            }
        }
    }
}
