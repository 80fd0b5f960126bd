/*
 * Shows a list of Group items, each in a RelatedGroupItemView, all under one view type. setData
 * stores the given list reference and refreshes only when it differs from the current one.
 */
package com.belvono.mono.ui.group.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.mono.model.Group;
import com.belvono.mono.ui.group.view.RelatedGroupItemView;
import com.belvono.mono.ui.tabMono.view.ViewType;

import java.util.List;

public class RelatedGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Group> groups;


    /**
     * groups must be non-null, since equals is called on it. List.equals compares element by
     * element, so an equal list skips the refresh. Passing back the same stored list after
     * changing it also compares equal, so no refresh runs.
     */
    public void setData(List<Group> groups) {
        if(!groups.equals(this.groups)) {
            this.groups = groups;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelatedGroupItemView relatedGroupItemView = new RelatedGroupItemView(parent.getContext());
        return new RecyclerView.ViewHolder(relatedGroupItemView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry leaves the view as its previous binding set it.
        Group currentGroup = groups.get(position);
        View view = holder.itemView;
        if (currentGroup != null && view != null && view instanceof RelatedGroupItemView) {
            RelatedGroupItemView relatedGroupItemView = (RelatedGroupItemView) view;
            relatedGroupItemView.configure(currentGroup);
        }
    }

    @Override
    public int getItemCount() {
        // Before the first setData the count is 0, so binding never reads the null list.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.RELATED_GROUP_VIEW;
    }
}
