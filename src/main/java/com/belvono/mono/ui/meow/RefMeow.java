/*
 * Shows a meow that references a campaign: a cover thumbnail, a participant count and up to five
 * recent participant avatars, all taken from ref_campaign. inflateMeowView computes the cover size
 * that configureRefInfo later passes to the thumbnail loader, so inflation must come before
 * binding. Clicking the card reports a detail view and opens the campaign's content screen.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

/**
 * Ref meow
 */
public class RefMeow extends BaseMeowView {

    /**
     * Cover width and height in pixels, fixed at inflation. Only the height is applied to the
     * frame, while both are passed to the thumbnail loader.
     */
    private int mWidth;
    private int mHeight;

    public RefMeow(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int type) {
        setContentView(R.layout.view_meow_layout_ref);

        mImageView = (ImageView) findViewById(R.id.meow_cover_image);

        FrameLayout imageFrame = (FrameLayout) findViewById(R.id.meow_view_cover_frame);
        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageFrame.getLayoutParams();

        // The width is the screen width less 28 dp; the height comes from the
        // article_cover_height_proportion dimension through ViewUtil.pxByWidthFromDimension.
        mWidth = getResources().getDisplayMetrics().widthPixels
                - ViewUtil.dpToPx(28);
        mHeight = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.article_cover_height_proportion);
        imageParams.height = mHeight;
        imageFrame.setLayoutParams(imageParams);

        inflateTopicMeowInfoBar();
        inflateMeowBlackActionBar();
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {
        mMeow = meow;

        configureInfoBar(meow, barType);

        configureActionBar(meow, barType);

        configureViewWithText(meow);

        configureRefInfo(meow);
    }

    protected void configureRefInfo(Meow meow) {
        // A meow without ref_campaign leaves the thumbnail, count and avatars unchanged.
        if (meow.ref_campaign != null) {
            configureMeowImageThumb(mImageView, meow.ref_campaign.thumb, mWidth, mHeight);
            TextView refCount = (TextView) findViewById(R.id.ref_count);
            RelativeLayout joinedInfo = (RelativeLayout) findViewById(R.id.joined_info);
            // The participant count is shown only when it is positive.
            if (meow.ref_campaign.participant_num > 0) {
                refCount.setText(String.format(Locale.CHINA, "%d人参与", meow.ref_campaign.participant_num));
            } else {
                refCount.setText("");
            }

            // At most five avatars are shown: eight recent participants give a count of 5, and
            // three give 3.
            int count = meow.ref_campaign.recent_participant_info.size() <= 5 ? meow.ref_campaign.recent_participant_info.size() : 5;
            // Clearing first keeps a rebound card from stacking avatars on top of an earlier
            // meow's.
            joinedInfo.removeAllViews();
            for (int index = 0; index < count; index++) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(30), ViewUtil.dpToPx(30));
                ImageView avatar = new ImageView(getContext());
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Each 30 dp avatar is right-aligned with a right margin of 40 dp per index. Index
                // 0 sits at the right edge and index 2 sits 80 dp in, so the row grows leftward.
                layoutParams.setMargins(0, 0, ViewUtil.dpToPx(40 * index), 0);

                avatar.setLayoutParams(layoutParams);
                ImageLoaderHelper.loadAvatarImage(meow.ref_campaign.recent_participant_info.get(index).avatar_url, avatar);
                joinedInfo.addView(avatar);
            }
        }
    }

    @Override
    public void onItemViewClick() {
        // The detail-view report is sent before the campaign screen opens with ref_campaign.
        PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id), mMeow.getMeowShareType());
        CampaignContentActivity.launchCampaignContentActivity(getContext(), mMeow.ref_campaign);
    }
}
