/*
 * Shows favourite groups as RecyclerView rows, each with an avatar, a name, a badge icon and an
 * update-count label. The adapter holds the list passed to setData by reference, edits that same
 * list in addGroup and removeGroup, and refreshes every row after each change. Taps and long
 * presses go through the holder to MyGroupClickListener as onFavItemClick and onFavItemLongClick,
 * with the holder's position. The avatar is drawn as an animated GIF or as a static image,
 * depending on the URL and the traffic-saver state.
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
import com.belvono.mono.ui.tabMono.helper.MyGroupClickListener;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class FavGroupAdapter extends RecyclerView.Adapter<FavGroupAdapter.ItemViewHolder> {

    /**
     * Looks up the row's subviews once so binding does no lookups, and forwards clicks to the
     * listener it was created with.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private MyGroupClickListener mGroupClickListener;

        public ImageView groupAvatar;
        public GifImageView gifAvatar;
        public TextView groupName;
        public ImageView groupVip;
        public TextView groupUpdatedNum;

        public ItemViewHolder(View itemView, MyGroupClickListener listener) {
            super(itemView);
            // The listener is captured when the holder is created, so setGroupClickListener only
            // reaches holders created after it is called.
            mGroupClickListener = listener;
            groupAvatar = (ImageView) itemView.findViewById(R.id.group_avatar);
            gifAvatar = (GifImageView) itemView.findViewById(R.id.group_gif_avatar);
            groupName = (TextView) itemView.findViewById(R.id.group_type);
            groupVip = (ImageView) itemView.findViewById(R.id.group_vip);
            groupUpdatedNum = (TextView)itemView.findViewById(R.id.group_updated_num);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (null != mGroupClickListener) {
                // With no listener set, a click does nothing.
                mGroupClickListener.onFavItemClick(view, getPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (null != mGroupClickListener) {
                mGroupClickListener.onFavItemLongClick(view, getPosition());
            }
            // Returning true consumes the long press, so onClick does not also fire when the
            // finger lifts.
            return true;
        }
    }

    /**
     * Stays null until setData receives a list. addGroup and removeGroup dereference it, so
     * setData with a non-null list must come first.
     */
    private List<Group> mFavGroups;
    private Context mContext;
    private MyGroupClickListener mGroupClickListener;

    public FavGroupAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null argument is ignored, and the current list and display are kept.
     */
    public void setData(List<Group> groups) {
        if (null != groups) {
            mFavGroups = groups;
            notifyDataSetChanged();
        }
    }

    public void addGroup(Group group) {
        // Appends to the caller's list given to setData; notifyDataSetChanged then redraws all
        // rows.
        mFavGroups.add(group);
        notifyDataSetChanged();
    }

    public void removeGroup(Group group) {
        // Uses the list's remove(Object), so it matches by the group's equals and drops only the
        // first match. An absent group leaves the list unchanged, but the rows are still
        // refreshed.
        mFavGroups.remove(group);
        notifyDataSetChanged();
    }

    public void setGroupClickListener(MyGroupClickListener listener) {
        mGroupClickListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with the parent to get its layout params but not attached, because RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_item_my_group, viewGroup, false);
        return new ItemViewHolder(itemView, mGroupClickListener);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int i) {
        Group group = mFavGroups.get(i);
        // A null entry skips binding, so the recycled row keeps whatever it last displayed.
        if (null != group) {
            int update_num = group.updated_discuss_content_num;
            // The label is hidden at 0 and capped at 99: 150 shows "99", and 7 shows "7".
            if (update_num == 0){
                holder.groupUpdatedNum.setVisibility(View.GONE);
            }else if(update_num > 99){
                holder.groupUpdatedNum.setText("99");
                holder.groupUpdatedNum.setVisibility(View.VISIBLE);
            }else{
                holder.groupUpdatedNum.setText(String.valueOf(update_num));
                holder.groupUpdatedNum.setVisibility(View.VISIBLE);
            }

            // The VIP check runs first, so a group for which both checks hold shows the VIP icon.
            if (group.isMonoVipGroup()) {
                holder.groupVip.setVisibility(View.VISIBLE);
                holder.groupVip.setImageResource(R.drawable.icon_v_white);
            } else if (group.isMonoDiscussGroup()) {
                holder.groupVip.setVisibility(View.VISIBLE);
                holder.groupVip.setImageResource(R.drawable.icon_discuss_group_white);
            } else {
                holder.groupVip.setVisibility(View.GONE);
            }
            // With an empty logo URL, the static avatar is cleared and shown, and the GIF avatar hidden.
            if (!TextUtils.isEmpty(group.logo_url)) {


                // True only when the saver preference is on and the device is on a mobile network;
                // in that mode GIF logos go through the static image loader instead.
                boolean isTrafficSaverMode = (AppMiscPreference.sharedContext().getTrafficSaverInfo() && NetUtil.isMobile(mContext)) ? true : false;

                if (ViewUtil.isGif(group.logo_url) && !isTrafficSaverMode) {
                    // The GIF load is keyed by the group id as a string and requests a size of 105
                    // dp converted to pixels.
                    GifImageViewLoader.sharedLoader(mContext)
                            .loadAvatarGifImageToView(
                                    holder.gifAvatar,
                                    String.valueOf(group.id),
                                    group.logo_url,
                                    ViewUtil.dpToPx(105),
                                    0);

                    holder.gifAvatar.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the hidden avatar's space, so both avatars
                    // share one slot. Both visibilities are set on every bind because holders are
                    // recycled between rows.
                    holder.groupAvatar.setVisibility(View.INVISIBLE);

                } else {
                    ImageLoaderHelper.loadAvatarImage(group.logo_url, holder.groupAvatar);
                    holder.gifAvatar.setVisibility(View.INVISIBLE);
                    holder.groupAvatar.setVisibility(View.VISIBLE);
                }
            } else {
                holder.groupAvatar.setImageDrawable(null);
                holder.gifAvatar.setVisibility(View.INVISIBLE);
                holder.groupAvatar.setVisibility(View.VISIBLE);
            }
            // The name is set for every non-null group, whichever avatar path ran.
            holder.groupName.setText(group.name);
        }

    }

    @Override
    public int getItemCount() {
        return null == mFavGroups ? 0 : mFavGroups.size();
    }

}
