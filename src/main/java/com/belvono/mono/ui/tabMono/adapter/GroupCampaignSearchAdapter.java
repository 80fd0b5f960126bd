/*
 * Feeds a two-level expandable list of search results. setData stores the query and copies the
 * found groups and posts, and adds a placeholder with id -1 after each non-empty list. A section
 * exists only for a non-empty list, so section 0 holds groups when there are any and campaigns
 * otherwise, and section 1 holds campaigns. getChild maps a position to a Group or Campaign, and
 * getChildView turns placeholders into a search-more footer and the rest into recycled rows.
 * onClick serves both and acts on the clicked view's tag, opening the item or the search-more
 * screen with the stored query.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.search.SearchMoreActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 搜索结果中小组与活动的分组列表适配器
 */
public class GroupCampaignSearchAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    /**
     * Last search text, kept so the search-more footer can pass it on.
     */
    private String query;
    private List<Group> mGroups = new ArrayList<>();
    private List<Meow> mMeows = new ArrayList<>();

    /**
     * Replaces both lists rather than appending. With two groups and one post, mGroups becomes
     * [g1, g2, placeholder] and mMeows [m1, placeholder]; a null or empty list gets no placeholder
     * and so no section.
     */
    public void setData(String query, List<Group> list, List<Meow> meowList) {
        this.query = query;
        mGroups.clear();
        mMeows.clear();
        // 末尾追加 id 为 -1 的占位项，用于显示“搜索更多”
        if (list != null && !list.isEmpty()) {
            mGroups.addAll(list);
            Group group = new Group();
            group.id = -1;
            mGroups.add(group);
        }
        if (meowList != null && !meowList.isEmpty()) {
            mMeows.addAll(meowList);
            // A post placeholder carries its -1 id in ref_campaign, because getChild reads a
            // post's campaign or ref_campaign rather than the post itself.
            Meow meow = new Meow();
            Campaign campaign = new Campaign();
            campaign.id = -1;
            meow.ref_campaign = campaign;
            mMeows.add(meow);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Counts one section per non-empty list, so the result is 0, 1 or 2.
        int count = 0;
        if (!mGroups.isEmpty()) {
            count += 1;
        }
        if (!mMeows.isEmpty()) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            // With no groups the campaign list moves up to section 0; for groups [g1, g2,
            // placeholder] and no posts this returns 3 for section 0, and there is no section 1.
            return (mGroups.isEmpty() ?  mMeows : mGroups).size();
        } else if (groupPosition == 1) {
            return mMeows.size();
        }
        return 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        // Titles follow the same shift as getChildrenCount, so a lone campaign section at position
        // 0 is titled 活动.
        if (groupPosition == 0) {
            return mGroups.isEmpty() ? "活动" : "小组";
        } else if (groupPosition == 1) {
            return "活动";
        }
        return "";
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // For posts the child is the post's campaign when set, else its ref_campaign, so the
        // placeholder yields its -1 campaign; a post with neither gives null.
        if (groupPosition == 0) {
            if (!mGroups.isEmpty()) {
                return mGroups.get(childPosition);
            } else if (!mMeows.isEmpty()) {
                Meow meow = mMeows.get(childPosition);
                if (meow != null) {
                    if (meow.campaign != null) {
                        return meow.campaign;
                    } else if (meow.ref_campaign != null) {
                        return meow.ref_campaign;
                    }
                }
            }
        } else if (!mMeows.isEmpty()) {
            Meow meow = mMeows.get(childPosition);
            if (meow != null) {
                if (meow.campaign != null) {
                    return meow.campaign;
                } else if (meow.ref_campaign != null) {
                    return meow.ref_campaign;
                }
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        TextView textView;
        // The header's title TextView is kept as the view's tag so a recycled header needs no new
        // lookup.
        if (convertView == null) {
            view = View.inflate(parent.getContext(), R.layout.view_item_search_response_group_header, null);
            textView = (TextView) view.findViewById(R.id.group_title);
            view.setTag(textView);
        } else {
            view = convertView;
            textView = (TextView) view.getTag();
        }
        String title = getGroup(groupPosition);
        textView.setText(title);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        Context context = parent.getContext();
        // getChild decides the kind of row; childId stays 0 for anything that is neither a Group
        // nor a Campaign.
        Object childObj = getChild(groupPosition, childPosition);
        if (childObj != null) {
            boolean isGroup = childObj instanceof Group;
            boolean isCampaign = childObj instanceof Campaign;
            int childId = 0;
            if (isGroup) {
                childId = ((Group) childObj).id;
            } else if (isCampaign) {
                childId = ((Campaign) childObj).id;
            }
            // Placeholders get a freshly inflated footer every time. Its title is tagged with
            // Boolean isGroup, which onClick turns into the search-more type, and it listens for
            // clicks itself.
            if (childId == -1) {
                view = View.inflate(context, R.layout.view_search_footer, null);
                TextView textView = (TextView) view.findViewById(R.id.title);
                String text = isGroup ? "搜索更多小组" : "搜索更多活动";
                textView.setText(text);
                textView.setTag(isGroup);
                textView.setOnClickListener(this);
            } else {
                ViewHolder viewHolder;
                // A recycled view that is a FrameLayout is not reused as a result row; a new row
                // layout and holder are made instead.
                if (convertView != null && !(convertView instanceof FrameLayout)) {
                    view = convertView;
                    viewHolder = (ViewHolder) view.getTag();
                } else {
                    view = View.inflate(context, R.layout.view_item_hot_group_campaign, null);
                    viewHolder = new ViewHolder(view);
                    view.setTag(viewHolder);
                }

                // These visibilities are reset on every bind because rows are recycled; search
                // rows show only the bottom line and never the join button.
                viewHolder.bottomDivider.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.joinGroup.setVisibility(View.GONE);
                if (isGroup) {
                    Group group = (Group) childObj;
                    // The item is stored in the holder so a click on the row, whose tag is the
                    // holder, knows what to open.
                    viewHolder.item = group;
                    bindGroupView(viewHolder, group);
                } else if (isCampaign) {
                    Campaign campaign = (Campaign) childObj;
                    viewHolder.item = campaign;
                    bindCampaignView(viewHolder, campaign);
                }
            }
        } else {
            // With no child object the recycled view is returned as it is.
            view = convertView;
        }
        // Every returned view sends its clicks to onClick, which acts by the view's tag.
        view.setOnClickListener(this);
        return view;
    }

    private void bindCampaignView(ViewHolder viewHolder, Campaign campaign) {
        // Images are requested at 60dp converted to pixels for both width and height.
        int resizeSize = ViewUtil.dpToPx(60);
        if (campaign.thumb == null || TextUtils.isEmpty(campaign.thumb.raw)) {
            // Clearing the image keeps a recycled row from showing the previous item's picture.
            viewHolder.avatar.setImageDrawable(null);
        } else {
            campaign.thumb.displayImageBySize(viewHolder.avatar, resizeSize, resizeSize);
        }
        viewHolder.name.setText(campaign.title);
        viewHolder.desc.setText(campaign.description);
        // Locale.CHINA fixes the number format; 12 participants gives "12 人参加".
        String member = String.format(Locale.CHINA, "%d 人参加", (campaign.participant_num));
        viewHolder.member.setText(member);
    }

    private void bindGroupView(ViewHolder viewHolder, Group group) {
        int resizeSize = ViewUtil.dpToPx(60);
        // The group logo is loaded cropped to the same 60dp square size.
        ImageLoaderHelper.displayCropImageBySize(group.logo_url,
                resizeSize, resizeSize,
                viewHolder.avatar);
        viewHolder.name.setText(group.name);
        viewHolder.desc.setText(group.getGroupSloganDesc());
        String member = String.format(Locale.CHINA, "%d 人参加", (group.member_num));
        viewHolder.member.setText(member);
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Object tagObject = v.getTag();
        if (tagObject != null) {
            // Only the footer title has this id and a Boolean tag: true searches more groups with
            // type discuss_group, false searches campaigns, both with the stored query.
            if (v.getId() == R.id.title) {
                if (tagObject instanceof Boolean) {
                    boolean isGroup = Boolean.valueOf((boolean) tagObject);
                    String type = "campaign";
                    if (isGroup) {
                        type = "discuss_group";
                    }
                    SearchMoreActivity.launchSearchMoreActivity(context, query, type);
                }
            } else if (tagObject instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) tagObject;
                Object object = viewHolder.item;
                if (object != null) {
                    if (object instanceof Group) {
                        Group group = (Group) object;
                        MONORouter.startGroupActivity(context, group, "community_search");
                    } else if (object instanceof Campaign) {
                        CampaignContentActivity.launchCampaignContentActivity(context, (Campaign) object);
                    }
                }
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds a result row's views, bound by id in the constructor, plus the item last bound to it.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView desc;
        TextView member;
        ImageView joinGroup;
        View divider;
        View bottomDivider;
        /**
         * The Group or Campaign shown in the row, read by onClick.
         */
        Object item;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
