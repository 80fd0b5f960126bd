/*
 * Shows a list of image folders. Each row has a cover loaded from the folder's first image file,
 * the folder's name, its photo count, and a mark when it is the selected folder. setData replaces
 * the whole list. updateSelect rewrites the isSelect flag on every folder, so at most one stays
 * set, and the next bind reads that flag to show or hide the mark.
 */
package com.belvono.mono.ui.ugc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.ImageFolder;
import com.belvono.mono.model.PhotoAlbum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class AlbumPackageAdapter extends RecyclerView.Adapter<AlbumPackageAdapter.AlbumPackageViewHolder> {
    List<ImageFolder> mImageFolders;

    public void setData(List<ImageFolder> datas) {
        mImageFolders = datas;
        notifyDataSetChanged();
    }

    public ImageFolder getFolder(int position) {
        // A missing list or an index at or past the end gives null instead of throwing.
        if (mImageFolders != null && position < mImageFolders.size()) {
            return mImageFolders.get(position);
        }
        return null;
    }

    public void updateSelect(int select) {
        if (mImageFolders != null && select < mImageFolders.size()) {
            // The flag is written on the ImageFolder objects of the list handed to setData, so
            // holders of that list see the change. A negative select passes the check and clears
            // every flag.
            for (int i = 0; i < mImageFolders.size(); i++) {
                mImageFolders.get(i).isSelect = (i == select);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public AlbumPackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.view_album_package, null);
        return new AlbumPackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumPackageViewHolder holder, int position) {
        ImageFolder folder = mImageFolders.get(position);
        holder.folderName.setText(folder.name);
        ImageLoader.getInstance().displayImage("file://" + folder.firstImagePath, holder.packageImageCover);
        holder.selectFolder.setVisibility(folder.isSelect ? View.VISIBLE : View.GONE);
        List<PhotoAlbum> photoAlbums = folder.albumList;
        // An empty or missing photo list sets empty text, so a recycled row does not keep the
        // previous folder's count.
        if (photoAlbums != null && photoAlbums.size() > 0) {
            // The count is formatted with Locale.CHINA and followed by a fixed suffix.
            holder.folderSize.setText(String.format(Locale.CHINA, "%d张", photoAlbums.size()));
        } else {
            holder.folderSize.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return mImageFolders == null ? 0 : mImageFolders.size();
    }

    class AlbumPackageViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.package_image_cover)
        ImageView packageImageCover;
        @BindView(R.id.folder_name)
        TextView folderName;
        @BindView(R.id.folder_size)
        TextView folderSize;
        @BindView(R.id.select_flag)
        ImageView selectFolder;

        public AlbumPackageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
