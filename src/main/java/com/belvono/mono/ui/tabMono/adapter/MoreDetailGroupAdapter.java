/*
 * Shows a list of groups, each drawn by a RectangleGroupModView that is built in code rather than
 * inflated. setData keeps the first list and appends later pages, then redraws every row. Entities
 * with no group still take a row, but that row is made invisible.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.mod.RectangleGroupModView;

import java.util.List;

public class MoreDetailGroupAdapter extends RecyclerView.Adapter<MoreDetailGroupAdapter.DetailGroupViewHolder> {
    List<Entity> mEntityList;

    /**
     * The first call stores the caller's list and later calls append to it. Every call redraws the
     * whole list.
     */
    public void setData(List<Entity> entityList) {
        if (this.mEntityList == null) {
            this.mEntityList = entityList;
        } else {
            this.mEntityList.addAll(entityList);
        }

        notifyDataSetChanged();
    }

    @Override
    public DetailGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RectangleGroupModView modView = new RectangleGroupModView(parent.getContext());
        return new DetailGroupViewHolder(modView);
    }

    @Override
    public void onBindViewHolder(DetailGroupViewHolder holder, int position) {
        if (mEntityList == null) {
            return;
        }

        View view = holder.itemView;
        // This guard matches every holder, because onCreateViewHolder only ever creates
        // RectangleGroupModView rows.
        if (view instanceof RectangleGroupModView) {
            Entity entity = mEntityList.get(position);
            if (entity == null) {
                return;
            }

            // Entities without a group hide the recycled view so its previous data is not shown.
            if (entity.group != null) {
                view.setVisibility(View.VISIBLE);
                ((RectangleGroupModView) view).bindModData(entity.group);
            } else {
                // INVISIBLE rather than GONE keeps the row's height, so the list layout does not
                // shift.
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mEntityList == null ? 0 : mEntityList.size();
    }

    public class DetailGroupViewHolder extends RecyclerView.ViewHolder  {

        public DetailGroupViewHolder(View view) {
            super(view);
        }
    }
}
