/*
 * Shows a grid of album pictures loaded from URLs, and lets the owner delete a picture with a long
 * press. The owner mode must be turned on with setIsUserSelf(true). In that mode onBindViewHolder
 * tags each item view with its AlbumData and makes the adapter its long-click listener.
 * onLongClick reads the tag back and opens a two-item dialog, and choosing the first item calls
 * the delete API. On success it posts an UpdateUserAlbumEvent with the picture's index; on failure
 * it shows a toast. The adapter never removes the picture from mImageList itself.
 */
package com.belvono.mono.ui.ugc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.AlbumData;
import com.belvono.mono.model.event.UpdateUserAlbumEvent;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NetWorkPhotoGridAdapter extends RecyclerView.Adapter<NetWorkPhotoGridAdapter.PhotoViewHolder> implements View.OnLongClickListener {

    private List<AlbumData> mImageList;
    /**
     * setIsUserSelf does not notify the adapter, so the flag only affects items bound after it is
     * set.
     */
    private boolean mIsUserSelf;

    public NetWorkPhotoGridAdapter(List<AlbumData> imageList) {
        this.mImageList = imageList;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.view_item_photo_picker, null);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        AlbumData albumData = mImageList.get(position);

        // Only in owner mode does an item get the AlbumData tag that onLongClick needs to find the
        // picture to delete.
        if (mIsUserSelf) {
            holder.itemView.setTag(albumData);
            holder.itemView.setOnLongClickListener(this);
        }

        // The shared item layout carries a selection overlay, which this grid never uses, so it is
        // always hidden.
        holder.chosenBackground.setVisibility(View.GONE);
        holder.mPrePicsImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!TextUtils.isEmpty(albumData.pic_url)) {
            // Width and height both use 55dp converted to pixels, giving a square cell.
            int cellDimension = ViewUtil.dpToPx(55);
            ImageLoaderHelper.displayCropImageBySize(albumData.pic_url, cellDimension, cellDimension, holder.mPrePicsImageView);
        }
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    public void setIsUserSelf(boolean isUserSelf) {
        this.mIsUserSelf = isUserSelf;
    }


    @Override
    public boolean onLongClick(View view) {
        Object tag = view.getTag();
        // Without an AlbumData tag the method returns false, so the long press is not consumed.
        if (tag != null && tag instanceof AlbumData) {
            AlbumData albumData = (AlbumData) tag;
            showAlertDialogWithDelete(view.getContext(), albumData);
            return true;
        }
        return false;
    }

    public void showAlertDialogWithDelete(Context context, AlbumData albumData) {
        String[] items = {"删除图片", "取消"};

        AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setCancelable(true)
                .setItems(items, (dialogInterface, pos) -> {
                    // Position 0 is the delete item; any other choice (the cancel item) only
                    // dismisses the dialog.
                    if (pos == 0) {
                        deleteUserAlbum(context, albumData);
                    } else {
                        dialogInterface.dismiss();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void deleteUserAlbum(Context context, AlbumData albumData) {
        // The request runs on an IO thread and the result is handled on the main thread, so the
        // toast and the event are posted from the UI thread.
        ApiClient.init().deleteUserAlbum(albumData.album_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (resultCode.isSuccess()) {
                        // The index is looked up when the response arrives; indexOf returns -1 if
                        // the picture is no longer in the list.
                        EventBus.getDefault().post(new UpdateUserAlbumEvent(mImageList.indexOf(albumData)));
                    } else {
                        ToastUtil.showMessage(context, "删除失败，请重试");
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    // Errors thrown by the request show the same message as a non-success result
                    // code.
                    ToastUtil.showMessage(context, "删除失败，请重试");
                }));
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_photo)
        ImageView mPrePicsImageView;

        @BindView(R.id.chosen_background)
        FrameLayout chosenBackground;

        /**
         * Assigned in the constructor to the same view that the superclass stores.
         */
        View itemView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

    }
}
