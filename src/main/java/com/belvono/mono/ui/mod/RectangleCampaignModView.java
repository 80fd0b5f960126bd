/*
 * Renders a campaign as a rectangular card showing a cover, title, participant count, the group
 * master's avatar and name, and the campaign description. inflateModView fixes the root frame's
 * height, then looks up views, storing several of them in inherited fields. bindModData keeps the
 * campaign in mCampaign and fills the views through the inherited helpers and direct setText
 * calls. onClick passes the same mCampaign to the campaign content screen.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import pl.droidsonroids.gif.GifImageView;

public class RectangleCampaignModView extends SimpleModView implements View.OnClickListener {

    private ImageView mUserAvatar;
    private TextView mUserContent;
    private TextView mUserName;

    public RectangleCampaignModView(Context context) {
        super(context);
    }

    public RectangleCampaignModView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleCampaignModView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateModView() {
        setContentView(R.layout.view_mod_rectangle_campaign_layout);
        FrameLayout linearLayout = (FrameLayout) findViewById(R.id.root_frame);
        // The cast assumes the root frame sits inside a LinearLayout; a different parent type
        // makes it throw ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        int coverHeight = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.category_hot_cover_height_proportion);
        // The frame height is the cover height, derived from the screen width and a proportion
        // dimension, plus 15dp. For example, a 300px cover plus 45px for 15dp gives 345px.
        int totalHeight = coverHeight + ViewUtil.dpToPx(15);
        params.height = totalHeight;
        linearLayout.setLayoutParams(params);

        mModTitle = (TextView) findViewById(R.id.mod_title);
        mMemberNum = (TextView) findViewById(R.id.mod_member);
        mCoverImageView = (ImageView) findViewById(R.id.mod_cover_image);
        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        mUserName = (TextView) findViewById(R.id.user_name);
        mUserContent = (TextView) findViewById(R.id.mod_user_content);
        mGifCoverImageView = (GifImageView) findViewById(R.id.mod_cover_gif_image);
    }

    @Override
    public void bindModData(Campaign campaign) {
        mCampaign = campaign;
        if (mCampaign != null){
            // Clicking is enabled only once a non-null campaign has been bound.
            setOnClickListener(this);

            startLoadGifImage(mCampaign.thumb);
            Group group_info = mCampaign.group_info;
            String title = mCampaign.title;
            int participantNum = mCampaign.participant_num;
            configureViewWithTitle(title);
            configureViewWithNumber(participantNum);
            // The avatar, name and description are set only when group_info exists and the values
            // are non-empty. Otherwise these views keep whatever they already show.
            if (group_info != null){
                User master_info = group_info.master_info;
                String description = mCampaign.description;
                if (master_info != null){
                    if (!TextUtils.isEmpty(master_info.avatar_url)){
                        ImageLoaderHelper.loadAvatarImage(master_info.avatar_url, mUserAvatar);
                    }
                    if (!TextUtils.isEmpty(master_info.name)){
                        mUserName.setText(master_info.name);
                    }
                }
                if (!TextUtils.isEmpty(description)){
                    mUserContent.setText(description);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        CampaignContentActivity.launchCampaignContentActivity(getContext(), mCampaign);
    }
}
