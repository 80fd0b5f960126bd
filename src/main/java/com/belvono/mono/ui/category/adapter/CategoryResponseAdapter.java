/*
 * Turns a CategoryResponse into an expandable list of up to two sections. One section holds group
 * entries followed by a trailing "more" row. The other holds meow entries. setData clears both
 * lists and refills them. setMeowsResponse can also be called on its own to append meows whose ids
 * are not yet held. Each section index is resolved from which lists are non-empty, so index 0
 * means the groups section when groups exist and the meow section otherwise. The "more" row reads
 * the title and ids given through setCategoryInfo and setTagId, so those should be set before it
 * is drawn.
 */
package com.belvono.mono.ui.category.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.CategoryResponse;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.Mod;
import com.belvono.mono.ui.category.CategoryGroupActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.meow.CategoryCommonMeowView;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CategoryResponseAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<Entity> mMeows;
    private List<Entity> mGroups;
    private int groups_id;
    private HashMap<Integer, SoftReference<View>> mViewCache;
    private LayoutInflater inflater;
    private int category_id;
    private String title;
    /**
     * Holds -1 until setTagId is called. The value is handed to the group list screen when the
     * "more" row is clicked.
     */
    private int tag_id = -1;

    public CategoryResponseAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mMeows = new ArrayList<>();
        mGroups = new ArrayList<>();
        mViewCache = new HashMap<>();
    }

    public void setData(CategoryResponse response) {
        if (response == null) {
            return;
        }
        // Clearing first makes setData replace the content, whereas calling setMeowsResponse
        // directly appends to it.
        clear();
        setGroupsResponse(response.groups);
        setMeowsResponse(response.meows);
    }

    public void setCategoryInfo(int id, String title) {
        this.category_id = id;
        this.title = title;
    }

    public void setTagId(int tagId) {
        this.tag_id = tagId;
    }

    private void clear() {
        mMeows.clear();
        mGroups.clear();
    }

    private void setGroupsResponse(Mod modResponse) {
        if (modResponse == null) {
            return;
        }
        this.groups_id = modResponse.id;
        // The placeholder is added only when at least one real group exists. mGroups is therefore
        // either empty or holds N groups plus one placeholder, and never the placeholder alone.
        if (modResponse.entity_list != null && modResponse.entity_list.size() > 0) {
            mGroups.addAll(modResponse.entity_list);
            // trailing placeholder entry for the "more" button
            mGroups.add(new Entity());
        }
    }

    public void setMeowsResponse(List<Entity> response) {
        if (response != null && response.size() > 0) {
            // Incoming entries are checked only against ids already held, so an id repeated inside
            // one response is kept each time it appears.
            Map<String, Boolean> set = new HashMap<>();
            for(Entity entity : mMeows){
                set.put(entity.entityId(), true);
            }
            List<Entity> unDuplicateItems = new ArrayList<>();
            for(Entity entity : response){
                if(!set.containsKey(entity.entityId())){
                    unDuplicateItems.add(entity);
                }
            }
            mMeows.addAll(unDuplicateItems);
        }
    }

    @Override
    public int getGroupCount() {
        // Counts 0, 1 or 2 sections. For example, groups present with no meows gives 1, and that
        // single section at index 0 shows the groups.
        int num = 0;
        if (!mGroups.isEmpty()) {
            num++;
        }
        if (!mMeows.isEmpty()) {
            num++;
        }
        return num;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            // The child count for the groups section includes the placeholder. For example, 3 real
            // groups give 4 children, with the last one drawn as the "more" row.
            return mGroups.isEmpty() ? mMeows.size() : mGroups.size();
        } else {
            return mMeows.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition == 0) {
            // The header label follows the same rule as the child lists, so the label always
            // matches the section's content.
            return mGroups.isEmpty() ? "内容" : "MONO站";
        }
        return "内容";
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return mGroups.isEmpty() ? mMeows.get(childPosition) : mGroups.get(childPosition);
        } else {
            return mMeows.get(childPosition);
        }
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // convertView is ignored, and the header layout is inflated anew with no parent on every
        // call.
        convertView = inflater.inflate(R.layout.view_item_search_response_group_header, null);
        TextView contentMode = (TextView) convertView.findViewById(R.id.group_title);
        contentMode.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        String group = (String) getGroup(groupPosition);
        contentMode.setText(group);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (groupPosition == 0) {
            // Dispatches with the same index rule as getChildrenCount and getChild, so these three
            // methods must change together.
            return mGroups.isEmpty() ? getMeowItemView(childPosition) : getGroupItemView(childPosition);
        } else {
            return getMeowItemView(childPosition);
        }
    }

    private View getGroupItemView(final int position) {
        // The last index is the placeholder entry. For example, with size 4, indexes 0 to 2 are
        // real groups and index 3 becomes the "more" row. No Group is read for that index.
        if (position == mGroups.size() - 1) {
            return getMoreBtnView();
        }
        int layoutId = R.layout.view_item_hot_group;
        View itemView = View.inflate(mContext, layoutId, null);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.hot_group_image);
        ImageView vipImageView = (ImageView) itemView.findViewById(R.id.group_vip);
        TextView nameView = (TextView) itemView.findViewById(R.id.hot_group_name);
        TextView descView = (TextView) itemView.findViewById(R.id.hot_group_desc);
        TextView memberView = (TextView) itemView.findViewById(R.id.hot_group_member);

        // Real group entries carry their data in the group field. The placeholder is never read
        // here because of the check above.
        final Group group = mGroups.get(position).group;
        if (group.name != null) {
            nameView.setText(group.name);
        } else {
            nameView.setText("");
        }

        descView.setText(group.getGroupSloganDesc());
        if (!TextUtils.isEmpty(group.logo_url)) {
            int widthPx = ViewUtil.dpToPx(60);
            int heightPx = ViewUtil.dpToPx(60);
            ImageLoaderHelper.displayCropImageBySize(group.logo_url, widthPx, heightPx, imageView);
        } else {
            imageView.setImageResource(R.drawable.default_avator_2);
        }
        if (group.isMonoVipGroup()) {
            vipImageView.setImageResource(R.drawable.icon_v_white);
            vipImageView.setVisibility(View.VISIBLE);
        } else if (group.isMonoDiscussGroup()) {
            vipImageView.setImageResource(R.drawable.icon_discuss_group_white);
            vipImageView.setVisibility(View.VISIBLE);
        } else {
            vipImageView.setVisibility(View.GONE);
        }
        // The shown content count is the sum of discuss and topic counts. For example, 5 and 7
        // give 12, which is printed before the member count.
        int pieces = group.discuss_content_num + group.topic_content_num;
        memberView.setText(String.format(Locale.CHINA, "%d内容·%d个成员", pieces, group.member_num));

        itemView.setOnClickListener(v -> MONORouter.startGroupActivity(mContext, group, "category_view"));
        return itemView;
    }

    private View getMoreBtnView() {
        FrameLayout layout = new FrameLayout(mContext);
        layout.setBackgroundResource(R.color.package_line_bg_color);
        // On API 16 and below the row gets AbsListView.LayoutParams, the type list rows use. Newer
        // versions get plain ViewGroup.LayoutParams. Both give a full-width row 45dp tall.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(45)));
        } else {
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(45)));
        }

        TextView moreBtn = new TextView(mContext);
        moreBtn.setBackgroundResource(R.color.default_white_color);
        FrameLayout.LayoutParams moreBtnLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 10dp bottom margin leaves a strip of the frame's background color visible below the
        // white text area.
        moreBtnLayoutParams.setMargins(0, 0, 0, ViewUtil.dpToPx(10));
        moreBtn.setLayoutParams(moreBtnLayoutParams);
        layout.addView(moreBtn);
        moreBtn.setGravity(Gravity.CENTER);
        moreBtn.setIncludeFontPadding(false);
        moreBtn.setTextColor(Color.parseColor("#16a5af"));
        moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        StringBuilder builder = new StringBuilder();
        builder.append("查看更多");
        // The title comes from setCategoryInfo and is placed between the two fixed text pieces.
        builder.append(title);
        builder.append("站");
        moreBtn.setText(builder.toString());

        // The click is set on the outer frame, so the margin strip responds as well. The category
        // id, title and tag id are read when the click happens, not when the row is built.
        layout.setOnClickListener(v -> CategoryGroupActivity.launchCategoryGroupActivity(mContext, category_id, title, tag_id));
        return layout;
    }

    private View getMeowItemView(final int position) {
        // Children of the meow section index mMeows directly, whichever section position they
        // occupy.
        Meow meow = mMeows.get(position).meow;
        if(meow != null){
            BaseMeowView meowView = new CategoryCommonMeowView(mContext);
            meowView.inflateMeowView(0);
            meowView.bindMeowData(meow, 0);
            return meowView;
        }
        // A meow-less entry still needs a non-null child view, so an empty BaseMeowView is
        // returned.
        return new BaseMeowView(mContext) {
            @Override
            public void bindMeowData(Meow meow, int position) {
            }

            @Override
            public void inflateMeowView(int position) {
            }
        };
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list to deliver item clicks on them.
        return true;
    }
}
