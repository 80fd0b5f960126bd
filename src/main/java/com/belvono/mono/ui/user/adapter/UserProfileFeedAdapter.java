/*
 * Turns a list of feed entities into the rows of a user's profile feed inside a list view. setData
 * appends entities, skipping meows whose status is "D", and clear empties the list. getView binds
 * each row from its entity: a header naming up to three acting users and the action, the meow's
 * image and text, and a footer naming its group with a relative creation time. Tapping the
 * content, the footer or, when the profile is not the user's own, the avatar opens a screen chosen
 * from the meow's fields. configUserActionText builds the coloured header and footer strings. Rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package com.belvono.mono.ui.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.Moment;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.article.OthersLinkActivity;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.group.GroupContentActivity;
import com.belvono.mono.ui.group.GroupDiscussActivity;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserProfileFeedAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<Entity> entities = new ArrayList<Entity>();
    protected HashMap<String, SoftReference<View>> mViewCache = new HashMap<String, SoftReference<View>>();
    /**
     * When true, the avatar gets no click listener, so tapping it does not open the user's
     * timeline.
     */
    private boolean mIsSelf;

    public UserProfileFeedAdapter(Context context, boolean isSelf) {
        this.mContext = context;
        this.mIsSelf = isSelf;
    }

    /**
     * Appends to the current list rather than replacing it; call clear first to replace. A null or
     * empty argument only triggers a refresh.
     */
    public void setData(List<Entity> feedEntities) {
        if (feedEntities != null && feedEntities.size() > 0) {
            for (Entity entity : feedEntities) {
                // skip meows with status "D"
                if (entity != null && entity.meow != null && "D".equals(entity.meow.meow_status)) continue;
                entities.add(entity);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the list view keeps its old rows until setData or
     * another refresh follows.
     */
    public void clear() {
        if (entities != null) {
            entities.clear();
        }
    }

    public List<Entity> getEntities() {
        return entities;
    }

    @Override
    public int getCount() {
        return entities != null ? entities.size() : 0;
    }

    /**
     * Returns null for every position and 0 as every id; callers read data through getEntities
     * instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View view;
        // The holder is stored as the tag so a recycled view skips the ButterKnife lookups.
        if (convertView == null) {
            view = View.inflate(parent.getContext(), R.layout.item_view_user_profile_feed, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        Entity entity = entities.get(position);
        // Null or non-meow entities return the view untouched, so a recycled row keeps whatever it
        // last showed.
        if (entity == null || !entity.isMeow()) return view;

        final Meow meow = entity.meow;
        String actionText = "";
        final User actionUser;
        // The verb comes from the action: publish, share, or the third text for any other action
        // value. The meow type text is then appended.
        if (entity.action == Moment.ACTION_PUBLISH) {
            actionText += "发布了";
        } else if (entity.action == Moment.ACTION_SHARE) {
            actionText += "分享了";
        } else {
            actionText += "赞了";
        }
        actionText += meow.getMeowTypeText();

        List<User> userList = entity.action_users;
        // A recycled row still carries the previous row's text, avatar and click handler, so all
        // three are reset before binding.
        holder.mUserAction.setText("");
        ImageLoader.getInstance().displayImage(null, holder.mUserAvatar);
        holder.mUserAvatar.setOnClickListener(null);
        if (userList != null) {
            int length = userList.size();
            if (length > 0) {
                // Only the first user supplies the avatar and the click target; the rest appear
                // only by name.
                actionUser = userList.get(0);
                if (actionUser != null) {
                    if (!TextUtils.isEmpty(actionUser.avatar_url)) {
                        ImageLoaderHelper.loadAvatarImage(actionUser.avatar_url, holder.mUserAvatar);
                    }

                    if (!mIsSelf) {
                        holder.mUserAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UserLineActivity.launchUserLine(mContext, actionUser);
                            }
                        });
                    }
                }

                // list at most three user names, separated by "、"
                StringBuilder userNameText = new StringBuilder();

                // A separator is appended after each name and the last one is deleted afterwards.
                // For users A, B, C and D the text becomes "A、B、C..."; a single user A gives "A".
                // The buffer is never empty here because length is above zero.
                int len = length > 3 ? 3: length;
                for (int i=0; i<len; i++) {
                    userNameText.append(userList.get(i).name);
                    userNameText.append("、");
                }
                userNameText.deleteCharAt(userNameText.length() - 1);
                if (length > 3) {
                    userNameText.append("...");
                }

                // Produces the names in the highlight colour, a space, then the action text in
                // black.
                SpannableStringBuilder ssb = configUserActionText(userNameText.toString(), actionText, null);
                if (ssb != null) {
                    holder.mUserAction.setText(ssb);
                }
            }
        }

        // Normal, picture and daily meows open the comment detail. A rec meow with an empty
        // rec_url does nothing; otherwise its URL prefix picks the web view or the external link
        // screen. A ref meow opens its campaign only if ref_campaign is set. Any other type opens
        // the web view.
        holder.mContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int type = meow.meow_type;
                if (type == Meow.NORMAL_MEOW || type == Meow.PICS_MEOW || type == Meow.DAILY_MEOW) {
                    MeowDetailActivity.launchMeowCommentActivity(mContext, meow, true);
                } else if (type == Meow.REC_MEOW) {
                    if (!TextUtils.isEmpty(meow.rec_url)) {
                        if (meow.rec_url.startsWith("http://app-host.example")) {
                            MONORouter.startWebViewActivityForMeow(mContext, meow);
                        }
                        else {
                            OthersLinkActivity.launchOthersLinkActivity(mContext, meow.id, meow.getObjectType());
                        }
                    }
                } else if (type == Meow.REF_MEOW) {
                    if (meow.ref_campaign != null) {
                        CampaignContentActivity.launchCampaignContentActivity(mContext, meow.ref_campaign.id);
                    }
                } else {
                    MONORouter.startWebViewActivityForMeow(mContext, meow);
                }
            }
        });

        String imageUrl = meow.getMeowPicUrl();
        ImageLoader.getInstance().displayImage(imageUrl, holder.mSmallImageView);
        holder.mContentText.setText(meow.getMeowText());

        // The meow's own group wins; a campaign's group_info is used only when the meow has no
        // group.
        Group mGroup = null;
        if (meow.group != null) {
            mGroup = meow.group;
        }
        else if (meow.campaign != null && meow.campaign.group_info != null) {
            mGroup = meow.campaign.group_info;
        }

        if (mGroup != null) {
            // create_time is in seconds and is scaled to milliseconds. The 1000L literal makes the
            // product long, so 86,400 becomes 86,400,000 without int overflow.
            long time = meow.create_time * 1000L;
            // The leading full-width comma separates the relative time from the group label.
            String createTime = String.format("，%s", DateUtil.formatTwoDistance(time, System.currentTimeMillis()));
            SpannableStringBuilder spannableStringBuilder = null;
            // For a kind that is neither content nor meow, spannableStringBuilder stays null and
            // the footer text is not set here.
            if (mGroup.kind == Group.GROUP_KIND_CONTENT) {
                spannableStringBuilder = configUserActionText(mGroup.name, "主题站", createTime);

            }
            else if (mGroup.kind == Group.GROUP_KIND_MEOW) {
                spannableStringBuilder = configUserActionText(mGroup.name, "讨论站", createTime);
            }

            if (spannableStringBuilder != null) {
                holder.mBottomText.setText(spannableStringBuilder);
            }

            // A final copy is needed because the anonymous listener captures it.
            final Group groupRef = mGroup;
            holder.mBottomText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupRef.kind == Group.GROUP_KIND_MEOW) {
                        GroupDiscussActivity.launchGroupDiscussActivity(mContext, groupRef.id);
                    }
                    else if (groupRef.kind == Group.GROUP_KIND_CONTENT) {
                        GroupContentActivity.launchGroupContentActivity(mContext, groupRef);
                    }
                }
            });
        }
        else {
            holder.mBottomText.setText("");
        }

        return view;
    }

    /**
     * Joins up to three parts: the name in the highlight colour plus a space, then the action and
     * the content in black. Empty parts are skipped with no space added. For ("A", "B", "，x") the
     * result is "A B，x", with spans [0,1), [2,3) and [3,5). The method never returns null.
     */
    private SpannableStringBuilder configUserActionText(String userName, String actionText, String contentText) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int start = 0, end = 0;
        if (!TextUtils.isEmpty(userName)) {
            end = userName.length();
            ssb.append(userName);
            ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_text_select_color)), start, start + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" ");
            start = start + userName.length() + 1;
        }

        if (!TextUtils.isEmpty(actionText)) {
            ssb.append(actionText);
            end = start  + actionText.length();
            ssb.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }

        if (!TextUtils.isEmpty(contentText)) {
            ssb.append(contentText);
            end = start + contentText.length();
            ssb.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    /**
     * The fields are filled by ButterKnife.bind from the row layout.
     */
    static class ViewHolder {
        @BindView(R.id.user_avatar) ImageView mUserAvatar;
        @BindView(R.id.user_action) TextView mUserAction;
        @BindView(R.id.small_image) ImageView mSmallImageView;
        @BindView(R.id.content_text) TextView mContentText;
        @BindView(R.id.feed_bottom_text) TextView mBottomText;
        @BindView(R.id.content) RelativeLayout mContentLayout;

        /**
         * Called once per inflated row in getView. After that the holder is reused through the
         * view's tag.
         */
        ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
