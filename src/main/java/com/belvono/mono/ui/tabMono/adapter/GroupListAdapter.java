/*
 * Fills a ListView with Group rows, each drawn by a RectangleGroupModView that opens the group's
 * screen when tapped. setData appends pages to the held list, and getView reuses recycled rows
 * through the holder stored in each row's tag.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.mono.model.Group;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.mod.RectangleGroupModView;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    /**
     * Used only to start the group screen on click; rows are built with the parent's context
     * instead.
     */
    protected Context mContext;

    protected List<Group> mGroups;

    public GroupListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Appends to the existing list, or adopts the given list on first use, then refreshes.
     */
    public void setData(List<Group> groups) {
        if (mGroups != null) {
            mGroups.addAll(groups);
        } else {
            mGroups = groups;
        }

        notifyDataSetChanged();
    }

    public void clear() {
        if (mGroups != null) {
            mGroups.clear();
        }
    }

    @Override
    public int getCount() {
        return mGroups != null ? mGroups.size() : 0;
    }

    @Override
    public Group getItem(int position) {
        return mGroups != null ? mGroups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final Group item = getItem(position);

        GroupViewHolder holder;
        // New rows store their holder in the tag, so recycled rows can get it back; every
        // convertView seen here was made by this method.
        if (convertView == null) {
            RectangleGroupModView groupModView = new RectangleGroupModView(context);
            holder = new GroupViewHolder(groupModView);
            convertView = groupModView;
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        if (item != null) {
            holder.groupModView.bindModData(item);
            // The click listener is reset on every bind because a recycled row may have shown
            // another group; the lambda captures the current item.
            convertView.setOnClickListener((v) -> {
                MONORouter.startGroupActivity(mContext, item, "other");
            });
        }

        return convertView;
    }

    /**
     * Holds the row's mod view so a recycled row can be rebound without another view lookup.
     */
    public static class GroupViewHolder {

        RectangleGroupModView groupModView;

        public GroupViewHolder(RectangleGroupModView modView) {
            groupModView = modView;
        }
    }

}
