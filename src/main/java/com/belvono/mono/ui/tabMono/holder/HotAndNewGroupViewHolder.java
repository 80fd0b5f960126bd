/*
 * Binds a group to a list row showing its name, slogan, a cropped logo that may animate as a GIF,
 * a badge, and a line counting content and members. Fields are filled by ButterKnife in the
 * constructor. Each bindData call sets all six views from the group, so a recycled row keeps
 * nothing from its previous group. A null group returns early and leaves the row untouched.
 */
package com.belvono.mono.ui.tabMono.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public class HotAndNewGroupViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.hot_group_image) ImageView hotGroupImage;
    @BindView(R.id.group_vip) ImageView groupVipImage;
    @BindView(R.id.hot_group_name) TextView hotGroupName;
    @BindView(R.id.hot_group_desc) TextView hotGroupDesc;
    @BindView(R.id.hot_group_member) TextView hotGroupMember;
    @BindView(R.id.hot_group_gif_image) GifImageView hotGroupGifImage;

    private Context mContext;

    public HotAndNewGroupViewHolder(Context context, View view) {
        super(view);
        mContext = context;
        ButterKnife.bind(this, view);
    }

    public void bindData(Group group) {
        if (group == null) {
            return;
        }

        if (group.name != null) {
            hotGroupName.setText(group.name);
        } else {
            hotGroupName.setText("");
        }

        hotGroupDesc.setText(group.getGroupSloganDesc());

        // A GIF logo animates only off mobile networks; otherwise the same URL is cropped to a
        // 60dp square as a static image. The hidden view is set to GONE.
        if (!TextUtils.isEmpty(group.logo_url)) {
            int imageSize = ViewUtil.dpToPx(60);
            boolean isOnMobile = NetUtil.isMobile(mContext);
            if (ImageUtils.isGifByUrl(group.logo_url) && !isOnMobile) {
                GifImageViewLoader gifImageViewLoader = GifImageViewLoader.sharedLoader(mContext);
                gifImageViewLoader.loadGifCropBySize(hotGroupGifImage, String.valueOf(group.id),
                        group.logo_url, imageSize, imageSize);
                hotGroupGifImage.setVisibility(View.VISIBLE);
                hotGroupImage.setVisibility(View.GONE);
            } else {
                ImageLoaderHelper.displayCropImageBySize(group.logo_url, imageSize, imageSize, hotGroupImage);
                hotGroupGifImage.setVisibility(View.GONE);
                hotGroupImage.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a logo, a gray circle shape stands in.
            hotGroupImage.setImageResource(R.drawable.shape_gray_circle);
            hotGroupGifImage.setVisibility(View.GONE);
            hotGroupImage.setVisibility(View.VISIBLE);
        }

        // VIP takes priority over discussion when both checks pass.
        if (group.isMonoVipGroup()) {
            groupVipImage.setVisibility(View.VISIBLE);
            groupVipImage.setImageResource(R.drawable.icon_v_white);
        } else if (group.isMonoDiscussGroup()) {
            groupVipImage.setVisibility(View.VISIBLE);
            groupVipImage.setImageResource(R.drawable.icon_discuss_group_white);
        } else {
            groupVipImage.setVisibility(View.GONE);
        }

        // The content count is discussion plus topic items. For example, 3 and 4 with 20 members
        // yields 7内容·20个成员, with Locale.CHINA fixing how the numbers are formatted.
        int articleNum = group.discuss_content_num + group.topic_content_num;
        hotGroupMember.setText(String.format(Locale.CHINA, "%d内容·%d个成员",
                articleNum, group.member_num));
    }

}
