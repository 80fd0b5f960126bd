/*
 * Adapts a list of Mod entries to a RecyclerView, using the hash code of each entry's type string
 * as its view type. onCreateViewHolder turns that hash back into one of three view classes.
 * onBindViewHolder picks the matching holder field by comparing the type string itself, so both
 * methods must split types the same way. Entries whose type is none of the two-column or
 * group/campaign types, banners and collections included, become ExploreItemView.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.mono.model.Mod;
import com.belvono.mono.ui.meow.Recommend.RandomMeowView;
import com.belvono.mono.ui.tabMono.view.ExploreGroupAndCampaignItemView;
import com.belvono.mono.ui.tabMono.view.ExploreItemView;

import java.util.List;

public class ExploreTabRecyclerAdapter extends RecyclerView.Adapter<ExploreTabRecyclerAdapter.ViewHolder> {

    private List<Mod> mModList;

    public ExploreTabRecyclerAdapter(List<Mod> modList) {
        mModList = modList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The constants' hash codes are recomputed on each call and compared with the viewType
        // produced by getItemViewType.
        int meowTwoColumnHashCode = ExploreTabListAdapter.MEOW_TWO_COLUMN.hashCode();
        int groupLandscapeHashCode = ExploreTabListAdapter.GROUP_LANDSCAPE.hashCode();
        int groupPortraitHashCode = ExploreTabListAdapter.GROUP_PORTRAIT.hashCode();
        int campaignPortraitHashCode = ExploreTabListAdapter.CAMPAIGN_PORTRAIT.hashCode();

        View itemView;
        if (meowTwoColumnHashCode == viewType) {
            itemView = new RandomMeowView(parent.getContext());
        } else if (groupLandscapeHashCode == viewType || groupPortraitHashCode == viewType || campaignPortraitHashCode == viewType) {
            itemView = new ExploreGroupAndCampaignItemView(parent.getContext());
        } else {
            itemView = new ExploreItemView(parent.getContext());
            // Only ExploreItemView gets explicit layout params here: full parent width, and a
            // height that wraps its content.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Mod mod = mModList.get(position);
        // The row view is tagged with the mod id.
        holder.itemView.setTag(mod.id);
        // This is the same three-way split as in onCreateViewHolder, so the holder field used here
        // is the one its constructor filled. Position 0 gets no divider.
        if (ExploreTabListAdapter.MEOW_TWO_COLUMN.equals(mod.type)) {
            holder.randomMeowView.configure(mod);
            holder.randomMeowView.setIfNeedDivider(position != 0);
        } else if (ExploreTabListAdapter.GROUP_LANDSCAPE.equals(mod.type) ||
                ExploreTabListAdapter.GROUP_PORTRAIT.equals(mod.type) ||
                ExploreTabListAdapter.CAMPAIGN_PORTRAIT.equals(mod.type)) {
            holder.groupAndCampaignItemView.configure(mod);
            holder.groupAndCampaignItemView.setIfNeedDivider(position != 0);
        } else {
            holder.exploreItemView.configure(mod);
            holder.exploreItemView.setIfNeedDivider(position != 0);
        }
    }

    @Override
    public int getItemCount() {
        return null == mModList ? 0 : mModList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a "meow_two_column" entry returns "meow_two_column".hashCode(), which
        // onCreateViewHolder matches to RandomMeowView.
        return mModList.get(position).type.hashCode();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same view that is passed to the base constructor.
         */
        View itemView;

        RandomMeowView randomMeowView;
        ExploreItemView exploreItemView;
        ExploreGroupAndCampaignItemView groupAndCampaignItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            // Exactly one of the three typed fields is set, chosen by the view's runtime class;
            // the other two stay null.
            if (itemView instanceof RandomMeowView) {
                randomMeowView = (RandomMeowView) itemView;
            } else if (itemView instanceof ExploreItemView) {
                exploreItemView = (ExploreItemView) itemView;
            } else if (itemView instanceof ExploreGroupAndCampaignItemView) {
                groupAndCampaignItemView = (ExploreGroupAndCampaignItemView) itemView;
            }
        }
    }
}
