/*
 * Shows a list of ImageSubject images and marks one selected item with a border. setData replaces
 * the list and resets the selection to the first item. updateImageSelected moves the border and
 * returns the raw URL of the chosen image. unSelectAll removes the border by setting the selection
 * to -1, which matches no position.
 */
package com.belvono.mono.ui.ugc.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.util.ImageLoaderHelper;

import java.util.List;

public class NormalMeowImageListAdapter extends RecyclerView.Adapter<NormalMeowImageListAdapter.ViewHolder> {

    List<ImageSubject> mImageList;
    /**
     * Adapter position of the bordered item; -1 means none is selected.
     */
    int mSelectedPosition = 0;

    public NormalMeowImageListAdapter() {
    }

    public void setData(List<ImageSubject> imageList) {
        mSelectedPosition = 0;
        mImageList = imageList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = View.inflate(parent.getContext(), R.layout.view_normal_meow_image, null);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageSubject imageSubject = mImageList.get(position);
        // Null entries and entries with no raw URL show no image, so a recycled holder does not
        // keep an image from another item.
        if (imageSubject != null && !TextUtils.isEmpty(imageSubject.raw)) {
            ImageLoaderHelper.loadCropRoundRectangleImage(imageSubject.raw, holder.imageView);
        } else {
            holder.imageView.setImageDrawable(null);
        }

        if (position == mSelectedPosition) {
            holder.selectBorderImageView.setVisibility(View.VISIBLE);
        } else {
            holder.selectBorderImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Before setData is called the list is null, so the count is 0 and onBindViewHolder is
        // never reached with no list.
        return mImageList == null ? 0 : mImageList.size();
    }

    public String updateImageSelected(int position) {
        int oldPosition = mSelectedPosition;
        if (position != oldPosition) {
            mSelectedPosition = position;
            // Only the two affected rows are rebound. For example, moving from 2 to 5 refreshes
            // item 2 to hide its border and item 5 to show it.
            notifyItemChanged(oldPosition);
            notifyItemChanged(mSelectedPosition);
        }
        // The URL is returned even when the position was already selected.
        return mImageList.get(position).raw;
    }

    public void unSelectAll() {
        // The old position is refreshed before the field changes, so that row rebinds against -1
        // and hides its border.
        notifyItemChanged(mSelectedPosition);
        mSelectedPosition = -1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView selectBorderImageView;

        public ViewHolder(View view) {
            super(view);
            imageView = ButterKnife.findById(view, R.id.image_view);
            selectBorderImageView = ButterKnife.findById(view, R.id.select_border);
        }
    }
}
