/*
 * Feeds a RecyclerView of square cards built from Entity items. setDataWithOutMore copies the list
 * into the adapter's own list and redraws, and onCreateViewHolder fixes each card to the given
 * size. onBindViewHolder fills the image and title by entity kind and stores the entity in the
 * holder; the holder's click handler reads it to route a tap. Null entities, and kinds other than
 * group or campaign, get a blank card, and a tap on one does nothing.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Square cards of groups and campaigns for a horizontal list nested in another list. A tap opens
 * the group or the campaign; other entity kinds are shown without a target.
 */
public class NestHorizontalRecyclerAdapter extends RecyclerView.Adapter<NestHorizontalRecyclerAdapter.ViewHolder> {

    /**
     * Used as both the card's width and height and as the requested image size when loading, so
     * each image is sized to its card.
     */
    private final int mItemViewHeight;
    /**
     * Owned by the adapter. setDataWithOutMore copies into it, so later changes to the caller's
     * list do not show until the list is passed in again.
     */
    private List<Entity> mDataList = new ArrayList<>();

    /**
     * Every card is itemViewHeight pixels wide and high.
     */
    public NestHorizontalRecyclerAdapter(int itemViewHeight) {
        mItemViewHeight = itemViewHeight;
    }

    /**
     * Replaces the cards with the given entities; no "more" card is added after them.
     */
    public void setDataWithOutMore(List<Entity> dataList) {
        // dataList must not be null, or addAll throws NullPointerException. An empty list leaves
        // zero cards.
        mDataList.clear();
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_item_nest_horizontal, parent, false);
        // Inflating with the parent but without attaching gives the item layout params of the
        // parent's type, so this is not null and can be resized.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = mItemViewHeight;
        layoutParams.height = mItemViewHeight;
        itemView.setLayoutParams(layoutParams);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Entity entity = mDataList.get(position);
        // Stored before any branch, null included, so a recycled holder never routes a tap to the
        // entity it showed before.
        holder.entity = entity;
        if (entity == null) {
            holder.image.setImageDrawable(null);
            holder.title.setText("");
            return;
        }

        // Checking the nested object as well as the kind keeps a group-kind entity that has no
        // group away from group.logo_url. Such an entity falls through to the blank card.
        if (entity.isGroup() && entity.group != null) {
            Group group = entity.group;
            ImageLoaderHelper.displayCropImageBySize(group.logo_url, mItemViewHeight, mItemViewHeight, holder.image);
            holder.title.setText(group.name);
        } else if (entity.isCampaign() && entity.campaign != null) {
            Campaign campaign = entity.campaign;
            // A campaign without a picture keeps an empty card face.
            if (campaign.thumb == null || TextUtils.isEmpty(campaign.thumb.raw)) {
                holder.image.setImageDrawable(null);
            } else {
                campaign.thumb.displayImageBySize(holder.image, mItemViewHeight, mItemViewHeight);
            }
            holder.title.setText(campaign.title);
        } else {
            // Both fields are cleared because the holder may be recycled from a filled card.
            holder.image.setImageDrawable(null);
            holder.title.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView title;
        Entity entity;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image);
            title = (TextView) itemView.findViewById(R.id.item_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Null when the bound entity was null. Returning here keeps a blank card from starting
            // anything.
            if (entity == null) {
                return;
            }
            Context context = v.getContext();
            if (entity.isGroup() && entity.group != null) {
                MONORouter.startGroupActivity(context, entity.group, "other");
            } else if (entity.isCampaign() && entity.campaign != null) {
                CampaignContentActivity.launchCampaignContentActivity(context, entity.campaign);
            }
        }
    }
}
