/*
 * Feeds a ListView with campaign rows drawn in the shared community row layout. getView inflates
 * or reuses a row, keeps a ViewHolder in the row's tag, stores the campaign on that holder and
 * fills the views. The adapter is the click listener for every row, and onClick reads the campaign
 * back from the tag to open its content screen.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.util.ViewUtil;

import java.util.List;
import java.util.Locale;

public class CampaignListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference exactly as passed to setData; null counts as an empty list in getCount and
     * getItem.
     */
    List<Campaign> campaigns;

    /**
     * Replaces the whole list, then asks the attached list view to redraw every row.
     */
    public void setData(List<Campaign> campaigns) {
        this.campaigns = campaigns;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return campaigns != null ? campaigns.size() : 0;
    }

    @Override
    public Campaign getItem(int position) {
        return campaigns != null ? campaigns.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row already carries the ViewHolder set in its tag when it was first inflated,
        // so the view lookups run once per row view rather than once per bind.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.view_item_community, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Campaign campaign = campaigns.get(position);
        // The holder remembers which campaign the row shows, because onClick only gets the row
        // view and finds the campaign through the tag.
        viewHolder.campaign = campaign;
        bindCampaignView(viewHolder, campaign);

        convertView.setOnClickListener(this);
        return convertView;
    }

    /**
     * get campaign view
     *
     * @param viewHolder ViewHolder
     * @param campaign   Campaign
     */
    private void bindCampaignView(ViewHolder viewHolder, Campaign campaign) {
        // The thumbnail is requested as a 40dp square converted to pixels. Without a thumbnail or
        // a raw image value the image is cleared, so a reused row does not keep an earlier
        // campaign's picture.
        int imageSide = ViewUtil.dpToPx(40);
        ImageSubject thumb = campaign.thumb;
        if (thumb != null && !TextUtils.isEmpty(thumb.raw)) {
            thumb.displayImageBySize(viewHolder.avatar, imageSide, imageSide);
        } else {
            viewHolder.avatar.setImageDrawable(null);
        }
        viewHolder.name.setText(campaign.title);
        // The count is shown in full with no abbreviation, so 12345 gives "12345 人参加".
        viewHolder.desc.setText(String.format(Locale.CHINA, "%d 人参加", campaign.participant_num));
        // Each badge and label view gets an explicit visibility on every bind, so a recycled row
        // keeps nothing from its previous item; campaign rows show only the campaign label.
        viewHolder.groupVip.setVisibility(View.INVISIBLE);
        viewHolder.groupType.setVisibility(View.GONE);
        viewHolder.campaignType.setVisibility(View.VISIBLE);
        viewHolder.noticeTips.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The tag is the ViewHolder set in getView, because the listener is attached to that same
        // row view.
        Object tag = v.getTag();
        if (tag != null && tag instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) tag;
            Campaign campaign = viewHolder.campaign;
            CampaignContentActivity.launchCampaignContentActivity(
                    v.getContext(), campaign
            );
        }
    }

    static class ViewHolder {

        ImageView avatar;

        ImageView groupVip;

        TextView name;

        TextView groupType;

        TextView campaignType;

        TextView desc;

        TextView noticeTips;

        Campaign campaign;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
