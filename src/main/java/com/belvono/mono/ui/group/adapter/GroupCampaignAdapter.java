/*
 * Adds one header row above a group's feed. addCampaignStatusHeader stores the group and inserts a
 * placeholder Meow at index 0, unless the first entry already reports isFakeHeader. View creation
 * and binding then send that row to a CampaignStatusHeader, and every other row goes to the parent
 * adapter.
 */
package com.belvono.mono.ui.group.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.group.view.CampaignStatusHeader;
import com.belvono.mono.ui.tabMono.adapter.RecyclerListAdapter;
import com.belvono.mono.ui.tabMono.view.ViewType;

public class GroupCampaignAdapter extends GroupMeowAdapter {
    private Group mGroup;

    public GroupCampaignAdapter(Context context){
        super(context);
    }

    /**
     * 小组活动动态顶部 header
     */
    public void addCampaignStatusHeader(Group group){
        // The group is stored before the duplicate check. A second call with a different group
        // therefore still changes what the existing header binds to on its next bind.
        this.mGroup = group;
        if(mMeowList != null && mMeowList.size() > 0){
            Meow meow = mMeowList.get(0);
            if(meow != null && meow.isFakeHeader()){
                return;
            }
        }
        // 加到顶部
        addData(0, new Meow("fake_header"));
    }

    @Override
    public RecyclerListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == ViewType.HEADER_VIEW){
            return new RecyclerListAdapter.ViewHolder(new CampaignStatusHeader(parent.getContext()));
        }else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerListAdapter.ViewHolder viewHolder, int position) {
        // The parent's getItemViewType maps isFakeHeader rows to HEADER_VIEW, so this branch pairs
        // with the CampaignStatusHeader created above. The instanceof check skips binding when the
        // holder is any other view.
        if(mMeowList.get(position).isFakeHeader()){
            if(viewHolder.itemView instanceof CampaignStatusHeader){
                ((CampaignStatusHeader)viewHolder.itemView).bindClickListener(mGroup);
            }
        }else {
            super.onBindViewHolder(viewHolder, position);
        }
    }
}
