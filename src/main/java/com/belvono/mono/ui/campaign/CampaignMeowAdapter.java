/*
 * Extends the group post list adapter with a campaign header kept as the first list item. The
 * header is a placeholder Meow, marked as a fake header, that carries a CampaignContent.
 * updateCampaignHeader either refreshes the placeholder at position 0 or inserts a new one there,
 * and binding passes its content to a CampaignHeaderView. All other view types and positions go to
 * GroupMeowAdapter.
 */
package com.belvono.mono.ui.campaign;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.mono.model.CampaignContent;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.group.adapter.GroupMeowAdapter;
import com.belvono.mono.ui.tabMono.adapter.RecyclerListAdapter;
import com.belvono.mono.ui.tabMono.view.ViewType;

/**
 * CampaignMeowAdapter
 * adds campaign header view
 */
public class CampaignMeowAdapter extends GroupMeowAdapter {

    public CampaignMeowAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 300 is the view type of the campaign header
        if (viewType == ViewType.HEADER_VIEW) {
            // The header holder wraps a fresh CampaignHeaderView.
            return new RecyclerListAdapter.ViewHolder(buildHeaderView(parent, viewType));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerListAdapter.ViewHolder holder, int position) {
        // Every position is read from mMeowList, including position 0, which holds the placeholder
        // once a header has been added.
        Meow item = mMeowList.get(position);
        if (item.isFakeHeader()) {
            // Binding is skipped if the holder's view is not a header view or the placeholder has
            // no content.
            if (holder.itemView instanceof CampaignHeaderView && item.fakeCampaignContent != null) {
                ((CampaignHeaderView) holder.itemView).bindData(item.fakeCampaignContent);
            }
        }else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * get campaign header view
     *
     * @param parent    parent viewGroup
     * @param mViewType type of view
     * @return header view
     */
    private View buildHeaderView(ViewGroup parent, int mViewType) {
        View view = null;
        // Returns null for any other type; it is only called with HEADER_VIEW.
        if (mViewType == ViewType.HEADER_VIEW) {
            view = new CampaignHeaderView(parent.getContext());
        }
        return view;
    }

    public void updateCampaignHeader(CampaignContent campaignContent){

        // Only position 0 is checked for an existing placeholder.
        if (mMeowList != null && mMeowList.size() > 0) {
            Meow headMeow = mMeowList.get(0);
            if (headMeow.isFakeHeader()) {
                headMeow.fakeCampaignContent = campaignContent;
                // Only item 0 is redrawn, and bindData then skips the work if the content equals
                // what is already shown.
                notifyItemChanged(0);
            } else {
                addFakeHeader(campaignContent);
            }
        } else {
            addFakeHeader(campaignContent);
        }
    }

    private void addFakeHeader(CampaignContent campaignContent) {
        Meow headMeow = new Meow("fake_header");
        headMeow.fakeCampaignContent = campaignContent;
        // Inserted at index 0 so the header stays above all the posts.
        addData(0, headMeow);
    }

}
