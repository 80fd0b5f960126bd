/*
 * Draws the header of a campaign's content list: cover image, title, description, rules, owning
 * group, participant count with up to five recent avatars, and an optional preset image. bindData
 * takes a CampaignContent and skips it when it equals the last one. It fills the campaign part
 * through configHeaderView and then shows or hides the preset image block. The cached
 * mCampaignContent and mCampaign stop repeated binds from redoing work, and mParticipantViews
 * tracks avatar views added at runtime so that the next campaign can remove them. Taps on the
 * preset image open a gallery of the preset images, and taps on the joined block open the member
 * list for the campaign id stored as its tag.
 */
package com.belvono.mono.ui.campaign;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.CampaignContent;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.common.view.LinkTextView;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.ui.user.activity.UserMemberListActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

/**
 * Campaign Header View
 * Header view of Campaign content activity
 */
public class CampaignHeaderView extends FrameLayout implements View.OnClickListener {

    ImageView mCampaignBg;
    TextView mCampaignTitle;
    TextView mCampaignDesc;

    ImageView mGroupAvatar;
    GifImageView mGifAvatar;
    TextView mGroupName;
    TextView mGroupInfo;
    TextView mCampaignJoinedNum;
    ImageView mGroupIcon;
    /**
     * Container for the participant count; it also receives the avatar views built in
     * configHeaderView and carries the campaign id as its tag.
     */
    RelativeLayout mJoined_info;

    LinearLayout mCampaignRules;
    TextView mRulesText;
    LinearLayout mCampaignPreSetView;
    ImageView mCampaignPreImage;
    TextView mNoContentView;

    /**
     * Last campaign drawn; configHeaderView compares against it with equals so that the same
     * campaign is not redrawn.
     */
    private Campaign mCampaign;
    /**
     * Last content bound; bindData returns early when it gets an equal one.
     */
    private CampaignContent mCampaignContent;

    /**
     * Preset images as an array for the gallery; null when the content has none, which makes a tap
     * on the preset image do nothing.
     */
    private Object[] mPreSetImages;

    /**
     * Avatar views added to mJoined_info for the current campaign, kept so they can be removed
     * before the next campaign adds its own.
     */
    private final List<View> mParticipantViews = new ArrayList<>();

    public CampaignHeaderView(Context context) {
        this(context, null);
    }

