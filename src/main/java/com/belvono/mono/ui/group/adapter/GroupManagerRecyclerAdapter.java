/*
 * Shows a list of admin users as fixed-size avatar images. setGroupManagerData appends users to an
 * internal list, which sets the item count. Each row is a plain ImageView built in code. Binding
 * loads the user's avatar and makes a tap open that user's line screen.
 */
package com.belvono.mono.ui.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvono.mono.model.User;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupManagerRecyclerAdapter
        extends RecyclerView.Adapter<GroupManagerRecyclerAdapter.ViewHolder> {
    private Context mContext;
    private List<User> mAdmins;

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always passes an ImageView as the item
            // view.
            avatarImageView = (ImageView) itemView;
        }
    }

    public GroupManagerRecyclerAdapter(Context context){
        this.mContext = context;
        this.mAdmins = new ArrayList<>();
    }

    /**
     * Appends rather than replaces, so passing the same admins twice shows each of them twice.
     * admins must not be null. It does not notify the adapter, so once the list is on screen the
     * caller must trigger a refresh.
     */
    public void setGroupManagerData(List<User> admins){
        mAdmins.addAll(admins);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // The width is reused as the height, giving a 36dp square avatar with a 13dp gap on its
        // right.
        int width = ViewUtil.dpToPx(36);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, width);
        params.setMargins(0, 0, ViewUtil.dpToPx(13), 0);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holders are recycled, so the image and the listener are reset first. Without the reset,
        // a user with no avatar would keep showing, and opening, the previous user in that holder.
        final User admin = mAdmins.get(position);
        // A null user or empty avatar URL leaves the view cleared, with no image or click listener.
        holder.avatarImageView.setImageDrawable(null);
        holder.avatarImageView.setOnClickListener(null);
        if(admin != null){
            if(!TextUtils.isEmpty(admin.avatar_url)){
                ImageLoaderHelper.loadAvatarImage(admin.avatar_url, holder.avatarImageView);
                holder.avatarImageView.setOnClickListener(v -> {
                    // The launch uses the context given to the constructor, not the parent view's
                    // context.
                    UserLineActivity.launchUserLine(mContext, admin);
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mAdmins.size();
    }
}
