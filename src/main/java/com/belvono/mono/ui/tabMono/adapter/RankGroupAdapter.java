/*
 * Shows group cards in a ListView, optionally with rank badges. Each card has an avatar (animated
 * GIF when allowed), a badge icon, a join button, name, slogan, latest-post text and subscriber
 * count. getView recycles rows through a ClassifyHolder kept in the row's tag. One onClick handler
 * serves both the join button and the whole row, and it tells them apart by tag type: the button's
 * tag is a Group, the row's tag is a ClassifyHolder.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public class RankGroupAdapter extends BaseAdapter implements
        View.OnClickListener {
    /**
     * Null until setData. The first setData stores the caller's list and later calls append to it.
     */
    private List<Entity> mEntityList;
    //兴趣部落排行标志
    private boolean mIsRank;
    /**
     * The avatar is loaded at 60 dp square, for both GIF and static images.
     */
    private int mAvatarSize;

    public RankGroupAdapter() {
        super();
        mAvatarSize = ViewUtil.dpToPx(60);
    }

    /**
     * Appends each later page after the first list and redraws every row.
     */
    public void setData(List<Entity> data) {
        if (mEntityList == null) {
            mEntityList = data;
        } else {
            mEntityList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list but does not notify. The ListView keeps its old rows until the next notify,
     * for example from setData.
     */
    public void clear() {
        if (mEntityList != null) {
            mEntityList.clear();
        }
    }

    @Override
    public int getCount() {
        return mEntityList == null ? 0 : mEntityList.size();
    }

    @Override
    public Entity getItem(int i) {
        // An index at or past the end returns null instead of throwing, and getView then leaves
        // the row unbound.
        return mEntityList != null && mEntityList.size() > i ? mEntityList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View view;
        ClassifyHolder holder;
        // A fresh row stores its holder in its tag, and a recycled row reads the holder back from
        // that tag.
        if (convertView == null) {
            view = View.inflate(context, R.layout.view_item_classify, null);
            holder = new ClassifyHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ClassifyHolder) view.getTag();
        }
        Entity entity = getItem(position);
        if (entity != null && entity.group != null) {
            Group group = entity.group;

            ImageSubject logo_gif = group.logo_url_thumb;
            // The animated avatar is used only when the logo is a GIF and NetUtil.isMobile is
            // false. Otherwise a static rounded image loads from logo_url, or from the GIF's raw
            // URL when logo_url is empty.
            if (logo_gif != null && ImageUtils.isGif(logo_gif) && !NetUtil.isMobile(context)) {
                GifImageViewLoader.sharedLoader(context).loadRoundGifImageToView(
                        holder.groupAvatar, String.valueOf(group.id), logo_gif.raw,
                        mAvatarSize, 5.0F);
            } else {
                String imageUrl = group.logo_url;
                if (TextUtils.isEmpty(imageUrl)
                        && logo_gif != null && !TextUtils.isEmpty(logo_gif.raw)) {
                    imageUrl = logo_gif.raw;
                }
                ImageLoaderHelper.loadRoundRectangleImage(imageUrl, holder.groupAvatar,
                        mAvatarSize, mAvatarSize, 5);
            }

            // 加 v 图标
            int iconId = group.getGroupIconResource();
            // A resource id of 0 means the group has no badge. The icon is then made invisible,
            // which keeps its space.
            if (iconId != 0) {
                holder.iconV.setVisibility(View.VISIBLE);
                holder.iconV.setImageResource(iconId);
            } else {
                holder.iconV.setVisibility(View.INVISIBLE);
            }

            // A joined group hides the button. For an unjoined group the button's tag is set to
            // the Group, which is how onClick recognises a join tap.
            holder.joinGroupButton.setVisibility(group.isJoined() ? View.GONE : View.VISIBLE);
            if (!group.isJoined()) {
                holder.joinGroupButton.setTag(group);
                holder.joinGroupButton.setOnClickListener(this);
            }
            // 名称.
            holder.groupName.setText(group.name);
            holder.groupSlogan.setText(group.getGroupSloganDesc());
            // 最近更新
            Meow meow = group.last_topic_meow;
            // create_time is in seconds and is converted to milliseconds for DateUtil. A
            // create_time of 0 falls back to the slogan.
            if (meow != null && meow.create_time != 0) {
                String timeStr = DateUtil.formatTwoDistanceWithOutHour(
                        meow.create_time * 1000L, System.currentTimeMillis());
                String formatText = String.format(parent.getContext().getString(R.string.text_font_group_update_format), timeStr, meow.getMeowText());
                holder.groupDesc.setText(Html.fromHtml(formatText));
            } else {
                holder.groupDesc.setText(group.getGroupSloganDesc());
            }
            // 订阅人数.
            int subscribeCount = group.member_num;
            String subscribeDesc;
            // Counts above 10000 are shown in units of 万 with one decimal place. For 123456,
            // integer division gives 123, then 12.3, so the text is "12.3万". A count of exactly
            // 10000 stays "10000".
            if (subscribeCount > 10000) {
                double div = subscribeCount / 1000;
                div = div * 1.0 / 10.0;
                subscribeDesc = div + "万";
            } else {
                subscribeDesc = String.valueOf(subscribeCount);
            }
            // For example, "12.3万人订阅".
            subscribeDesc = String.format(Locale.CHINA, "%s人订阅", subscribeDesc);

            // The audio icon goes on the right of the subscriber text when the group has a
            // playlist. Otherwise 0 removes any icon left by a recycled row.
            int audioIconId = 0;
            if (group.has_playlist) {
                audioIconId = R.drawable.icon_audio;
                holder.groupSubscriber.setCompoundDrawablePadding(ViewUtil.dpToPx(5));
            }
            holder.groupSubscriber.setCompoundDrawablesWithIntrinsicBounds(0, 0, audioIconId, 0);

            holder.groupSubscriber.setText(subscribeDesc);

            int iconRankId = 0;
            // Rank badges appear only after setIsRank(true), and the badge resource depends on the
            // row position.
            if (mIsRank) {
                iconRankId = group.getGroupRankResource(position);
            }

            if (iconRankId != 0) {
                holder.iconRank.setVisibility(View.VISIBLE);
                holder.iconRank.setImageResource(iconRankId);
            } else {
                holder.iconRank.setVisibility(View.GONE);
            }

            // Storing the group on the holder lets a row click, whose tag is this holder, find the
            // group currently shown.
            holder.group = group;
            holder.itemView.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(final View v) {
        final Object tag = v.getTag();
        if (tag != null) {
            final Context context = v.getContext();
            if (tag instanceof Group) {
                // 加入小组
                final Group group = (Group) tag;
                JoinGroupUtil.joinGroup(context, group, new JoinGroupUtil.JoinGroupListener() {
                    @Override
                    public void onSuccess(int subtag) {
                        // The button is hidden only if it still carries this group. A recycled row
                        // may have been rebound to another group by then.
                        if (v.getTag() == group) {
                            v.setVisibility(View.INVISIBLE);
                        }
                        // Only when subtag is 1 is the group marked joined locally and the push
                        // dialog shown.
                        if (subtag == 1) {
                            group.has_joined = 1;
                            JoinGroupUtil.showOpenPushDialog(context, group);
                        }
                    }

                    @Override
                    public void onFailure() {}
                });
            } else if (tag instanceof ClassifyHolder) {
                // 点击
                Group group = ((ClassifyHolder) tag).group;
                if (group != null) {
                    group.onItemClick(context);
                }
            }
        }
    }

    /**
     * A RecyclerView.ViewHolder used here purely as a field holder for the ListView row. Its
     * fields are filled by ButterKnife.bind through the generated binding.
     */
    public class ClassifyHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.group_avatar)
        GifImageView groupAvatar;
        @BindView(R.id.icon_v)
        ImageView iconV;
        @BindView(R.id.btn_join_group)
        ImageView joinGroupButton;
        @BindView(R.id.group_name)
        TextView groupName;
        @BindView(R.id.group_slogan)
        TextView groupSlogan;
        @BindView(R.id.group_desc)
        TextView groupDesc;
        @BindView(R.id.group_subscriber)
        TextView groupSubscriber;
        @BindView(R.id.icon_rank)
        ImageView iconRank;

        Group group;

        public ClassifyHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Takes effect the next time rows are bound, because getView reads mIsRank for every row.
     */
    public void setIsRank(boolean rank) {
        mIsRank = rank;
    }

}
