/*
 * Shows a row of category names with one selected, drawn bold on the yellow select background
 * while the others use the default style. selectPosition starts at 0, and setSelectPosition
 * redraws only the old and the new row. updateDataList loads the names once and ignores later
 * calls while the list has content.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvono.mono.R;

import java.util.ArrayList;
import java.util.List;

public class MagazineTypeAdapter extends RecyclerView.Adapter<MagazineTypeAdapter.TypeViewHolder> {
    /**
     * Not range-checked; a value outside the list means no row is drawn as selected.
     */
    private int selectPosition = 0;
    private List<String> dataList = new ArrayList<>();

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_magazine_type_item, parent, false);
        return new TypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        holder.typeNameText.setText(dataList.get(position));
        if (position == selectPosition) {
            holder.typeNameText.setTypeface(Typeface.DEFAULT_BOLD);
            holder.typeNameText.setBackgroundResource(R.drawable.bg_tab_yellow_select);
        } else {
            holder.typeNameText.setTypeface(Typeface.DEFAULT);
            holder.typeNameText.setBackgroundResource(R.drawable.bg_tab_yellow_unselect);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * previous is kept before the field is overwritten so the old row can be redrawn. Example:
     * moving from 2 to 5 notifies rows 2 and 5, while setting 5 again notifies nothing.
     */
    public void setSelectPosition(int position) {
        boolean isChanged = (selectPosition != position);
        int previous = this.selectPosition;
        this.selectPosition = position;
        if (isChanged) {
            notifyItemChanged(previous);
            notifyItemChanged(position);
        }
    }

    public String getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return dataList.get(position);
        }
        return null;
    }

    public void updateDataList(List<String> typeList) {
        // Only the first non-empty list is accepted; because dataList is never cleared here, later
        // lists are always ignored.
        if (!dataList.isEmpty() || typeList == null || typeList.isEmpty()) {
            return;
        }
        int position = dataList.size();
        dataList.addAll(typeList);
        notifyItemRangeInserted(position, typeList.size());
    }

    static class TypeViewHolder extends RecyclerView.ViewHolder {
        public TextView typeNameText;

        public TypeViewHolder(View itemView) {
            super(itemView);
            typeNameText = (TextView) itemView.findViewById(R.id.text_type_name);
        }
    }

}
