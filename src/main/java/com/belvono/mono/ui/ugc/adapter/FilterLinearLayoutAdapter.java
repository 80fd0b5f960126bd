/*
 * Lists photo filters as text labels and highlights the one at the selected index. That index
 * starts at 0, so the first filter is highlighted before any choice is made. updateFilterSelect
 * moves the index and asks the list to rebind only the old and new rows. Each bind picks the
 * selected or unselected style by comparing the row's position with the index.
 */
package com.belvono.mono.ui.ugc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.PhotoFilter;

import java.util.List;

public class FilterLinearLayoutAdapter extends RecyclerView.Adapter<FilterLinearLayoutAdapter.PhotoViewHolder> {
    private Context mContext;
    private List<PhotoFilter> mPhotoFilters;
    private int mSelectedFilterPosition = 0;

    public FilterLinearLayoutAdapter(Context context, List<PhotoFilter> photoFilters) {
        mContext = context;
        mPhotoFilters = photoFilters;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View photoView = View.inflate(parent.getContext(), R.layout.view_item_image_filter_effect, null);
        return new PhotoViewHolder(photoView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        PhotoFilter photoFilter = mPhotoFilters.get(position);
        // A null filter leaves the recycled row's previous text and style as they were.
        if (photoFilter != null) {
            // A null or empty name clears whatever text the view already had.
            if (!TextUtils.isEmpty(photoFilter.name)) {
                holder.mFilterNameTextView.setText(photoFilter.name);
            } else {
                holder.mFilterNameTextView.setText("");
            }
            // Both branches set the background and the text color, so a recycled view never keeps
            // the other state's look.
            if (position == mSelectedFilterPosition) {
                selectedFilter(holder.mFilterNameTextView);
            } else {
                unSelectedFilter(holder.mFilterNameTextView);
            }
        }
    }

    /**
     * Returns false and notifies nothing when the position is already selected. Example: with 0
     * selected, a call with 3 rebinds rows 0 and 3 and returns true.
     */
    public boolean updateFilterSelect(int currentPosition) {
        if (currentPosition != mSelectedFilterPosition) {
            // The old index is saved before it is overwritten, so its row can be rebound with the
            // unselected style.
            int lastSelectedPosition = mSelectedFilterPosition;
            mSelectedFilterPosition = currentPosition;
            notifyItemChanged(lastSelectedPosition);
            notifyItemChanged(mSelectedFilterPosition);
            return true;
        }
        return false;
    }

    private void selectedFilter(TextView textView) {
        textView.setBackgroundResource(R.drawable.bg_image_filter_selected);
        textView.setTextColor(Color.WHITE);
    }

    private void unSelectedFilter(TextView textView) {
        textView.setBackgroundResource(R.drawable.bg_image_filter_unselected);
        // This color lookup is the only use of the stored context.
        textView.setTextColor(mContext.getResources().getColor(R.color.default_alpha_white_color_50));
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.filter_name_text)
        TextView mFilterNameTextView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list from the constructor directly, so that list must not be null.
        return mPhotoFilters.size();
    }
}
