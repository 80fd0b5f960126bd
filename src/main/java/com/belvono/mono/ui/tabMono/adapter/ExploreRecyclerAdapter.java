/*
 * Shows one kind of explore content per adapter instance. The kind is fixed at construction and
 * picks the layout and holder class for every row; the per-position view type only matters for
 * meow rows. setData adds pages of Entity items, onCreateViewHolder inflates the layout for the
 * fixed kind, and onBindViewHolder casts the holder back to that kind's class and binds the
 * matching part of the entity. Creation and binding both switch on the same field, so each cast
 * matches the holder that was built.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.meow.MeowViewFactory;
import com.belvono.mono.ui.tabMono.holder.BannerViewHolder;
import com.belvono.mono.ui.tabMono.holder.DailyGroupViewHolder;
import com.belvono.mono.ui.tabMono.holder.HotAndNewGroupViewHolder;
import com.belvono.mono.ui.tabMono.holder.HotCampaignViewHolder;
import com.belvono.mono.ui.tabMono.holder.HotMeowViewHolder;
import com.belvono.mono.ui.tabMono.view.ExploreItemView;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

public class ExploreRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor stores the caller's list reference and setData appends into it, so the
     * caller's list grows as pages arrive.
     */
    private List<Entity> mDataSet;

    /**
     * Holds one of the ExploreItemView kind constants and is never reassigned after construction.
     */
    private int mExploreViewType;

    public ExploreRecyclerAdapter(List<Entity> dataSet, int exploreViewType) {
        mDataSet = dataSet;

        mExploreViewType = exploreViewType;
    }

    /**
     * On the first call with no list, the adapter adopts the given list; later calls append to it.
     * For example, 10 loaded items plus 10 more gives 20 rows. The whole set is then refreshed,
     * because the new positions are not reported one by one.
     */
    public void setData(List<Entity> dataSet) {
        if (mDataSet == null) {
            mDataSet = dataSet;
        } else {
            mDataSet.addAll(dataSet);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: banner, 2: daily group, 3: hot and new group, 4: hot meow, 5: hot campaign
        switch (mExploreViewType) {
            // Banner pages fill the parent with a 2 dp side margin. RecyclerView layout params are
            // set explicitly because the view is inflated without a parent.
            case ExploreItemView.BANNER:
                View bannerView = View.inflate(parent.getContext(), R.layout.explore_banner_item, null);
                int margin = ViewUtil.dpToPx(2);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(margin, 0, margin, 0);
                bannerView.setLayoutParams(layoutParams);
                return new BannerViewHolder(bannerView);
            case ExploreItemView.GROUP_LANDSCAPE:
                View groupView = View.inflate(parent.getContext(), R.layout.view_item_daily_group, null);
                return new DailyGroupViewHolder(parent.getContext(), groupView);
            case ExploreItemView.GROUP_PORTRAIT:
                View hotAndNewGroupView = View.inflate(parent.getContext(), R.layout.view_item_hot_group, null);
                return new HotAndNewGroupViewHolder(parent.getContext(), hotAndNewGroupView);
            case ExploreItemView.MEOW_PORTRAIT:
                // Only meow rows use viewType, which here is the meow's own view type from
                // getItemViewType. This lets the factory build a view suited to that meow's
                // layout.
                BaseMeowView meowView = MeowViewFactory.getFeedMeowViewWithType(parent.getContext(), viewType);
                return new HotMeowViewHolder(meowView);
            case ExploreItemView.CAMPAIGN_PORTRAIT:
                View hotCampaignView = View.inflate(parent.getContext(), R.layout.view_item_hot_campaign, null);
                return new HotCampaignViewHolder(hotCampaignView);
        }
        // Any kind not matched above produces no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For the banner kind, an absent or empty list binds nothing; other kinds index the list
        // directly.
        if (mExploreViewType == ExploreItemView.BANNER &&
            (mDataSet == null || mDataSet.size() <= 0)) {
            return;
        }

        Entity entity = mDataSet.get(position);
        if (entity == null) {
            return;
        }

        switch (mExploreViewType) {
            case ExploreItemView.BANNER:
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                bannerViewHolder.bindData(entity);
                return;
            case ExploreItemView.GROUP_LANDSCAPE:
                DailyGroupViewHolder dailyGroupViewHolder = (DailyGroupViewHolder) holder;
                dailyGroupViewHolder.bindData(entity.group);
                // The daily group holder is told whether its row is last; with 5 groups, only
                // position 4 is marked as the end item.
                dailyGroupViewHolder.setIsEndItem(position == mDataSet.size() - 1);
                return;
            case ExploreItemView.GROUP_PORTRAIT:
                HotAndNewGroupViewHolder hotAndNewGroupViewHolder = (HotAndNewGroupViewHolder) holder;
                hotAndNewGroupViewHolder.bindData(entity.group);
                return;
            case ExploreItemView.MEOW_PORTRAIT:
                HotMeowViewHolder hotMeowViewHolder = (HotMeowViewHolder) holder;
                hotMeowViewHolder.bindData(entity.meow, 1);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                // The first meow gets no top margin and every later one gets 15 dp, so space
                // appears only between rows. The params are rebuilt on each bind because a
                // recycled holder may move between position 0 and other positions.
                layoutParams.setMargins(0, position == 0 ? 0 : ViewUtil.dpToPx(15), 0, 0);
                hotMeowViewHolder.meowView.setLayoutParams(layoutParams);
                return;
            case ExploreItemView.CAMPAIGN_PORTRAIT:
                HotCampaignViewHolder hotCampaignViewHolder = (HotCampaignViewHolder) holder;
                // The campaign holder is handed the entity's meow, not a campaign field.
                hotCampaignViewHolder.bindData(entity.meow);
                return;
            default:
                return;
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet != null ? mDataSet.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Meow entities report their own view type, so the RecyclerView keeps separate pools for
        // different meow layouts. All other entities fall back to the base adapter's type.
        if (mDataSet != null && mDataSet.size() > 0) {
            Entity entity = mDataSet.get(position);
            if (entity.isMeow()) {
                return entity.meow.getMeowViewType();
            }
        }
        return super.getItemViewType(position);
    }
}
