/*
 * Binds a list of groups to RecyclerView rows with the same layout and display rules as
 * FavGroupAdapter: avatar, name, badge icon and a capped update count. Row taps and long presses
 * reach MyGroupClickListener as onOtherItemClick and onOtherItemLongClick, with the holder's
 * position. The list starts empty rather than null, so adds and removes work before any setData
 * call. After setData, the adapter keeps and edits the caller's own list.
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

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class OtherGroupAdapter extends RecyclerView.Adapter<OtherGroupAdapter.ItemViewHolder> {

    /**
     * Finds the row's subviews once and relays clicks to the listener handed to it at creation.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private MyGroupClickListener mGroupClickListener;
        public GifImageView gifAvatar;
        public ImageView groupAvatar;
        public TextView groupName;
        public ImageView groupVip;
        public TextView groupUpdatedNum;

        public ItemViewHolder(View itemView, MyGroupClickListener listener) {
            super(itemView);
            // Because the listener is copied here, a listener set on the adapter later is not seen
            // by holders that already exist.
            mGroupClickListener = listener;
            gifAvatar = (GifImageView) itemView.findViewById(R.id.group_gif_avatar);
            groupAvatar = (ImageView) itemView.findViewById(R.id.group_avatar);
            groupName = (TextView) itemView.findViewById(R.id.group_type);
            groupVip = (ImageView) itemView.findViewById(R.id.group_vip);
            groupUpdatedNum = (TextView)itemView.findViewById(R.id.group_updated_num);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (null != mGroupClickListener) {
                // Nothing happens on click when no listener was set.
                mGroupClickListener.onOtherItemClick(view, getPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (null != mGroupClickListener) {
                mGroupClickListener.onOtherItemLongClick(view, getPosition());
            }
            // Returning true consumes the long press, so no click follows on release.
            return true;
        }
    }

    /**
     * Starts empty, so getItemCount returns 0 and addGroup works before setData; setData swaps in
     * the caller's list.
     */
    private List<Group> mOtherGroups = new ArrayList<>();
    private Context mContext;
    private MyGroupClickListener mGroupClickListener;

    public OtherGroupAdapter(Context context) {
        mContext = context;
    }

    /**
     * Null input is skipped, leaving the current list and rows as they were.
     */
    public void setData(List<Group> groups) {
        if (null != groups) {
            mOtherGroups = groups;
            notifyDataSetChanged();
        }
    }

    public void addGroup(Group group) {
        // Appends to whichever list is current and redraws every row, not just the new one.
        mOtherGroups.add(group);
        notifyDataSetChanged();
    }

    public void removeGroup(Group group) {
        // Removes the first element equal to the group. If none matches, the list is unchanged,
        // but the rows are still refreshed.
        mOtherGroups.remove(group);
        notifyDataSetChanged();
    }

    public void setGroupClickListener(MyGroupClickListener listener) {
        mGroupClickListener = listener;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the row the parent's layout params.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_item_my_group, parent, false);
        return new ItemViewHolder(itemView, mGroupClickListener);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Group group = mOtherGroups.get(position);
        // A null group skips binding, so a recycled row keeps its previous content.
        if (null != group) {
            int update_num = group.updated_discuss_content_num;
            // Zero hides the label, and values above 99 display as "99": 250 shows "99", and 12
            // shows "12".
            if(update_num == 0){
                holder.groupUpdatedNum.setVisibility(View.GONE);
            }else if(update_num > 99){
                holder.groupUpdatedNum.setText("99");
                holder.groupUpdatedNum.setVisibility(View.VISIBLE);
            }else{
                holder.groupUpdatedNum.setText(String.valueOf(update_num));
                holder.groupUpdatedNum.setVisibility(View.VISIBLE);
            }

            // VIP is checked before discuss, so VIP wins; a group that is neither hides the badge
            // icon.
            if (group.isMonoVipGroup()) {
                holder.groupVip.setVisibility(View.VISIBLE);
                holder.groupVip.setImageResource(R.drawable.icon_v_white);
            } else if (group.isMonoDiscussGroup()) {
                holder.groupVip.setVisibility(View.VISIBLE);
                holder.groupVip.setImageResource(R.drawable.icon_discuss_group_white);
            } else {
                holder.groupVip.setVisibility(View.GONE);
            }


            // When the logo URL is empty, the GIF avatar is hidden and the static avatar is cleared.
            if (!TextUtils.isEmpty(group.logo_url)) {

                // Set only when the saver preference is on and the connection is mobile; then GIF
                // logos are shown through the static image loader.
                boolean isTrafficSaverMode = (AppMiscPreference.sharedContext().getTrafficSaverInfo() && NetUtil.isMobile(mContext)) ? true : false;

                if (ViewUtil.isGif(group.logo_url) && !isTrafficSaverMode) {
                    // The GIF path keys the load by the group id string and asks for 105 dp
                    // converted to pixels.
                    GifImageViewLoader.sharedLoader(mContext)
                            .loadAvatarGifImageToView(
                                    holder.gifAvatar,
                                    String.valueOf(group.id),
                                    group.logo_url,
                                    ViewUtil.dpToPx(105),
                                    0);

                    holder.gifAvatar.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the static avatar's layout space while the GIF shows in the
                    // same slot.
                    holder.groupAvatar.setVisibility(View.INVISIBLE);

                } else {
                    ImageLoaderHelper.loadAvatarImage(group.logo_url, holder.groupAvatar);
                    // Both visibilities are reset because a recycled holder may have last shown a
                    // GIF.
                    holder.gifAvatar.setVisibility(View.INVISIBLE);
                    holder.groupAvatar.setVisibility(View.VISIBLE);
                }
            } else {
                holder.groupAvatar.setImageDrawable(null);
                holder.gifAvatar.setVisibility(View.INVISIBLE);
                holder.groupAvatar.setVisibility(View.VISIBLE);
            }
            holder.groupName.setText(group.name);
        }

    }

    @Override
    public int getItemCount() {
        return null == mOtherGroups ? 0 : mOtherGroups.size();
    }
}
