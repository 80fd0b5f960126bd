/*
 * Feeds an expandable list with search results split into up to two sections: a groups section and
 * a content section that lists image-bearing collections followed by meows. setData replaces
 * everything from one SearchResponse. The meow and group lists each get an empty trailing entry
 * that the child-view code renders as a "search more" button. getGroupCount, getChildrenCount,
 * getChild and getChildView all map positions the same way: groups come first when present, and
 * within content, collections come before meows. Each view is built fresh, and group headers are
 * blank views.
 */
package com.belvono.mono.ui.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.SearchResponse;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.meow.CategoryCommonMeowView;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchResponseAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, load images and start activities from click handlers.
     */
    Context mContext;

    private List<Meow> mMeows = new ArrayList<>();
    private List<Group> mGroups = new ArrayList<>();
    private List<Collection> mCollections = new ArrayList<>();

    /**
     * Read at click time by the "search more" buttons, so it always carries the most recently set
     * query.
     */
    private String queryWord;

    /**
     * Selects the label text and the fromPage value of a "search more" button.
     */
    private static final int SEARCH_MORE_MEOW = 1;
    private static final int SEARCH_MORE_GROUP = 2;

    public SearchResponseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Only empties state; nothing here tells the list view to refresh.
     */
    public void clear() {
        queryWord = "";
        mMeows.clear();
        mGroups.clear();
        mCollections.clear();
    }

    public void setData(SearchResponse data) {
        // A null response leaves the previous results in place.
        if (data == null) {
            return;
        }

        // Clearing first matters because each setter below returns early on empty input without
        // clearing, so absent categories would otherwise keep stale items.
        clear();

        queryWord = data.q;

        setMeowData(data.meows);
        setGroupData(data.groups);
        setCollectionData(data.collections);

    }

    /**
     * Appends an empty Meow as the "search more" sentinel: with 3 results the list holds 4 and
     * index 3 becomes the button. Empty input adds no sentinel, so no button appears.
     */
    private void setMeowData(List<Meow> meows) {
        if (meows == null || meows.size() <= 0) {
            return;
        }

        mMeows.clear();
        mMeows.addAll(meows);
        mMeows.add(new Meow());
    }

    private void setGroupData(List<Group> groups) {
        if (groups == null || groups.size() <= 0) {
            return;
        }

        mGroups.clear();
        mGroups.addAll(groups);
        mGroups.add(new Group());
    }

    /**
     * Unlike meows and groups, no sentinel is appended, so collections never get a "search more"
     * button.
     */
    private void setCollectionData(List<Collection> collections) {
        if (collections == null || collections.size() <= 0) {
            return;
        }

        // 过滤有图片的数据
        List<Collection> collectionsWithImg = new ArrayList<>();
        for (Collection collection : collections) {
            if (collection.thumb != null && !TextUtils.isEmpty(collection.thumb.raw)) {
                collectionsWithImg.add(collection);
            }
        }

        if (collectionsWithImg.size() <= 0) {
            return;
        }

        mCollections.clear();
        mCollections.addAll(collectionsWithImg);
    }

    @Override
    public int getGroupCount() {
        // Example: meows present, groups empty gives 1 section; both present gives 2.
        int count = 0;
        if (!mMeows.isEmpty() || !mCollections.isEmpty()) {
            count++;
        }
        if (!mGroups.isEmpty()) {
            count++;
        }

        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Section 0 is the groups section whenever groups exist, otherwise content. Example: 2
        // collections and 3 meows plus sentinel gives 6 content children.
        if (groupPosition == 0) {
            if (mGroups.isEmpty()) {
                return mMeows.size() + mCollections.size();
            } else {
                return mGroups.size();
            }
        } else {
            return mMeows.size() + mCollections.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition == 0) {
            if (mGroups.isEmpty()) {
                return "内容";
            } else {
                return "主题站/小组";
            }
        } else {
            return "内容";
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Collections fill the first indices and meows follow, offset by the collection count:
        // with 2 collections, child 2 is meow 0 and child 5 is meow 3, the sentinel.
        if (groupPosition == 0) {
            if (mGroups.isEmpty()) {
                if (childPosition < mCollections.size()) {
                    return mCollections.get(childPosition);
                } else {
                    return mMeows.get(childPosition - mCollections.size());
                }
            } else {
                return mGroups.get(childPosition);
            }
        } else {
            if (childPosition < mCollections.size()) {
                return mCollections.get(childPosition);
            } else {
                return mMeows.get(childPosition - mCollections.size());
            }
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, unique only within one section.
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
        // A new empty View for every header, so the titles returned by getGroup are never drawn by
        // this adapter.
        return new View(mContext);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (groupPosition == 0) {
            if (mGroups.isEmpty()) {
                if (childPosition < mCollections.size()) {
                    return getCollectionItemView(childPosition);
                } else {
                    return getMeowItemView(childPosition - mCollections.size());
                }
            } else {
                return getGroupItemView(childPosition);
            }
        } else {
            if (childPosition < mCollections.size()) {
                return getCollectionItemView(childPosition);
            } else {
                return getMeowItemView(childPosition - mCollections.size());
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View getMeowItemView(int position) {
        // The last index is the sentinel added in setMeowData.
        if (position == mMeows.size() - 1) {
            return getSearchMoreBtnView(SEARCH_MORE_MEOW);
        }

        BaseMeowView baseMeowView = new CategoryCommonMeowView(mContext);
        baseMeowView.inflateMeowView(0);
        baseMeowView.bindMeowData(mMeows.get(position), 0);

        // The first meow gets the same 14dp top gap as a first collection, but only when no
        // collection sits above it.
        if (mCollections.isEmpty() && position == 0) {
            baseMeowView.setPadding(0, ViewUtil.dpToPx(14), 0, 0);
        }
        return baseMeowView;
    }

    private View getGroupItemView(int position) {
        // 对应最后一条 ‘搜索更多站’ 按钮
        if (position == mGroups.size() - 1) {
            return getSearchMoreBtnView(SEARCH_MORE_GROUP);
        }

        View view = View.inflate(mContext, R.layout.view_item_search_group, null);
        ImageView groupImg = (ImageView) view.findViewById(R.id.hot_group_image);
        final ImageView iconVIP = (ImageView) view.findViewById(R.id.group_vip);
        TextView groupName = (TextView) view.findViewById(R.id.hot_group_name);
        TextView groupDesc = (TextView) view.findViewById(R.id.hot_group_desc);
        TextView groupMember = (TextView) view.findViewById(R.id.hot_group_member);
        final ImageView joinGroupButton = (ImageView) view.findViewById(R.id.join_group);

        final Group group = mGroups.get(position);

        if (group.name != null) {
            groupName.setText(group.name);
        } else {
            groupName.setText("");
        }
        String groupSloganDesc = group.getGroupSloganDesc();
        groupDesc.setText(groupSloganDesc);

        // Logo is cropped to a 60dp square; without a URL the default avatar is shown.
        if (!TextUtils.isEmpty(group.logo_url)) {
            int dpToPx = ViewUtil.dpToPx(60);
            ImageLoaderHelper.displayCropImageBySize(group.logo_url, dpToPx, dpToPx, groupImg);
        } else {
            groupImg.setImageResource(R.drawable.default_avator_2);
        }

        // A VIP group shows the VIP badge even if it is also a discussion group.
        if (group.isMonoVipGroup()) {
            iconVIP.setImageResource(R.drawable.icon_v_white);
            iconVIP.setVisibility(View.VISIBLE);
        } else if (group.isMonoDiscussGroup()) {
            iconVIP.setImageResource(R.drawable.icon_discuss_group_white);
            iconVIP.setVisibility(View.VISIBLE);
        } else {
            iconVIP.setVisibility(View.GONE);
        }

        // On success the tapped button is hidden, and rc 1 additionally offers the push dialog. On
        // failure the button stays visible so the user can retry.
        joinGroupButton.setOnClickListener(v -> JoinGroupUtil.joinGroup(mContext, group, new JoinGroupUtil.JoinGroupListener() {
            @Override
            public void onSuccess(int rc) {
                v.setVisibility(View.INVISIBLE);
                if (rc == 1) {
                    JoinGroupUtil.showOpenPushDialog(mContext, group);
                }
            }

            @Override
            public void onFailure() {

            }
        }));

        // Visibility is set from the model on every build, so a rebuilt row shows the button again
        // until isJoined reports true.
        joinGroupButton.setVisibility(group.isJoined() ? View.GONE : View.VISIBLE);

        // Locale.CHINA fixes the digit format of the member count.
        String description = String.format(Locale.CHINA, "%d个成员", group.member_num);
        groupMember.setText(description);

        // Tapping anywhere else on the row opens the group page, tagged with the source
        // "search_view".
        view.setOnClickListener(v -> {
            MONORouter.startGroupActivity(mContext, group, "search_view");
        });

        return view;
    }

    private View getCollectionItemView(final int position) {
        View view = View.inflate(mContext, R.layout.view_item_search_collection, null);
        ImageView collectionImageView = (ImageView) view.findViewById(R.id.collection_image_view);
        TextView collectionTitle = (TextView) view.findViewById(R.id.collection_title);

        // The null check guards only against null list entries; the returned view keeps its layout
        // defaults.
        Collection collection = mCollections.get(position);
        if (collection == null) {
            return view;
        }

        if (!TextUtils.isEmpty(collection.title)) {
            collectionTitle.setText(collection.title);
        }

        // The image is 125dp high and spans the screen width minus 28dp, with corner radius 5.
        int height = ViewUtil.dpToPx(125);
        int width = Resources.getSystem().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(28);

        ImageSubject collectionThumb = collection.thumb;
        // The banner fallbacks only apply to collections without a thumb raw URL, which
        // setCollectionData already filters out.
        if (collectionThumb != null && !TextUtils.isEmpty(collectionThumb.raw)) {
            ImageLoaderHelper.loadRoundRectangleImage(collectionThumb.raw, collectionImageView, width, height, 5);
        } else {
            if (collection.banner_img_url_thumb != null && !TextUtils.isEmpty(collection.banner_img_url_thumb.raw)) {
                ImageLoaderHelper.loadRoundRectangleImage(collection.banner_img_url_thumb.raw, collectionImageView, width, height, 5);
            } else if (!TextUtils.isEmpty(collection.banner_img_url)) {
                ImageLoaderHelper.loadRoundRectangleImage(collection.banner_img_url, collectionImageView, width, height, 5);
            }
        }

        view.setOnClickListener(v -> {
            // -1 is passed through unchanged as the second launch argument.
            CollectionContentActivity.launchCollectionContentActivity(mContext, collection.id, -1);
        });

        // Only the first collection gets the 14dp gap at the top of the content section.
        if (position == 0) {
            view.setPadding(0, ViewUtil.dpToPx(14), 0, 0);
        }

        return view;
    }

    /**
     * Builds a 45dp-high frame whose background shows as a 10dp strip under the white label,
     * because the label's bottom margin leaves that part uncovered.
     */
    private View getSearchMoreBtnView(final int type) {
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setBackgroundResource(R.color.package_line_bg_color);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(45)));

        TextView textView = new TextView(mContext);
        textView.setBackgroundResource(R.color.default_white_color);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, ViewUtil.dpToPx(10));
        textView.setLayoutParams(params);
        frameLayout.addView(textView);

        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        textView.setTextColor(Color.parseColor("#16a5af"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Any type other than SEARCH_MORE_MEOW is treated as a group search.
        textView.setText(type == SEARCH_MORE_MEOW ? "搜索更多内容" : "搜索更多站");

        String fromPage = type == SEARCH_MORE_MEOW ? "meow" : "group";
        // The click is set on the frame, and the TextView has no click listener of its own, so
        // taps anywhere in the 45dp area reach it.
        frameLayout.setOnClickListener(v -> SearchMoreActivity.launchSearchMoreActivity(mContext, queryWord, fromPage));

        return frameLayout;
    }
}
