/*
 * Backs a flat list that shows either groups or campaigns, one kind at a time: getCount and
 * getItem read the group list when it is present and otherwise fall back to the campaign list.
 * Items whose id is -1 are shown as plain title rows, and the rest as recycled rows filled by
 * bindGroupView or bindCampaignView. onClick serves both rows and join buttons and tells them
 * apart by tag: a row opens its group or campaign, and a join button starts joining its group and
 * hides itself on success.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.List;
import java.util.Locale;

public class HotGroupCampaignListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * When true, join buttons start hidden; group rows then reset them by join state, so the flag
     * stays in effect only for campaign rows.
     */
    boolean mIsSearchMore;

    List mGroupList;
    List mCampaignList;

    public HotGroupCampaignListAdapter(boolean searchMore) {
        mIsSearchMore = searchMore;
    }

    /**
     * The first call keeps the passed list itself as the backing list; later calls append to it,
     * so pages accumulate until clear.
     */
    public void setGroupData(List data) {
        if (mGroupList == null) {
            mGroupList = data;
        } else {
            mGroupList.addAll(data);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Same accumulation as setGroupData, for campaigns.
     */
    public void setCampaignData(List data) {
        if (mCampaignList == null) {
            mCampaignList = data;
        } else {
            mCampaignList.addAll(data);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Empties both lists but keeps them, so the next set call appends to the same lists.
     */
    public void clear() {
        if (mCampaignList != null) {
            mCampaignList.clear();
        }
        if (mGroupList != null) {
            mGroupList.clear();
        }
    }

    @Override
    public int getCount() {
        // A non-null group list decides the count even when it is empty, so campaigns are counted
        // only while no group list has been set.
        if (mGroupList != null) {
            return mGroupList.size();
        }
        if (mCampaignList != null) {
            return mCampaignList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholders with id -1 report type 1, all other items type 0.
        Object object = getItem(position);
        if (object instanceof Group) {
            Group group = (Group) object;
            if (group.id == -1) {
                return 1;
            }
        } else if (object instanceof Campaign) {
            Campaign campaign = (Campaign) object;
            if (campaign.id == -1) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Groups are returned whenever the group list has items; an empty group list lets
        // campaigns through.
        if (mGroupList != null && mGroupList.size() > 0) {
            return mGroupList.get(position);
        }
        if (mCampaignList != null && mCampaignList.size() > 0) {
            return mCampaignList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Context context = parent.getContext();
        View itemView;
        // A TextView passed back for recycling is not reused; a new row and holder are made
        // instead.
        if (convertView == null || convertView instanceof TextView) {
            itemView = View.inflate(context, R.layout.view_item_hot_group_campaign, null);
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set before the item is known so campaign rows get it too; bindGroupView overrides it for
        // groups.
        viewHolder.joinGroup.setVisibility(mIsSearchMore ? View.GONE : View.VISIBLE);
        Object object = getItem(position);
        if (object != null) {
            if (object instanceof Group) {
                Group group = (Group) object;
                // A -1 group or campaign returns a freshly inflated title row showing its name or
                // title, without the click listener set below.
                if (group.id == -1) {
                    return getTextView(context, group.name);
                }
                viewHolder.item = group;
                // The button is tagged with the group itself, which is how onClick tells a join
                // tap from a row tap, whose tag is the holder.
                viewHolder.joinGroup.setOnClickListener(this);
                viewHolder.joinGroup.setTag(group);
                bindGroupView(viewHolder, group);
            } else if (object instanceof Campaign) {
                Campaign campaign = (Campaign) object;
                if (campaign.id == -1) {
                    return getTextView(context, campaign.title);
                }
                viewHolder.item = campaign;
                bindCampaignView(viewHolder, campaign);
            }
            // Only real items reach here, so only result rows open details on click.
            itemView.setOnClickListener(this);
        }


        return itemView;
    }

    private View getTextView(Context context, String title) {
        // Title rows are inflated anew on every call and never go through a holder.
        View view = View.inflate(context, R.layout.view_item_hot_mod_text, null);
        TextView titleView = (TextView) view.findViewById(R.id.title_text);
        titleView.setText(title);
        return view;
    }

    private void bindCampaignView(ViewHolder viewHolder, Campaign campaign) {
        int resizeSize = ViewUtil.dpToPx(60);
        if (campaign.thumb == null || TextUtils.isEmpty(campaign.thumb.raw)) {
            viewHolder.avatar.setImageDrawable(null);
        } else {
            campaign.thumb.displayImageBySize(viewHolder.avatar, resizeSize, resizeSize);
        }
        viewHolder.name.setText(campaign.title);
        viewHolder.desc.setText(campaign.description);
        String member = String.format(Locale.CHINA, "%d 人参加", (campaign.participant_num));
        viewHolder.member.setText(member);
    }

    private void bindGroupView(ViewHolder viewHolder, Group group) {
        int resizeSize = ViewUtil.dpToPx(60);
        ImageLoaderHelper.displayCropImageBySize(group.logo_url,
                resizeSize, resizeSize,
                viewHolder.avatar);
        viewHolder.name.setText(group.name);
        viewHolder.desc.setText(group.getGroupSloganDesc());
        String member = String.format(Locale.CHINA, "%d 人参加", (group.member_num));
        viewHolder.member.setText(member);
        // An already joined group (has_joined 1) keeps the button's space but hides it; any other
        // value shows it.
        viewHolder.joinGroup.setVisibility(group.has_joined == 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(final View v) {
        final Object tag = v.getTag();
        final Context context = v.getContext();
        if (tag != null) {
            if (tag instanceof ViewHolder) {
                Object object = ((ViewHolder) tag).item;
                if (object != null) {
                    if (object instanceof Group) {
                        MONORouter.startGroupActivity(context, (Group) object, "my_update_view");
                    } else if (object instanceof Campaign) {
                        CampaignContentActivity.launchCampaignContentActivity(context, (Campaign) object);
                    }
                }
            } else if (tag instanceof Group) {
                // Joining runs through JoinGroupUtil, which reports back through this listener.
                JoinGroupUtil.joinGroup(context, (Group) tag, new JoinGroupUtil.JoinGroupListener() {

                    @Override
                    public void onSuccess(int callback) {
                        // By the time joining succeeds the button may have been recycled for
                        // another group, so it is hidden only if it is still tagged with the same
                        // group.
                        if (v.getTag() == tag) {
                            v.setVisibility(View.INVISIBLE);
                        }
                        // A callback value of 1 also shows the open-push dialog for this group.
                        if (callback == 1) {
                            JoinGroupUtil.showOpenPushDialog(context, (Group) tag);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
    }

    /**
     * Row view references bound by id, plus the item the row last showed, which onClick reads.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView desc;
        TextView member;
        ImageView joinGroup;

        Object item;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
