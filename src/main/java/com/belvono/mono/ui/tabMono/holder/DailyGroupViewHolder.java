/*
 * Binds a group to a horizontally scrolled tile made of an avatar (a static image or an animated
 * GIF), a badge icon and the name. ButterKnife fills the annotated fields in the constructor, so
 * bindData must come after construction. setIsEndItem only adjusts padding and can be called
 * before or after bindData.
 */
package com.belvono.mono.ui.tabMono.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import pl.droidsonroids.gif.GifImageView;

public class DailyGroupViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.group_landspace_view) LinearLayout groupLandSpaceView;
    @BindView(R.id.daily_group_image) ImageView dailyGroupImage;
    @BindView(R.id.daily_group_name) TextView dailyGroupName;
    @BindView(R.id.group_vip) ImageView mGroupVip;
    @BindView(R.id.daily_group_gif_image) GifImageView dailyGroupGifImage;

    /**
     * Held to ask the network type and to reach the shared GIF loader on each bind.
     */
    private Context mContext;

    public DailyGroupViewHolder(Context context, View view) {
        super(view);
        mContext = context;
        ButterKnife.bind(this, view);
    }

    public void bindData(Group group) {
        if (group == null) {
            return;
        }

        // Loads a first avatar ahead of the size-specific load below; with no logo URL the fixed
        // fallback drawable URI is used instead.
        if (!TextUtils.isEmpty(group.logo_url)) {
            ImageLoaderHelper.loadAvatarImage(group.logo_url, dailyGroupImage);
        } else {
            ImageLoaderHelper.loadAvatarImage("drawable://2131231252", dailyGroupImage);
        }

        // A GIF animates only when the URL looks like a GIF and the device is not on a mobile
        // connection; on mobile the same URL goes through the static loader. Both branches request
        // a 90dp square. The unused view becomes INVISIBLE rather than GONE, so it still keeps its
        // layout space.
        if (!TextUtils.isEmpty(group.logo_url)) {
            boolean isOnMobile = NetUtil.isMobile(mContext);
            int smallSize = ViewUtil.dpToPx(90);
            if (ImageUtils.isGifByUrl(group.logo_url) && !isOnMobile) {
                GifImageViewLoader gifImageViewLoader = GifImageViewLoader.sharedLoader(mContext);
                gifImageViewLoader.loadAvatarGifImageToView(dailyGroupGifImage, String.valueOf(group.id),
                        ImageUtils.gifURLBySize(group.logo_url, smallSize, smallSize), smallSize, 0);
                dailyGroupGifImage.setVisibility(View.VISIBLE);
                dailyGroupImage.setVisibility(View.INVISIBLE);
            } else {
                String imageUrl = ImageUtils.imageURLBySize(group.logo_url, smallSize, smallSize);
                ImageLoaderHelper.loadAvatarImage(imageUrl, dailyGroupImage);
                dailyGroupGifImage.setVisibility(View.INVISIBLE);
                dailyGroupImage.setVisibility(View.VISIBLE);
            }
        } else {
            ImageLoaderHelper.loadAvatarImage("drawable://2131231252",
                    dailyGroupImage);
            dailyGroupGifImage.setVisibility(View.GONE);
            dailyGroupImage.setVisibility(View.VISIBLE);
        }

        // VIP is checked before discussion, so a group matching both shows the VIP icon; matching
        // neither hides the badge entirely.
        if (group.isMonoVipGroup()) {
            mGroupVip.setVisibility(View.VISIBLE);
            mGroupVip.setImageResource(R.drawable.icon_v_white);
        } else if (group.isMonoDiscussGroup()) {
            mGroupVip.setVisibility(View.VISIBLE);
            mGroupVip.setImageResource(R.drawable.icon_discuss_group_white);
        } else {
            mGroupVip.setVisibility(View.GONE);
        }

        // A null name clears whatever text the view already has.
        if (group.name != null) {
            dailyGroupName.setText(group.name);
        } else {
            dailyGroupName.setText("");
        }
    }

    /**
     * Every tile gets 15dp left and bottom padding; only the end item also gets 15dp on the right,
     * giving the last tile a trailing gap.
     */
    public void setIsEndItem(boolean isEndItem) {
        int padding = ViewUtil.dpToPx(15);
        if (isEndItem) {
            groupLandSpaceView.setPadding(padding, 0, padding, padding);
        } else {
            groupLandSpaceView.setPadding(padding, 0, 0, padding);
        }
    }
}
