/*
 * Shows a summary of followed groups: the total unread count, a button that posts a
 * GoToFollowingEvent over EventBus, and rows for at most the first two groups.
 * configureRecommendFollowing rebuilds these rows from the entity's glance data on each call. The
 * container is sized at 80 dp per row.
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
import com.belvono.mono.model.RecommendFollowing;
import com.belvono.mono.model.event.GoToFollowingEvent;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecommendFollowingView extends BaseView  {

    @BindView(R.id.update_num) TextView mUpdateNum;
    @BindView(R.id.recommend_following_container) LinearLayout mRecommendContainer;
    @BindView(R.id.btn_user_following) RelativeLayout mBtnUserFollowing;

    public RecommendFollowingView(Context context) {
        super(context);
        inflate(context, R.layout.view_recommend_following_layout, this);
        ButterKnife.bind(this);
    }

    @Override
    public void configureRecommendFollowing(Entity entity) {
        // A missing glance or group list returns before any view changes, so earlier content
        // stays.
        RecommendFollowing recommendFollowing = entity.glance;
        if (recommendFollowing == null) {
            return;
        }

        List<Group> groupList = recommendFollowing.group_list;
        if (groupList == null) {
            return;
        }

        mUpdateNum.setText(String.valueOf(recommendFollowing.all_unread_num));

        // The event carries the entity to whatever subscribes to GoToFollowingEvent.
        mBtnUserFollowing.setOnClickListener(v -> {
            EventBus.getDefault().post(new GoToFollowingEvent(entity));
        });

        // An empty list skips the rebuild and keeps the previous rows.
        if (groupList != null && groupList.size() > 0) {
            // Caps the rows at two. Five groups give num 2 and a 160 dp container; one group gives
            // an 80 dp container.
            int num = groupList.size() <= 2 ? groupList.size() : 2;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(80 * num));

            mRecommendContainer.setLayoutParams(layoutParams);
            // Old rows are removed first, so a reconfigure never stacks rows.
            mRecommendContainer.removeAllViews();
            for (int i = 0; i < num; ++i) {
                // The row is inflated without a parent, so explicit layout params give it its 80
                // dp height.
                View view = View.inflate(getContext(), R.layout.view_item_recommend_following, null);
                Group group = groupList.get(i);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(80)));

                ImageView logoImageView = ButterKnife.findById(view, R.id.group_avatar);
                TextView groupNamaTextView = ButterKnife.findById(view, R.id.group_name);
                TextView updateTextView = ButterKnife.findById(view, R.id.update_text);

                if (!TextUtils.isEmpty(group.logo_url)) {
                    // The logo is requested cropped to a square of 20 dp, converted to pixels.
                    int cropSize = ViewUtil.dpToPx(20);
                    ImageLoaderHelper.displayCropImageBySize(group.logo_url, cropSize, cropSize, logoImageView);
                }

                if (!TextUtils.isEmpty(group.name)) {
                    groupNamaTextView.setText(group.name);
                }

                if (group.last_topic_meow != null) {
                    updateTextView.setText(group.last_topic_meow.getMeowText());
                }

                mRecommendContainer.addView(view);
            }
        }
    }

}
