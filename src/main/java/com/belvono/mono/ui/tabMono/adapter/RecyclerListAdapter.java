/*
 * Abstract base for RecyclerView adapters that also return items by position through getItem;
 * subclasses supply the count, the items, view creation and binding.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ViewHolder> {

    @Override
    public abstract int getItemCount();

    public abstract Object getItem(int position);

    @Override
    public abstract RecyclerListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(RecyclerListAdapter.ViewHolder holder, int position);

    /**
     * An inner class, so each instance belongs to an adapter instance; subclasses create it
     * directly around an item view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
