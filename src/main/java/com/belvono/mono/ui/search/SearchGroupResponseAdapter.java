/*
 * Shows searched groups as list rows with a logo, name, slogan, a badge for VIP or discussion
 * groups, a member count, and a join button for groups not yet joined. setData appends new groups
 * to one backing list and skips ids already held; clear empties it. Tapping a row opens the group
 * through MONORouter with the source tag "search_view". Tapping the join button calls
 * JoinGroupUtil.joinGroup, and on success the button is hidden and a push-settings dialog may
 * follow. Rows are reused through a ViewHolder stored in the row tag.
 */
package com.belvono.mono.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchGroupResponseAdapter extends BaseAdapter {

    /**
     * Null until the first setData, which keeps the given list itself; later calls append into
     * that list.
     */
    private List<Group> mGroupLists;
    Context mContext;

    public class ViewHolder {
        ImageView hotGroupImage;
        ImageView groupVipImage;
        TextView hotGroupName;
        TextView hotGroupDesc;
        TextView hotGroupMember;
        ImageView joinGroup;
    }

    public SearchGroupResponseAdapter(Context context) {

        mContext = context;
    }

    /**
     * Duplicates are judged by id, and only against groups already held; holding 1,2 and given 2,3
     * leaves 1,2,3. A first call with null leaves the adapter empty, so getCount returns 0.
     */
    public void setData(List<Group> groupList) {
        if (mGroupLists == null) {
            mGroupLists = groupList;
        } else {
            Map<Integer, Boolean> map = new HashMap<>();
            for (Group group : mGroupLists) {
                map.put(group.id, true);
            }
            List<Group> groups = new ArrayList<>();
            for (Group group : groupList) {

                if (!map.containsKey(group.id)) {
                    groups.add(group);
                }
            }

            mGroupLists.addAll(groups);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (mGroupLists == null) {
            return;
        }
        mGroupLists.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mGroupLists != null) {
            return mGroupLists.size();
        }
        return 0;
    }

    @Override
    public Group getItem(int position) {
        if (mGroupLists != null) {
            return mGroupLists.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is built on every call, but it is filled and kept only when a row is
        // inflated. For a recycled row it is replaced by the holder in the tag.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_search_group,
                    null);
            viewHolder.hotGroupImage = (ImageView) convertView.findViewById(R.id.hot_group_image);
            viewHolder.groupVipImage = (ImageView) convertView.findViewById(R.id.group_vip);
            viewHolder.hotGroupName = (TextView) convertView.findViewById(R.id.hot_group_name);
            viewHolder.hotGroupDesc = (TextView) convertView.findViewById(R.id.hot_group_desc);
            viewHolder.hotGroupMember = (TextView) convertView.findViewById(R.id.hot_group_member);
            viewHolder.joinGroup = (ImageView) convertView.findViewById(R.id.join_group);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Group group = mGroupLists.get(position);
        // Every field is written on each bind, so a recycled row drops the previous group's
        // content.
        if (group.name != null) {
            viewHolder.hotGroupName.setText(group.name);
        } else {
            viewHolder.hotGroupName.setText("");
        }
        viewHolder.hotGroupDesc.setText(group.getGroupSloganDesc());
        // Logos are cropped to 60dp squares. With no logo url the default avatar resource is set
        // instead, which also replaces the image left in a recycled row.
        if (!TextUtils.isEmpty(group.logo_url)) {
            int size = ViewUtil.dpToPx(60);
            ImageLoaderHelper.displayCropImageBySize(group.logo_url, size, size,
                    viewHolder.hotGroupImage);
        } else {
            viewHolder.hotGroupImage.setImageResource(R.drawable.default_avator_2);
        }
        // v 认证
        if (group.isMonoVipGroup()) {
            viewHolder.groupVipImage.setImageResource(R.drawable.icon_v_white);
            viewHolder.groupVipImage.setVisibility(View.VISIBLE);
        } else if (group.isMonoDiscussGroup()) {
            viewHolder.groupVipImage.setImageResource(R.drawable.icon_discuss_group_white);
            viewHolder.groupVipImage.setVisibility(View.VISIBLE);
        } else {
            // A VIP group shows only the VIP badge, even when it is also a discussion group. A
            // group that is neither gets GONE, which frees the badge's space.
            viewHolder.groupVipImage.setVisibility(View.GONE);
        }

        boolean isJoined = group.isJoined();
        viewHolder.joinGroup.setVisibility(isJoined ? View.GONE : View.VISIBLE);
        // The button's tag holds the group, so the success callback can tell whether the row still
        // shows that group after recycling.
        viewHolder.joinGroup.setTag(group);
        viewHolder.joinGroup.setOnClickListener(v -> {
            JoinGroupUtil.joinGroup(mContext, group, new JoinGroupUtil.JoinGroupListener() {
                @Override
                public void onSuccess(int code) {
                    // This is a reference comparison. If the row was bound to another group while
                    // the request ran, the button is left alone.
                    if (v.getTag() == group) {
                        // INVISIBLE keeps the button's space. The next bind sets visibility again
                        // from isJoined.
                        v.setVisibility(View.INVISIBLE);
                    }
                    if (code == 1) {
                        // 是否开启推送
                        JoinGroupUtil.showOpenPushDialog(mContext, group);
                    }
                }

                // On failure the button stays as it is.
                @Override
                public void onFailure() {
                }
            });
        });
        // Locale.CHINA fixes the digit format; member_num 12 gives "12" followed by the count
        // suffix.
        String memberString = String.format(Locale.CHINA, "%d个成员", group.member_num);
        viewHolder.hotGroupMember.setText(memberString);

        // A row tap opens the group page. The join button is clickable with its own listener, so
        // taps on it are handled there instead.
        convertView.setOnClickListener(v -> {
            MONORouter.startGroupActivity(mContext, group, "search_view");
        });
        return convertView;
    }
}
