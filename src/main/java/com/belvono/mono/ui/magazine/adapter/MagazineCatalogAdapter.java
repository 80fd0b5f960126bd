/*
 * Supplies a RecyclerView with catalog rows showing an item's index, a title that falls back to
 * its category, and the category, with one selected row drawn with a yellow title. Items only
 * accumulate: updateDataList appends and reports the inserted range, and updateSelectIndex moves
 * the highlight by refreshing just the old and new rows.
 */
package com.belvono.mono.ui.magazine.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.ui.magazine.model.MagazineCatalogItem;

import java.util.ArrayList;
import java.util.List;

public class MagazineCatalogAdapter extends RecyclerView.Adapter<MagazineCatalogAdapter.ViewHolder> {

    private List<MagazineCatalogItem> dataList = new ArrayList<>();
    /**
     * -1 means no row is highlighted; onBindViewHolder compares it with each bound position.
     */
    private int selectIndex = -1;

    @Override
    public MagazineCatalogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_mgz_catalog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MagazineCatalogAdapter.ViewHolder holder, int position) {

        // An out-of-range position returns early, leaving the recycled view with whatever it
        // showed before.
        if (position < 0 || position >= dataList.size()) {
            return;
        }

        MagazineCatalogItem item = dataList.get(position);
        holder.indexText.setText(String.valueOf(item.index));

        String title = item.title;
        // A null or empty title falls back to the category, so such a row shows the category in
        // both text views.
        if (TextUtils.isEmpty(title)) {
            title = item.category;
        }
        holder.nameText.setText(title);

        holder.categoryText.setText(item.category);

        // Both branches set a color because holders are recycled; without the else a reused
        // highlighted view would stay yellow.
        if (selectIndex == position) {
            int color = ContextCompat.getColor(holder.nameText.getContext(), R.color.explore_yellow);
            holder.nameText.setTextColor(color);
        } else {
            holder.nameText.setTextColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void updateDataList(List<MagazineCatalogItem> list) {
        if (list != null && !list.isEmpty()) {
            // Example: with 10 items and 5 new ones, positions 10 to 14 are reported inserted. A
            // null or empty list changes nothing.
            int start = this.dataList.size();
            this.dataList.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    public void updateSelectIndex(int index) {
        int lastIndex = selectIndex;
        selectIndex = index;
        // The previous row is redrawn white and the new one yellow; passing the current index just
        // refreshes that row twice.
        notifyItemChanged(lastIndex);
        notifyItemChanged(selectIndex);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView indexText;

        TextView nameText;

        TextView categoryText;

        View dividerView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
