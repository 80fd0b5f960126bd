/*
 * Shows a RecyclerView list of campaign status entries. setData copies the given list into the
 * adapter's own list and refreshes everything. onCreateViewHolder inflates a row and caches its
 * four views, and onBindViewHolder fills them from the entry at that position, choosing the image
 * source and the review text.
 */
package com.belvono.mono.ui.group.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.CampaignStatus;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's campaign applications with the state of their review.
 */
public class CampaignStatusAdapter extends RecyclerView.Adapter<CampaignStatusAdapter.ViewHolder> {

    /**
     * The adapter owns this list; setData copies the entries in, so later changes to the caller's
     * list do not show until setData runs again.
     */
    private List<CampaignStatus> mStatusList = new ArrayList<>();

    /**
     * Replaces the rows with the given applications.
     */
    public void setData(List<CampaignStatus> statusList) {
        mStatusList.clear();
        // A null list just empties the adapter.
        if (statusList != null) {
            mStatusList.addAll(statusList);
        }
        // Refreshes all rows at once; no per-item change events are sent.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_item_campaign_status, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CampaignStatus campaignStatus = mStatusList.get(position);
        // A null entry is skipped, leaving the recycled row's views unchanged.
        if (campaignStatus == null) {
            return;
        }

        // The image is requested at 60dp square, converted to pixels for this screen.
        int imageSize = ViewUtil.dpToPx(60);
        // The thumb comes first when its raw value is non-empty, then the logo URL. With neither,
        // the image is cleared so a recycled row does not keep an old picture.
        if (campaignStatus.thumb != null && !TextUtils.isEmpty(campaignStatus.thumb.raw)) {
            campaignStatus.thumb.displayImageBySize(holder.avatar, imageSize, imageSize);
        } else if (!TextUtils.isEmpty(campaignStatus.logo_url)) {
            ImageLoaderHelper.displayCropImageBySize(campaignStatus.logo_url, imageSize, imageSize, holder.avatar);
        } else {
            holder.avatar.setImageDrawable(null);
        }

        holder.title.setText(campaignStatus.title);
        // The slogan is preferred, the description is the fallback.
        String desc = !TextUtils.isEmpty(campaignStatus.slogan) ? campaignStatus.slogan : campaignStatus.description;
        holder.desc.setText(desc);
        holder.status.setText(getStatusText(campaignStatus.status));
    }

    /**
     * Review codes as the app uses them for groups: "R" under review, "D" not passed, "O" passed.
     * Any other code shows nothing.
     */
    private String getStatusText(String status) {
        if ("R".equals(status)) {
            return "审核中";
        } else if ("D".equals(status)) {
            return "审核未通过";
        } else if ("O".equals(status)) {
            return "审核已通过";
        } else {
            // Null or unknown codes land here; the empty string clears the status text of a
            // recycled row.
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return mStatusList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView title;
        TextView desc;
        TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            // Each id must exist in view_item_campaign_status; otherwise findViewById returns null
            // and the later setText calls in onBindViewHolder throw.
            avatar = (ImageView) itemView.findViewById(R.id.campaign_avatar);
            title = (TextView) itemView.findViewById(R.id.campaign_title);
            desc = (TextView) itemView.findViewById(R.id.campaign_desc);
            status = (TextView) itemView.findViewById(R.id.campaign_status);
        }
    }
}
