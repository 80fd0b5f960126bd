/*
 * Shows a list of groups in a RecyclerView, one row per group with an avatar and a name, and
 * reacts to row taps. The host passes a list through setData, which keeps it and refreshes the
 * view; until then getItemCount reports zero rows, so onBindViewHolder is not reached without a
 * list. Each bind picks an animated or a static avatar view and wires a tap that either opens the
 * group's content screen or shows the group's status text in a toast.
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
import android.widget.Toast;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.group.GroupContentActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ReviewingGroupAdapter extends RecyclerView.Adapter<ReviewingGroupAdapter.ItemViewHolder> {
    /**
     * The list given to setData, kept as the same reference; null until setData receives a
     * non-null list.
     */
    private List<Group> mReviewingGroups;
    private Context mContext;

    /**
     * Holds the row's child views, looked up once when the row is inflated so later binds reuse
     * them. Two avatar views share one slot, one animated and one static, and each bind shows one
     * and hides the other.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView groupAvatar;
        public GifImageView gifAvatar;
        public ImageView groupVip;
        public TextView groupName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            groupAvatar = (ImageView) itemView.findViewById(R.id.group_avatar);
            gifAvatar = (GifImageView) itemView.findViewById(R.id.group_gif_avatar);
            groupName = (TextView) itemView.findViewById(R.id.group_type);
            groupVip = (ImageView) itemView.findViewById(R.id.group_vip);
        }
    }

    public ReviewingGroupAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null argument is ignored, leaving the current list and the shown rows unchanged.
     */
    public void setData(List<Group> groups) {
        if (groups != null) {
            mReviewingGroups = groups;
            notifyDataSetChanged();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_my_group, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final Group group = mReviewingGroups.get(position);

        if (group != null) {
            if (!TextUtils.isEmpty(group.logo_url)) {
                // Traffic saver applies only when the preference is on and the device is on a
                // mobile network; on other networks animated avatars still load.
                boolean isTrafficSaverMode = AppMiscPreference
                        .sharedContext()
                        .getTrafficSaverInfo() &&
                        NetUtil.isMobile(mContext);

                // Example: a gif URL with saver off loads into the animated view, while the same
                // URL with saver on falls through to the static loader below.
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
                // With no logo URL, nothing is loaded and both avatar views are hidden.
                holder.gifAvatar.setVisibility(View.INVISIBLE);
                holder.groupAvatar.setVisibility(View.INVISIBLE);
            }

            // The VIP badge is hidden for every row in this list.
            holder.groupVip.setVisibility(View.GONE);
            holder.groupName.setText(group.name);
            // A new listener replaces the one set when this row view was bound to an earlier
            // group.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open groups launch their content screen; otherwise the status text is shown
                    // briefly, and an empty status makes the tap do nothing.
                    if (group.isOpenGroup()) {
                        GroupContentActivity.launchGroupContentActivity(mContext, group);
                    } else if (!TextUtils.isEmpty(group.getGroupStatus())) {
                        Toast.makeText(mContext, group.getGroupStatus(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mReviewingGroups != null ? mReviewingGroups.size() : 0;
    }
}
