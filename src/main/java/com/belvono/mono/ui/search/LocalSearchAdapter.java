/*
 * Shows a flat list of search hits, each a group or a campaign, with a header on the first row of
 * each letter run. setSearchResponse copies results into the adapter's own list. getView binds
 * each row through a ViewHolder stored as the row's tag, and the click handlers read that tag back
 * to find the row's GroupCampaign. Headers come from the SectionIndexer methods, which treat the
 * first character of each item's index string as its section. Tapping a row clears its badge,
 * posts an update event and opens the item; long-pressing a group opens a favourite dialog.
 */
package com.belvono.mono.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.GroupCampaign;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.event.UpdateGroupCampaignNumEvent;
import com.belvono.mono.model.event.UpdateUserFavoriteEvent;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.tabMono.helper.GroupCampaignMoreActionHelper;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalSearchAdapter extends BaseAdapter implements SectionIndexer, View.OnClickListener, View.OnLongClickListener {

    private List<GroupCampaign> mResponseList = new ArrayList<>();
    public LocalSearchAdapter() {

    }

    /**
     * Replaces the contents instead of appending: the list is cleared first, and a null argument
     * leaves the adapter empty. Elements are copied into the adapter's own list, so later
     * additions or removals on the caller's list are not seen.
     */
    public void setSearchResponse(List<GroupCampaign> searchResponse) {
        mResponseList.clear();

        if (searchResponse != null)
            mResponseList.addAll(searchResponse);

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mResponseList != null ? mResponseList.size() : 0;
    }

    @Override
    public GroupCampaign getItem(int position) {
        return mResponseList != null ? mResponseList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        Context context = parent.getContext();
        ViewHolder viewHolder = null;

        // A recycled row already carries its holder as its tag, so inflation and view lookup
        // happen only for new rows. The same tag is what onClick and onLongClick use to reach the
        // row's data.
        if (view == null) {
            view = View.inflate(context, R.layout.view_item_playground_search, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder)view.getTag();

        GroupCampaign groupCampaign = getItem(position);
        if (groupCampaign != null) {

            viewHolder.groupCampaign = groupCampaign;
            if (groupCampaign.isGroup()) {
                bindGroupView(viewHolder, groupCampaign.group, false);
                // Only group rows register the long-press listener here.
                view.setOnLongClickListener(this);

            } else if (groupCampaign.isCampaign()) {
                bindCampaignView(viewHolder, groupCampaign.campaign);
            }

            // set group index
            int section = getSectionForPosition(position);
            // A row shows its index header only when it is the first row whose index starts with
            // the same character. For indexes "A", "A", "B" the sections are 65, 65 and 66, so
            // rows 0 and 2 show the header and row 1 shows the divider line. Each index must be
            // non-empty, since charAt(0) throws otherwise.
            if (position == getPositionForSection(section)) {
                viewHolder.index.setVisibility(View.VISIBLE);
                viewHolder.line.setVisibility(View.GONE);
                viewHolder.index.setText(groupCampaign.index);
                viewHolder.index.setOnClickListener(null);
            } else {
                viewHolder.index.setVisibility(View.GONE);
                viewHolder.line.setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(this);
        }

        return view;
    }

    private void bindCampaignView(ViewHolder viewHolder, Campaign campaign) {

        int avatarSize = ViewUtil.dpToPx(40);
        ImageSubject image = campaign.thumb;
        // Without a usable thumbnail the drawable is cleared, so a recycled row does not keep the
        // previous item's avatar.
        if (image != null && !TextUtils.isEmpty(image.raw)) {
            viewHolder.avatar.setTag(image);
            image.loadImageToImageViewBySize(viewHolder.avatar, avatarSize, avatarSize);

        } else
            viewHolder.avatar.setImageDrawable(null);

        viewHolder.name.setText(campaign.title);
        viewHolder.desc.setText(campaign.description);
        // The VIP badge is hidden with INVISIBLE, which keeps its space, while the group label
        // uses GONE and the campaign label is shown.
        viewHolder.groupVip.setVisibility(View.INVISIBLE);
        viewHolder.groupType.setVisibility(View.GONE);
        viewHolder.campaignType.setVisibility(View.VISIBLE);

        int notifyNum = campaign.updated_campaign_content_num;
        if (notifyNum > 0) {
            // Counts above 99 are capped, so 150 displays as "99+" and 7 as "7".
            String notifyNumString = (notifyNum > 99) ? "99+" : String.valueOf(notifyNum);
            viewHolder.noticeTips.setVisibility(View.VISIBLE);
            viewHolder.noticeTips.setText(notifyNumString);

        } else
            viewHolder.noticeTips.setVisibility(View.INVISIBLE);
    }

    private void bindGroupView(ViewHolder viewHolder, Group group, boolean isOwnedGroup) {

        int avatarSize = ViewUtil.dpToPx(40);
        ImageLoaderHelper.displayCropImageBySize(group.logo_url, avatarSize, avatarSize, viewHolder.avatar);

        viewHolder.name.setText(group.name);
        viewHolder.desc.setText(group.getGroupSloganDesc());
        viewHolder.groupVip.setVisibility(group.isMonoVipGroup() ? View.VISIBLE : View.INVISIBLE);
        viewHolder.groupType.setVisibility(group.isDiscussGroup() ? View.VISIBLE : View.GONE);
        viewHolder.campaignType.setVisibility(View.GONE);

        int notifyNum = group.getUpdateNum();
        if (notifyNum > 0) {
            String notifyNumString = (notifyNum > 99) ? "99+" : String.valueOf(notifyNum);
            viewHolder.noticeTips.setVisibility(View.VISIBLE);
            viewHolder.noticeTips.setText(notifyNumString);

        } else
            viewHolder.noticeTips.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The tag is the ViewHolder set in getView; views without one are ignored.
        Object object = v.getTag();
        if (object != null && object instanceof ViewHolder) {

            ViewHolder viewHolder = (ViewHolder)object;
            viewHolder.noticeTips.setVisibility(View.INVISIBLE);

            GroupCampaign groupCampaign = viewHolder.groupCampaign;

            // The update event is posted for both kinds of item before navigation starts.
            EventBus.getDefault().post(new UpdateGroupCampaignNumEvent());
            if (groupCampaign.isGroup()) {
                groupCampaign.group.updateNum();
                MONORouter.startGroupActivity(v.getContext(), groupCampaign.group, "my_update_view");
            } else if (groupCampaign.isCampaign()) {
                // Zeroing the stored count keeps the badge hidden when this row is bound again.
                groupCampaign.campaign.updated_campaign_content_num = 0;
                CampaignContentActivity.launchCampaignContentActivity(v.getContext(), groupCampaign.campaign);
            }
        }
    }

    /* SectionIndexer */
    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan that returns the first position whose index starts with the character code
        // equal to sectionIndex, or -1 when none does.
        for (int i = 0; i < mResponseList.size(); i++) {
            if (mResponseList.get(i).index.charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A row's section is the character code of the first character of its index, e.g. 'B'
        // gives 66.
        return (int)mResponseList.get(position).index.charAt(0);
    }
    /* SectionIndexer */

    @Override
    public boolean onLongClick(final View v) {
        Object object = v.getTag();
        if (object != null && object instanceof ViewHolder) {

            ViewHolder viewHolder = (ViewHolder) object;
            final GroupCampaign groupCampaign = viewHolder.groupCampaign;
            if (groupCampaign.isGroup()) {

                // The dialog callback stores the new favourite state on the group, redraws the
                // list and posts an event carrying the group.
                GroupCampaignMoreActionHelper.showGroupActionDialog2(v.getContext(), groupCampaign.group.isFaved, groupCampaign.group, isFaved -> {
                    groupCampaign.group.isFaved = isFaved;
                    LocalSearchAdapter.this.notifyDataSetChanged();
                    EventBus.getDefault().post(new UpdateUserFavoriteEvent(groupCampaign.group));
                });
            }
        }
        // Returns true for every view, so the long press is always consumed and no click follows
        // it.
        return true;
    }

    static class ViewHolder {
        ImageView avatar;
        ImageView groupVip;
        TextView name;
        TextView groupType;
        TextView campaignType;
        TextView desc;
        TextView noticeTips;
        TextView index;
        View line;
        RelativeLayout groupLayout;

        /**
         * Set on every bind in getView, so the click handlers act on the item currently shown in
         * the recycled row.
         */
        GroupCampaign groupCampaign;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
