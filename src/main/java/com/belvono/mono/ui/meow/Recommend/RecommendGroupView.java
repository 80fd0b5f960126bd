/*
 * Fills a recommended-groups card from a Mod. It sets the title and shows a "more" button that
 * opens the explore screen for this Mod. It then rebuilds one row for each group entity inside the
 * container. Each row loads the group logo and marks VIP or discussion groups. It also wires two
 * clicks: the row opens the group, and the join icon runs the join flow and hides itself on
 * success. Views are bound once in the constructor, so configureRecommendMod can be called again
 * to rebind the same card.
 */
package com.belvono.mono.ui.meow.Recommend;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Mod;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.tabMono.activity.ExploreMoreGroupActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class RecommendGroupView extends BaseView {

    @BindView(R.id.recommend_group_title) TextView mRecommendGroupTitle;
    @BindView(R.id.recommend_group_container) LinearLayout mRecommendGroupContainer;
    @BindView(R.id.btn_group_category) RelativeLayout mBtnGroupCategory;

    public RecommendGroupView(Context context) {
        super(context);

        // The layout must be inflated into this view before ButterKnife.bind, because binding
        // looks up the three fields among the inflated children.
        inflate(getContext(), R.layout.view_recommend_group_layout, this);
        ButterKnife.bind(this);
    }

    @Override
    public void configureRecommendMod(Mod model) {
        // A Mod that is not a recommend-group Mod leaves the card untouched, including its title
        // and any old rows.
        if (!model.isRecommendGroup()) return;

        mRecommendGroupTitle.setText(model.name);

        // The explore screen gets the Mod's name and id, plus a fixed 0 as its last argument.
        if (model.has_more) {
            mBtnGroupCategory.setVisibility(View.VISIBLE);
            mBtnGroupCategory.setOnClickListener((view) -> {
                ExploreMoreGroupActivity.launchExploreMoreGroupActivity(getContext(), model.name, model.id, 0);
            });
        } else {
            mBtnGroupCategory.setVisibility(View.GONE);
        }

        List<Entity> entity_list = model.entity_list;
        // A null or empty list returns before removeAllViews, so rows from an earlier call stay in
        // place.
        if (entity_list == null || entity_list.size() <= 0) return;

        mRecommendGroupContainer.removeAllViews();

        // Entities that are not groups add no row, so the row count can be lower than the list
        // size.
        for (Entity entity : entity_list){
            if (entity.isGroup()) {
                // Inflating with a null parent drops the XML root's layout params, so explicit
                // params are set next.
                View itemView = View.inflate(getContext(), R.layout.view_item_recommend_group, null);

                final Group group = entity.group;

                // Each row is full width and 104dp high, converted to pixels for the device
                // density.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(104));
                itemView.setLayoutParams(layoutParams);

                GifImageView groupImage = ButterKnife.findById(itemView, R.id.rec_group_image);
                ImageView vipIcon = ButterKnife.findById(itemView, R.id.group_vip);
                TextView groupName = ButterKnife.findById(itemView, R.id.group_name);
                TextView groupDesc = ButterKnife.findById(itemView, R.id.group_desc);
                TextView groupType = ButterKnife.findById(itemView, R.id.group_type);
                ImageView joinButton = ButterKnife.findById(itemView, R.id.join_group);

                final int imageSize = 70;
                // 70dp in pixels is both the requested size and the crop box. A GIF logo is
                // animated only when not on mobile data, and it is keyed by the group id.
                // Otherwise a static cropped image is shown. An empty logo_url leaves the image
                // view as inflated.
                if (!TextUtils.isEmpty(group.logo_url)) {
                    final int size = ViewUtil.dpToPx(imageSize);
                    final boolean isOnMobileNet = NetUtil.isMobile(mContext);
                    if (ImageUtils.isGifByUrl(group.logo_url) && !isOnMobileNet) {
                        GifImageViewLoader.sharedLoader(mContext).loadGifImageToView(groupImage, String.valueOf(group.id),
                                ImageUtils.gifURLBySize(group.logo_url, size, size));
                    } else {
                        ImageLoaderHelper.displayCropImageBySize(group.logo_url, size, size,
                                groupImage);
                    }
                }

                // VIP takes precedence over discussion: a VIP group shows only the V icon, a
                // discussion group only the type label, and any other group neither.
                if (group.isMonoVipGroup()) {
                    vipIcon.setVisibility(View.VISIBLE);
                    vipIcon.setImageResource(R.drawable.icon_v);
                    groupType.setVisibility(View.GONE);
                } else if (group.isMonoDiscussGroup()) {
                    vipIcon.setVisibility(View.GONE);
                    groupType.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                    groupType.setVisibility(View.GONE);
                }

                if (group.name != null) {
                    groupName.setText(group.name);
                }
                groupDesc.setText(group.getGroupSloganDesc());

                // A has_joined value other than 0 or 1 leaves the join icon at its layout default.
                if (group.has_joined == 1) {
                    joinButton.setVisibility(View.GONE);
                } else if (group.has_joined == 0) {
                    joinButton.setVisibility(View.VISIBLE);
                }

                itemView.setOnClickListener((view) -> {
                    MONORouter.startGroupActivity(getContext(), group, "other");
                });

                joinButton.setOnClickListener((view) -> {
                    JoinGroupUtil.joinGroup(getContext(), group, new JoinGroupUtil.JoinGroupListener() {

                        @Override
                        public void onSuccess(int joinResult) {
                            // view is the clicked join icon. It hides on any success, and a result
                            // of 1 also offers to turn on push notifications for the group.
                            view.setVisibility(View.GONE);
                            if (joinResult == 1) {
                                JoinGroupUtil.showOpenPushDialog(getContext(), group);
                            }
                        }

                        // Failure changes nothing, so the icon stays visible for another try.
                        @Override
                        public void onFailure() {
                        }
                    });
                });

                mRecommendGroupContainer.addView(itemView);
            }
        }
    }
}
