/*
 * Renders a meow that references a campaign: its title, description, participant count and up to
 * five recent participant avatars. inflateMeowView caches the views and sizes the cover. For the
 * detail bar type it also moves the cover down, hides the layout's action bar and inflates the
 * inherited author and action bars. bindMeowData picks the info source for the bar type, fills the
 * group time header, configures the layout action bar and then rebuilds the campaign block. A tap
 * reports a detail-view event and opens the campaign when there is one.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RefMeowView extends SimpleMeowView {
    private MeowActionBarView mActionBarView;

    private ImageView mTopMeowIcon;
    private TextView mTopMeowTitle;
    private TextView mTimeView;
    private RelativeLayout mTimeTopView;
    /**
     * Holds the avatar views that configureRefInfo adds at runtime, so the next bind can remove
     * them from joined_info before adding new ones.
     */
    private final List<ImageView> mAvatarViews = new ArrayList<>();

    public RefMeowView(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int barType) {
        setContentView(R.layout.view_meow_layout_ref);

        FrameLayout coverFrame = (FrameLayout) findViewById(R.id.meow_view_cover_frame);
        mActionBarView = (MeowActionBarView) findViewById(R.id.meow_action_bar_view);
        mTimeView = (TextView) findViewById(R.id.meow_create_time);
        mTimeTopView = (RelativeLayout) findViewById(R.id.top_time_view);
        mTopMeowIcon = (ImageView) findViewById(R.id.icon_top_meow);
        mTopMeowTitle = (TextView) findViewById(R.id.title_top_meow);

        // The action bar holds this view only through a WeakReference, so that reference alone
        // does not keep the meow view alive.
        mActionBarView.mMeowViewRef = new WeakReference<>(this);

        FrameLayout.LayoutParams coverLayoutParams = (FrameLayout.LayoutParams) coverFrame.getLayoutParams();
        // The cover height uses the photo-album proportion dimension and is computed from the
        // width.
        coverLayoutParams.height = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.photo_album_cover_height_proportion);
        coverFrame.setLayoutParams(coverLayoutParams);

        // Detail mode moves the cover down 60 dp and swaps the layout's action bar for the
        // inherited action bar and author info bar.
        if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
            // For full meow view
            coverLayoutParams.setMargins(0, ViewUtil.dpToPx(60), 0, 0);
            mActionBarView.setVisibility(View.GONE);
            inflateMeowActionBarView(barType, this);
            inflateMeowAuthorInfoBarView();
        }
        // The white style is applied for every bar type, including detail mode, where this bar is
        // GONE.
        mActionBarView.inflateWhiteActionBar();
    }

    @Override
    public void bindMeowData(Meow meowData, int barType) {
        mMeow = meowData;

        // Detail mode binds the author info bar and the inherited action bar; every other bar type
        // uses the info bar instead.
        if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
            bindMeowAuthorInfoBarData(meowData);
            configureActionBarWithMeow(meowData, barType);
        } else {
            configureInfoBarWithData(meowData, barType);
        }

        if (barType == Meow.VIEW_BAR_TYPE_GROUP) {
            mTimeTopView.setVisibility(View.VISIBLE);

            if (meowData.isTopMeow) {
                mTopMeowIcon.setVisibility(View.VISIBLE);
                mTopMeowTitle.setVisibility(View.VISIBLE);
            } else {
                mTopMeowIcon.setVisibility(View.GONE);
                mTopMeowTitle.setVisibility(View.GONE);
            }

            // Seconds are turned into milliseconds, and the long literal keeps the product from
            // wrapping. A fixed label is appended after the relative time.
            long createTimeInterval = meowData.create_time * 1000L;
            long currentTimeInterval = System.currentTimeMillis();
            String timeString = DateUtil.formatTwoDistance(createTimeInterval, currentTimeInterval);
            mTimeView.setText(timeString + " 发布");
        } else {
            mTimeTopView.setVisibility(View.GONE);
        }

        if (mActionBarView != null) {
            // This runs for every bar type, so the layout's bar is filled even when detail mode
            // has hidden it.
            mActionBarView.configureWithMeow(meowData, barType);
        }

        configureRefInfo(meowData);
    }

    private void configureRefInfo(Meow meowData) {
        // The campaign block is written only when ref_campaign is present.
        if (meowData.ref_campaign != null) {
            TextView refTitleView = (TextView) findViewById(R.id.ref_title);
            TextView refDescView = (TextView) findViewById(R.id.ref_desc);
            TextView refCountView = (TextView) findViewById(R.id.ref_count);
            RelativeLayout joinedInfoView = (RelativeLayout) findViewById(R.id.joined_info);

            refTitleView.setText(meowData.ref_campaign.title);
            refDescView.setText(meowData.ref_campaign.description);
            // participant_num is followed by a fixed label; 12 gives "12人参与".
            refCountView.setText(meowData.ref_campaign.participant_num + "人参与");

            // num is the smaller of 5 and the recent-participant count: 3 entries give 3, 8 give
            // 5, and an empty list gives 0, so no avatars are added.
            int num = 5;
            if (meowData.ref_campaign.recent_participant_info.size() <= 5) {
                num = meowData.ref_campaign.recent_participant_info.size();
            }
            // Avatars from an earlier bind are removed and forgotten first, so rebinding the same
            // view never stacks extra images.
            for (ImageView oldAvatar : mAvatarViews) {
                joinedInfoView.removeView(oldAvatar);
            }
            mAvatarViews.clear();
            for (int i = 0; i < num; i++) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(30), ViewUtil.dpToPx(30));
                ImageView imageView = new ImageView(getContext());
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                // Each 30 dp avatar is pinned to the right edge and shifted left by i*45 dp, which
                // leaves 15 dp gaps. The first participant sits flush right, and the fifth, at
                // i=4, is 180 dp from the edge.
                lp.setMargins(0, 0, ViewUtil.dpToPx(i * 45), 0);
                imageView.setLayoutParams(lp);
                ImageLoaderHelper.loadAvatarImage(meowData.ref_campaign.recent_participant_info.get(i).avatar_url, imageView);
                joinedInfoView.addView(imageView);
                mAvatarViews.add(imageView);
            }
        }
    }

    @Override
    public void onItemViewClick() {
        // The detail-view event is reported before launching. The campaign is only opened when
        // ref_campaign is present.
        PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id), this.mMeow.getMeowShareType());

        if (mMeow.ref_campaign != null) {
            CampaignContentActivity.launchCampaignContentActivity(this.getContext(), mMeow.ref_campaign.id);
        }
    }
}
