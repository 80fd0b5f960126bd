/*
 * Shows groups in a RecyclerView whose rows can be moved and removed by touch, reporting each
 * change to the view. setData keeps the caller's list as the same reference, so moves and removals
 * made here reorder and shrink that list too. Binding draws an avatar and a name per row. A touch
 * helper calls onItemMove and onItemDismiss with adapter positions; each edits the list first and
 * then notifies the view, so its animation matches the data.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.tabMono.helper.ItemTouchHelperAdapter;
import com.belvono.mono.ui.tabMono.helper.ItemTouchHelperViewHolder;
import com.belvono.mono.ui.tabMono.helper.OnStartDragListener;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class SortGroupAdapter extends RecyclerView.Adapter<SortGroupAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {
    private List<Group> mGroups;
    private Context mContext;

    private final OnStartDragListener mDragStartListener;

    /**
     * Holds the row's child views, looked up once at inflation; the animated and static avatar
     * views share one slot, and each bind shows one of them.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public ImageView groupAvatar;
        public GifImageView gifAvatar;
        public ImageView groupVip;
        public TextView groupName;
        public TextView groupUpdateNum;

        public ItemViewHolder(View itemView) {
            super(itemView);
            gifAvatar = (GifImageView) itemView.findViewById(R.id.group_gif_avatar);
            groupAvatar = (ImageView) itemView.findViewById(R.id.group_avatar);
            groupName = (TextView) itemView.findViewById(R.id.group_type);
            groupVip = (ImageView) itemView.findViewById(R.id.group_vip);
            groupUpdateNum = (TextView) itemView.findViewById(R.id.group_updated_num);
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    public SortGroupAdapter(Context context, OnStartDragListener dragStartListener) {
        mContext = context;
        mDragStartListener = dragStartListener;
    }

    /**
     * A null argument is ignored, leaving the current list and the shown rows unchanged.
     */
    public void setData(List<Group> groups) {
        if (groups != null) {
            mGroups = groups;
            notifyDataSetChanged();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context and not attached, since the RecyclerView adds the row
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_my_group, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Group group = mGroups.get(position);

        if (group != null) {
            // The update count and the VIP badge are hidden for every bound row in this list.
            holder.groupUpdateNum.setVisibility(View.GONE);
            holder.groupVip.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(group.logo_url)) {
                // Traffic saver applies only when the preference is on and the device is on a
                // mobile network; then even a gif URL goes to the static loader.
                boolean isTrafficSaverMode = AppMiscPreference
                        .sharedContext()
                        .getTrafficSaverInfo() &&
                        NetUtil.isMobile(mContext);

                if(ViewUtil.isGif(group.logo_url) && !isTrafficSaverMode) {
                    GifImageViewLoader
                            .sharedLoader(mContext)
                            .loadAvatarGifImageToView(holder.gifAvatar,
                                    String.valueOf(group.id),
                                    group.logo_url,
                                    ViewUtil.dpToPx(105),
                                    0);
                    holder.gifAvatar.setVisibility(View.VISIBLE);
                    holder.groupAvatar.setVisibility(View.INVISIBLE);
                } else {
                    ImageLoaderHelper.loadAvatarImage(group.logo_url, holder.groupAvatar);
                    holder.gifAvatar.setVisibility(View.INVISIBLE);
                    holder.groupAvatar.setVisibility(View.VISIBLE);
                }
            } else {
                // With no logo URL the static view is cleared and kept visible, so a recycled row
                // does not keep the previous group's image.
                holder.gifAvatar.setVisibility(View.INVISIBLE);
                holder.groupAvatar.setImageDrawable(null);
                holder.groupAvatar.setVisibility(View.VISIBLE);
            }

            holder.groupName.setText(group.name);
        }
    }

    @Override
    public int getItemCount() {
        return mGroups != null ? mGroups.size() : 0;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Removes, then reinserts: with [A, B, C] and a move from 0 to 2, A is taken out, leaving
        // [B, C], then inserted at index 2, giving [B, C, A]. toPosition must lie between 0 and
        // the list size after removal.
        Group targetGroup = mGroups.get(fromPosition);
        mGroups.remove(fromPosition);
        mGroups.add(toPosition, targetGroup);
        // Called after the list edit, so the view's positions match the list.
        notifyItemMoved(fromPosition, toPosition);
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        // Shrinks the list by one, and every later item shifts down one position;
        // notifyItemRemoved tells the view of that shift.
        mGroups.remove(position);
        notifyItemRemoved(position);
    }
}
