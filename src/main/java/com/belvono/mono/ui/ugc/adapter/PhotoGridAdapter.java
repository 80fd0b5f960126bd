/*
 * Shows a local photo picker grid whose first cell is a camera cell, followed by the entries of
 * mAlbumPhotos, so adapter position p maps to list index p - 1. Each bound item view, and each
 * photo's select button, is tagged with its adapter position and sends clicks to onClick. onClick
 * passes the position to the OnItemTouchListener: onImageSelect for the select button, onItemClick
 * for anything else, including the camera cell. The multi-select flag decides whether select
 * buttons appear. A chosen photo shows its PhotoAlbum.chosenPosition as a number, with -1 meaning
 * not chosen.
 */
package com.belvono.mono.ui.ugc.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.PhotoAlbum;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

/**
 * 图片Picker显示Adapter
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> implements View.OnClickListener {

    /**
     * Both callbacks receive adapter positions, where 0 is the camera cell and photo p is list
     * entry p - 1.
     */
    public interface OnItemTouchListener {
        void onImageSelect(int position);

        void onItemClick(int position);
    }

    private OnItemTouchListener mItemTouchListener;

    private List<PhotoAlbum> mAlbumPhotos;
    private boolean mIsMultiSelect;

    public PhotoGridAdapter(List<PhotoAlbum> albumPhotos, boolean isMultiSelect) {
        this.mAlbumPhotos = albumPhotos;
        this.mIsMultiSelect = isMultiSelect;
    }

    /**
     * 更新图片数据显示
     */
    public void updateData(List<PhotoAlbum> albumPhotos) {
        this.mAlbumPhotos = albumPhotos;
        notifyDataSetChanged();
    }

    /**
     * 获得指定位置的图片path
     */
    public String getItemImagePath(int position) {
        String imagePath = null;
        // getItemCount is size + 1. With 3 photos, positions 1 to 3 pass the check and read
        // indexes 0 to 2, and position 4 returns null.
        if (getItemCount() > position) {
            imagePath = mAlbumPhotos.get(position - 1).imagePath;
        }
        return imagePath;
    }

    public PhotoAlbum getItem(int position) {
        PhotoAlbum photoAlbum = null;
        // Same position-to-index mapping as getItemImagePath; returns null past the last photo.
        if (getItemCount() > position) {
            photoAlbum = mAlbumPhotos.get(position - 1);
        }
        return photoAlbum;
    }

    public List<PhotoAlbum> getData() {
        return mAlbumPhotos;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = View.inflate(parent.getContext(), R.layout.view_item_photo_picker, null);
        PhotoViewHolder holder = new PhotoViewHolder(rootView);
        // The camera cell is set up once at creation: a centred camera icon, with the overlay and
        // the select button hidden.
        if (viewType == 0) {
            holder.mAlbumPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.mAlbumPhoto.setImageResource(R.drawable.icon_capture_camera_camera);

            holder.chosenBackground.setVisibility(View.GONE);
            holder.mSelectButton.setVisibility(View.GONE);
        } else {
            // Select-button visibility is fixed when the holder is created, from the flag given to
            // the constructor.
            holder.mSelectButton.setVisibility(mIsMultiSelect ? View.VISIBLE : View.GONE);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // The tag holds the adapter position at bind time; onClick reads it back.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

        if (getItemViewType(position) == 0) {
            holder.mAlbumPhoto.setImageResource(R.drawable.icon_capture_camera_camera);
        } else {
            holder.mSelectButton.setTag(position);
            holder.mSelectButton.setOnClickListener(this);
            holder.mAlbumPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // load images
            PhotoAlbum photoAlbum = mAlbumPhotos.get(position - 1);
            String imagePath = photoAlbum.imagePath;
            if (!TextUtils.isEmpty(imagePath)) {
                int cellDimension = ViewUtil.dpToPx(55);
                ImageLoader.getInstance().displayImage("file://" + imagePath, holder.mAlbumPhoto, new ImageSize(cellDimension, cellDimension));
            }

            // A chosen photo shows its chosenPosition as text on the overlay; -1 hides the
            // overlay.
            if (photoAlbum.chosenPosition != -1) {
                holder.chosenBackground.setVisibility(View.VISIBLE);
                holder.chosenNumberTextView.setText(String.valueOf(photoAlbum.chosenPosition));
            } else {
                holder.chosenBackground.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the camera cell (type 0); every other position is a photo (type 1).
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the camera cell, so an empty list still gives one item.
        return mAlbumPhotos.size() + 1;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Object tag = view.getTag();
        // Clicks are ignored until a listener is set, and also when the view carries no Integer
        // tag.
        if (mItemTouchListener != null && tag != null && tag instanceof Integer) {
            int position = (Integer) tag;
            // Only the select button has the btn_select id, so clicks anywhere else on an item
            // count as item clicks.
            if (viewId == R.id.btn_select) {
                mItemTouchListener.onImageSelect(position);
            } else {
                mItemTouchListener.onItemClick(position);
            }
        }
    }

    public void setOnItemTouchListener(OnItemTouchListener listener) {
        mItemTouchListener = listener;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_photo)
        ImageView mAlbumPhoto;

        @BindView(R.id.btn_select)
        FrameLayout mSelectButton;

        @BindView(R.id.chosen_background)
        FrameLayout chosenBackground;

        @BindView(R.id.chosen_number_text)
        TextView chosenNumberTextView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
