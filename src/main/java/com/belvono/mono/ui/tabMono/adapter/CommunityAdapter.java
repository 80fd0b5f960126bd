/*
 * Shows a mixed list of groups and campaigns, collapsed to a fixed number of rows unless expanded.
 * Each row keeps a ViewHolder in its tag whose item is the bound Group or Campaign. Click handlers
 * read that item: a click clears its update badge and opens it, and a long click opens an action
 * dialog whose callback moves or removes the entry in mGroupCampaignList. updateFavGroup rebuilds
 * the list off the main thread and puts a group back where its new favorite state places it.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.graphics.Color;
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
import com.belvono.mono.model.GroupCampaign;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.tabMono.helper.GroupCampaignMoreActionHelper;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommunityAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The main list is held by reference from setData. mSortList only carries the rebuilt list
     * between the callbacks of updateFavGroup.
     */
    List<GroupCampaign> mGroupCampaignList;
    List<GroupCampaign> mSortList;
    /**
     * Starts at 6 rows; setDefaultCollapseCount replaces it with 6 plus the given size.
     */
    private int DEFAULT_COLLAPSE_COUNT = 6;
    private boolean mIsExpand = false;

    public void setData(List<GroupCampaign> groupCampaignList) {
        mGroupCampaignList = groupCampaignList;
        notifyDataSetChanged();
    }

    /**
     * Empties the held list without notifying, so the list view only shows the change on its next
     * redraw.
     */
    public void clear() {
        if (mGroupCampaignList != null)
            mGroupCampaignList.clear();
    }

    public boolean isNeedExpand() {
        return mGroupCampaignList != null && mGroupCampaignList.size() > DEFAULT_COLLAPSE_COUNT;
    }

    public boolean isBlankList() {
        return mGroupCampaignList == null || mGroupCampaignList.size() == 0;
    }

    /**
     * Expansion is honoured only when the list is longer than the collapse count. Otherwise
     * mIsExpand is forced back to false without a redraw.
     */
    public void setEnableExpand(boolean isExpand) {
        if (mGroupCampaignList != null && mGroupCampaignList.size() > DEFAULT_COLLAPSE_COUNT) {
            mIsExpand = isExpand;
            notifyDataSetChanged();
        } else
            mIsExpand = false;
    }

    public void setDefaultCollapseCount(int size) {
        // Not cumulative: each call counts from 6, so passing 2 twice still gives 8.
        DEFAULT_COLLAPSE_COUNT = 6 + size;

    }

    @Override
    public int getCount() {
        int result = 0;
        if (mGroupCampaignList != null) {
            int size = mGroupCampaignList.size();
            // For example, with 10 items and a collapse count of 6, the list shows 6 rows while
            // collapsed and all 10 once expanded. With 5 items it always shows 5.
            if (size > DEFAULT_COLLAPSE_COUNT && !mIsExpand) {
                result = DEFAULT_COLLAPSE_COUNT;
            } else {
                result = size;
            }
        }
        return result;
    }

    @Override
    public GroupCampaign getItem(int position) {
        return mGroupCampaignList != null ? mGroupCampaignList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.view_item_community, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GroupCampaign groupCampaign = getItem(position);
        if (groupCampaign != null) {
            // Favorited groups get the favorite background, and every other row is reset to white,
            // because recycled rows would otherwise keep an earlier row's colour.
            if (groupCampaign.isGroup() && groupCampaign.group.isFaved) {
                convertView.setBackgroundColor(
                        parent.getResources().getColor(R.color.bg_favorite)
                );
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
            if (groupCampaign.isGroup()) {
                Group group = groupCampaign.group;
                // The item stored on the holder is what onClick and onLongClick act on, so it must
                // be set before the listeners below can fire.
                viewHolder.item = group;
                bindGroupView(viewHolder, group);
            } else if (groupCampaign.isCampaign()) {
                Campaign campaign = groupCampaign.campaign;
                viewHolder.item = campaign;
                bindCampaignView(viewHolder, campaign);
            }

            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(this);
        }
        return convertView;
    }

    /**
     * set campaign data
     *
     * @param viewHolder ViewHolder
     * @param campaign   Campaign
     */
    private void bindCampaignView(ViewHolder viewHolder, Campaign campaign) {
        int imageSide = ViewUtil.dpToPx(40);
        ImageSubject thumb = campaign.thumb;
        if (thumb != null && !TextUtils.isEmpty(thumb.raw)) {
            thumb.displayImageBySize(viewHolder.avatar, imageSide, imageSide);
        } else {
            viewHolder.avatar.setImageDrawable(null);
        }
        viewHolder.name.setText(campaign.title);

        // Counts above 10000 are shortened to tens of thousands with one truncated decimal. For
        // example, 123456 / 1000 = 123, then 123 * 1.0 / 10 = 12.3, giving "12.3万". Exactly 10000
        // stays "10000", and 50000 gives "5.0万".
        int participantNum = campaign.participant_num;
        String participantString = String.valueOf(participantNum);
        if (participantNum > 10000) {
            participantString = (participantNum / 1000) * 1.0 / 10 + "万";
        }
        viewHolder.desc.setText(String.format(Locale.CHINA, "%s 人参加", participantString));

        viewHolder.groupVip.setVisibility(View.INVISIBLE);
        viewHolder.groupType.setVisibility(View.GONE);
        viewHolder.campaignType.setVisibility(View.VISIBLE);

        // Campaign badges show the raw update count with no 99+ cap, and any compound drawable
        // left on a recycled badge is removed.
        int updatedCnt = campaign.updated_campaign_content_num;
        if (updatedCnt > 0) {
            viewHolder.noticeTips.setText(String.format(Locale.CHINA, "%d", updatedCnt));
            viewHolder.noticeTips.setCompoundDrawables(null, null, null, null);
            viewHolder.noticeTips.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noticeTips.setVisibility(View.GONE);
        }
    }

    /**
     * set group data
     *
     * @param viewHolder ViewHolder
     * @param group      Group
     */
    private void bindGroupView(ViewHolder viewHolder, Group group) {
        int imageSide = ViewUtil.dpToPx(40);
        ImageLoaderHelper.displayCropImageBySize(group.logo_url,
                imageSide, imageSide, viewHolder.avatar);
        viewHolder.name.setText(group.name);
        // The slogan is the default description; the discuss branch below replaces it with the
        // member count.
        viewHolder.desc.setText(group.getGroupSloganDesc());

        viewHolder.groupVip.setVisibility(group.isMonoVipGroup() ? View.VISIBLE : View.INVISIBLE);
        viewHolder.groupType.setVisibility(group.isDiscussGroup() ? View.VISIBLE : View.GONE);
        viewHolder.campaignType.setVisibility(View.GONE);
        // The badge count depends on the group kind: VIP groups use topic updates, discuss groups
        // use discuss updates, and any other group uses their sum. For example, 60 + 50 = 110 is
        // shown as "99+".
        int noticeCnt = 0;
        if (group.isMonoVipGroup())
            noticeCnt = group.updated_topic_content_num;
        else if (group.isDiscussGroup()) {
            noticeCnt = group.updated_discuss_content_num;
            int member = group.member_num;
            String memberStr = String.valueOf(member);
            if (member > 10000) {
                // Uses the same truncation as campaign participants, so 25678 members gives 25 /
                // 10 = 2.5, shown as "2.5万 位成员".
                memberStr = (member / 1000) * 1.0 / 10 + "万";
            }
            viewHolder.desc.setText(String.format(Locale.CHINA, "%s 位成员", memberStr));
        } else
            noticeCnt = group.updated_topic_content_num + group.updated_discuss_content_num;

        if (noticeCnt > 0) {
            String tips = noticeCnt > 99 ? "99+" : String.valueOf(noticeCnt);
            viewHolder.noticeTips.setText(tips);
            viewHolder.noticeTips.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noticeTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) tag;
            Object item = viewHolder.item;
            if (item != null) {
                // hidden update mark
                viewHolder.noticeTips.setVisibility(View.GONE);
                if (item instanceof Group) {
                    Group group = (Group) item;
                    // Zeroing the count on the model keeps the badge from coming back on rebind;
                    // for groups both the topic and discuss counts are cleared.
                    group.updated_topic_content_num = 0;
                    group.updated_discuss_content_num = 0;
                    // 进入小组详情
                    MONORouter.startGroupActivity(
                            v.getContext(), group, "my_update_view"
                    );
                } else if (item instanceof Campaign) {
                    Campaign campaign = (Campaign) item;
                    // Zeroing the model's count keeps the badge hidden when this campaign is bound
                    // again.
                    campaign.updated_campaign_content_num = 0;
                    CampaignContentActivity.launchCampaignContentActivity(
                            v.getContext(), campaign
                    );
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The event is consumed only when the holder carries a Group or a Campaign, so a normal
        // click does not also fire after the dialog opens.
        boolean result = false;
        Object tag = v.getTag();
        if (tag != null && tag instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) tag;
            Object item = viewHolder.item;
            if (item != null) {
                // show dialog
                if (item instanceof Group) {
                    Group group = (Group) item;
                    try {
                        // Any exception while showing the group dialog is printed and swallowed,
                        // and the long click still counts as handled.
                        onLongClickGroup(v, group);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result = true;
                } else if (item instanceof Campaign) {
                    // process campaign
                    Campaign campaign = (Campaign) item;
                    onLongClickCampaign(v, campaign);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * show group option dialog
     *
     * @param view  View
     * @param group Group
     */
    private void onLongClickGroup(View view, Group group) {
        // The favorite state is captured before the dialog opens, so the callback acts on the
        // state the user saw, not on a value changed later.
        boolean isFaved = group.isFaved;
        GroupCampaignMoreActionHelper.showGroupActionDialog(view.getContext(), isFaved, group, result -> {
            // update data
            GroupCampaign groupCampaign = new GroupCampaign();
            groupCampaign.group = group;
            // List.remove(Object) matches by equals, so this fresh wrapper removes the existing
            // entry only if GroupCampaign equality matches it on its group.
            mGroupCampaignList.remove(groupCampaign);
            // unFav
            if (isFaved) {
                group.isFaved = false;
                // if normal collect group is null
                if (mGroupCampaignList == null || mGroupCampaignList.size() <= 0) {
                    mGroupCampaignList.add(groupCampaign);
                } else {
                    // insert the first unFav point
                    int insertIndex = mGroupCampaignList.size();
                    for (int i = 0; i < mGroupCampaignList.size(); i++) {
                        GroupCampaign tmpCampaign = mGroupCampaignList.get(i);
                        if (tmpCampaign.isGroup() && !tmpCampaign.group.isFaved) {
                            insertIndex = i;
                            break;
                        }
                    }
                    mGroupCampaignList.add(insertIndex, groupCampaign);
                }
            } else {
                // insert head
                group.isFaved = true;
                // A newly favorited group goes to the head of the list, ahead of the other
                // favorites.
                mGroupCampaignList.add(0, groupCampaign);
            }
            notifyDataSetChanged();
        });
    }

    /**
     * show campaign option dialog
     *
     * @param view     View
     * @param campaign Campaign
     */
    private void onLongClickCampaign(View view, Campaign campaign) {
        GroupCampaignMoreActionHelper.showCampaignDialog(view.getContext(), campaign, () -> {
            // update data
            GroupCampaign groupCampaign = new GroupCampaign();
            groupCampaign.campaign = campaign;
            // As with groups, removal relies on GroupCampaign equality matching this new wrapper
            // to the listed campaign.
            mGroupCampaignList.remove(groupCampaign);
            notifyDataSetChanged();
        });
    }

    public void updateFavGroup(boolean isFav, Group group) {
        // Nothing happens when the list is null or empty.
        if (mGroupCampaignList != null && !mGroupCampaignList.isEmpty()) {
            Observable
                    .from(mGroupCampaignList)
                    .subscribeOn(Schedulers.computation())
                    // remove current group
                    .filter(p -> !p.isGroup() || p.group.id != group.id)
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(groupCampaigns -> {
                        mSortList = groupCampaigns;
                        // Favorites go to index 0. Otherwise the group goes before the first
                        // non-favorite group, or at the end if there is none, using the same rule
                        // as the long-click path.
                        int index = isFav ? 0 : groupCampaigns.size();
                        if (!isFav) {
                            for (int i = 0; i < groupCampaigns.size(); i++) {
                                GroupCampaign tmpCampaign = groupCampaigns.get(i);
                                if (tmpCampaign.isGroup() && !tmpCampaign.group.isFaved) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        GroupCampaign groupCampaign = new GroupCampaign();
                        groupCampaign.group = group;
                        mSortList.add(index, groupCampaign);
                        // setData swaps in the new list built by toList, so the list passed to
                        // setData earlier is no longer held.
                        setData(mSortList);
                    }, throwable -> LogUtil.e("communityAdapter", "updateFavGroup: sort error"), () -> {
                        if (mSortList == null) {
                            mSortList = new ArrayList<>();
                            GroupCampaign groupCampaign = new GroupCampaign();
                            groupCampaign.group = group;
                            mSortList.add(groupCampaign);
                            setData(mSortList);
                        }
                        // Clearing mSortList after completion leaves no reference to the rebuilt
                        // list outside mGroupCampaignList.
                        mSortList = null;
                    });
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

        /**
         * Holds the Group or Campaign bound to the row, which the click handlers tell apart with
         * instanceof.
         */
        Object item;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
