/*
 * Fills a campaign card with the group name, thumbnail, title and participant count, from either a
 * Meow that references a campaign or a Campaign directly. Both bind methods write the same four
 * views and differ only in where the group comes from: meow.group versus campaign.group_info.
 */
package com.belvono.mono.ui.tabMono.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

public class HotCampaignViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.hot_campaign_image) ImageView hotCampaignImage;
    @BindView(R.id.hot_campaign_group) TextView hotCampaignGroup;
    @BindView(R.id.hot_campaign_title) TextView hotCampaignTitle;
    @BindView(R.id.hot_campaign_member) TextView hotCampaignMember;

    public HotCampaignViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    /**
     * The group name is set even when the campaign is null; in that case the image, title and
     * count views keep what they last showed.
     */
    public void bindData(Meow meow) {
        Group group = meow.group;
        Campaign campaign = meow.ref_campaign;

        if (group != null && group.name != null) {
            hotCampaignGroup.setText(group.name);
        } else {
            hotCampaignGroup.setText("");
        }

        if (campaign != null) {
            // The thumbnail is shown at 120 by 87 dp only when raw is present; otherwise the
            // previous image stays.
            if (campaign.thumb != null && campaign.thumb.raw != null) {
                int imageWidth = ViewUtil.dpToPx(120);
                int imageHeight = ViewUtil.dpToPx(87);
                campaign.thumb.displayImageBySize(hotCampaignImage, imageWidth, imageHeight);
            }

            if (campaign.title != null) {
                hotCampaignTitle.setText(campaign.title);
            } else {
                hotCampaignTitle.setText("");
            }

            // For example, 12 participants formats as 12人参与.
            hotCampaignMember.setText(String.format(Locale.CHINA,
                    "%d人参与",
                    campaign.participant_num));
        }
    }

    /**
     * A null campaign leaves every view as it was.
     */
    public void bindCampaignData(Campaign campaign) {
        if (campaign != null) {
            Group group = campaign.group_info;
            if (group != null && group.name != null) {
                hotCampaignGroup.setText(group.name);
            } else {
                hotCampaignGroup.setText("");
            }

            // The same 120 by 87 dp thumbnail rule as in bindData applies here.
            if (campaign.thumb != null && campaign.thumb.raw != null) {
                int imageWidth = ViewUtil.dpToPx(120);
                int imageHeight = ViewUtil.dpToPx(87);
                campaign.thumb.displayImageBySize(hotCampaignImage, imageWidth, imageHeight);
            }

            if (campaign.title != null) {
                hotCampaignTitle.setText(campaign.title);
            } else {
                hotCampaignTitle.setText("");
            }

            hotCampaignMember.setText(String.format(Locale.CHINA,
                    "%d人参与",
                    campaign.participant_num));
        }
    }
}