    public CampaignHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CampaignHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_campaign_content_header, this);
        // Binding must follow inflation because the lookups need the inflated children; this view
        // serves as both the target and the source.
        ButterKnife.bind(CampaignHeaderView.this, CampaignHeaderView.this);
    }

    /**
     * Reads the platform dimen status_bar_height by name; when the id is not found (0) or resolves
     * to 0 pixels, it falls back to 25dp.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        if(result ==0){
            result = ViewUtil.dpToPx(25);
        }
        return result;
    }

    /**
     * Does nothing for null or for content equal to what is already shown, so rebinding the same
     * list item is cheap; the preset block is updated only when the content changes.
     */
    public void bindData(CampaignContent campaignContent) {
        if (campaignContent != null && !campaignContent.equals(mCampaignContent)) {
            mCampaignContent = campaignContent;
            // bind data
            configHeaderView(campaignContent.campaign);
            // bind pre set image view
            if(campaignContent.pre_set_imgs != null && campaignContent.pre_set_imgs.size() > 0) {
                mCampaignPreSetView.setVisibility(View.VISIBLE);
                // Only the first preset image is drawn, as an 80dp square; the whole list goes to
                // the gallery on tap.
                int imageSize = ViewUtil.dpToPx(80);
                campaignContent.pre_set_imgs.get(0).displayImageBySize(mCampaignPreImage, imageSize, imageSize);
                // build pre set image list
                mPreSetImages = campaignContent.pre_set_imgs.toArray();
                // add image click listener
                mCampaignPreImage.setOnClickListener(this);
            } else {
                mCampaignPreSetView.setVisibility(View.GONE);
                // Clearing the array here stops a later tap from opening images from a previous
                // content.
                mPreSetImages = null;
            }
        }
    }

    private void configHeaderView(Campaign campaign){
        // On KitKat and later, the spacer view's height is set to the status bar height; this runs
        // on every call, even when the campaign is unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View spaceHolder = ButterKnife.findById(this, R.id.spaceHolder);
            ViewGroup.LayoutParams layoutParams = spaceHolder.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = getStatusBarHeight();
            }
        }
        // Everything below runs only for a new, non-null campaign; an equal campaign leaves every
        // view as it was.
        if(campaign != null && !campaign.equals(mCampaign)){
            mCampaign = campaign;
            // joined info
            mJoined_info.setTag(campaign.id);
            mJoined_info.setOnClickListener(this);
            // load campaign icon
            if (campaign.thumb != null) {
                // The cover is requested at the full screen width from the system display metrics,
                // and 160dp tall.
                campaign.thumb.displayImageBySize(mCampaignBg, Resources.getSystem().getDisplayMetrics().widthPixels, ViewUtil.dpToPx(160));
            }
            // An empty title or description leaves the earlier text in place rather than clearing
            // it.
            if (!TextUtils.isEmpty(campaign.title)) {
                mCampaignTitle.setText(campaign.title);
            }
            if (!TextUtils.isEmpty(campaign.description)) {
                mCampaignDesc.setText(campaign.description);
            }
            // handle rules view
            if (!TextUtils.isEmpty(campaign.rules)) {
                // Non-empty rules make the block visible; empty rules leave its visibility
                // unchanged.
                mCampaignRules.setVisibility(View.VISIBLE);
                // Rules with links get the campaign's replacement text and a link movement method
                // so their spans respond to taps; plain rules are set as they are.
                if (campaign.rulesHasLink()) {
                    mRulesText.setText(campaign.getReplacementText(getContext()));
                    mRulesText.setLinksClickable(true);
                    mRulesText.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
                    mRulesText.invalidate();
                }else {
                    mRulesText.setText(campaign.rules);
                }
            }
            Group group = campaign.group_info;

            if(group != null) {
                if (!TextUtils.isEmpty(group.logo_url)) {
                    int iconSize = ViewUtil.dpToPx(35);
                    boolean isMobile = NetUtil.isMobile(getContext());
                    // A GIF logo animates only when the device is not on mobile data; on mobile
                    // data, or for a non-GIF URL, a static cropped image is shown. Exactly one of
                    // the two avatar views is then visible.
                    if (ImageUtils.isGifByUrl(group.logo_url) && !isMobile) {
                        GifImageViewLoader.sharedLoader(getContext()).loadGifCropBySize(mGifAvatar, String.valueOf(group.id), group.logo_url, iconSize, iconSize);
                        mGifAvatar.setVisibility(View.VISIBLE);
                        mGroupAvatar.setVisibility(View.INVISIBLE);
                    } else {
                        ImageLoaderHelper.displayCropImageBySize(group.logo_url, iconSize, iconSize, mGroupAvatar);
                        mGifAvatar.setVisibility(View.INVISIBLE);
                        mGroupAvatar.setVisibility(View.VISIBLE);
                    }
                }
                // Both avatar views get the same listener, since either one may be the visible
                // one.
                mGroupAvatar.setOnClickListener(view -> MONORouter.startGroupActivity(getContext(),group,"other"));
                mGifAvatar.setOnClickListener(view -> MONORouter.startGroupActivity(getContext(),group,"other"));
                if(!TextUtils.isEmpty(group.name)){
                    mGroupName.setText(group.name);
                }
                // The VIP badge takes precedence over the discussion-group badge; a group that is
                // neither hides the icon.
                if (group.isMonoVipGroup()) {
                    mGroupIcon.setVisibility(View.VISIBLE);
                    mGroupIcon.setImageResource(R.drawable.icon_v_white);
                } else if (group.isMonoDiscussGroup()) {
                    mGroupIcon.setVisibility(View.VISIBLE);
                    mGroupIcon.setImageResource(R.drawable.icon_discuss_group_white);
                } else {
                    mGroupIcon.setVisibility(View.GONE);
                }
                // create_time is scaled by 1000 to compare with System.currentTimeMillis, e.g.
                // 1,500,000,000 becomes 1,500,000,000,000; the long literal keeps the product from
                // overflowing int.
                long createTimestamp = campaign.create_time * 1000L;
                String timeFormat = DateUtil.formatTwoDistance(createTimestamp, System.currentTimeMillis());
                // Locale.CHINA fixes how %d renders, whatever the device locale; the text is the
                // relative time, a full-width comma, then the member count and a fixed suffix.
                mGroupInfo.setText(String.format(Locale.CHINA, "%s，%d关注", timeFormat, group.member_num));
            }
            // The participant count is set even when the campaign has no group info.
            mCampaignJoinedNum.setText(String.valueOf(campaign.participant_num));
            // Avatars from the previous campaign are removed first; without this, they would pile
            // up with each new campaign.
            for (View old : mParticipantViews) {
                mJoined_info.removeView(old);
            }
            mParticipantViews.clear();

            if (campaign.recent_participant_info != null) {
                // At most five avatars are shown; with 8 recent participants, join_user_num is 5.
                int join_user_num = campaign.recent_participant_info.size() > 5 ? 5 : campaign.recent_participant_info.size();
                for (int i = 0; i < join_user_num; i++) {
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(ViewUtil.dpToPx(30), ViewUtil.dpToPx(30));
                    ImageView imageView = new ImageView(getContext());
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    // Each 30dp avatar is aligned to the right edge and pushed left by a right
                    // margin of i×45dp, leaving 15dp gaps; the third one (i=2) has a 90dp margin.
                    params.setMargins(0, 0, ViewUtil.dpToPx(i * 45), 0);
                    imageView.setLayoutParams(params);
                    ImageLoaderHelper.loadAvatarImage(campaign.recent_participant_info.get(i).avatar_url, imageView);
                    mJoined_info.addView(imageView);
                    mParticipantViews.add(imageView);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the preset image and the joined block register this listener; any other id falls
        // through without action.
        switch (v.getId()){
            case R.id.campaign_pre_img_view:
                if(mPreSetImages != null && mPreSetImages.length > 0) {
                    // The gallery opens at index 0 with all the preset images.
                    PhotoSlideActivity.launchGallery(getContext(), mPreSetImages, 0);
                }
                break;
            case R.id.joined_info:
                // The tag is the campaign id set in configHeaderView; the launch needs an Activity
                // context, so with any other context the tap does nothing.
                if (v.getTag() != null && v.getTag() instanceof Integer) {
                    if(getContext() instanceof Activity) {
                        int campaignId = (Integer) v.getTag();
                        UserMemberListActivity.launchUserFollowActivity((Activity) getContext(), "campaign", campaignId);
                    }
                }
                break;
        }
    }

}
