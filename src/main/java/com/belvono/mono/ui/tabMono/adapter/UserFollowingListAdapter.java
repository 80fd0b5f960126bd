/*
 * Shows a list of groups as rows with avatar, name, type badge, latest-topic summary and push
 * indicator, and reorders the list when a group's favourite state changes. getView binds each
 * Group into a recycled ViewHolder and registers the adapter as click and long-click listener. A
 * click posts a ContentReadEvent for the group's unread count and opens the group screen. A long
 * click opens an action dialog whose callbacks edit the list in place. updateFavGroup rebuilds the
 * list off the main thread, and both paths keep favourited groups ahead of the rest.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.tabMono.helper.GroupCampaignMoreActionHelper;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserFollowingListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener{

    /**
     * List being shown. It is replaced whole by setData and edited in place by the long-click
     * dialog callbacks.
     */
    List<Group> mFollowingFeedGroupList;
    /**
     * Holds the rebuilt list only while one updateFavGroup run is in progress. The completion
     * handler sets it back to null.
     */
    List<Group> mSortList;

    /**
     * Passed to the group screen so it knows where it was opened from. The constructor always
     * overwrites this default.
     */
    private String mSource = "following";

    public UserFollowingListAdapter(String source) {
        mSource = source;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later in-place edits change the
     * caller's list too.
     */
    public void setData(List<Group> data) {
        this.mFollowingFeedGroupList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFollowingFeedGroupList == null ? 0 : mFollowingFeedGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pPosition, View pView, ViewGroup pParent) {
        Group group = mFollowingFeedGroupList.get(pPosition);
        ViewHolder viewHolder = null;
        // Inflates a row and creates a holder only for new rows. Recycled rows get their holder
        // back from the tag.
        if (pView == null) {
            pView = View.inflate(pParent.getContext(), R.layout.view_item_user_following, null);
            viewHolder = new ViewHolder(pView);
            pView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) pView.getTag();
        }
        if (group != null) {
            // The group is stored on the holder so the click handlers can find which group a row
            // shows.
            viewHolder.group = group;
            viewHolder.groupLayout.setOnClickListener(this);
            viewHolder.groupLayout.setOnLongClickListener(this);

            if (group.isFaved) {
                viewHolder.groupLayout.setBackgroundColor(pParent.getResources().getColor(R.color.bg_favorite));
            } else {
                viewHolder.groupLayout.setBackgroundColor(Color.WHITE);
            }

            // Avatar is cropped to a 60dp square converted to pixels.
            int showAvatarSize = ViewUtil.dpToPx(60);
            ImageLoaderHelper.displayCropImageBySize(group.logo_url, showAvatarSize, showAvatarSize,
                    viewHolder.groupAvatar);

            String groupName = group.name;
            if (!TextUtils.isEmpty(groupName)) {
                viewHolder.groupName.setText(groupName);
            } else {
                viewHolder.groupName.setText("");
            }

            if (group.isMonoVipGroup()){
                viewHolder.groupIcon.setVisibility(View.VISIBLE);
                viewHolder.groupIcon.setImageResource(R.drawable.icon_v_white);
            } else if (group.isMonoDiscussGroup()) {
                viewHolder.groupIcon.setVisibility(View.VISIBLE);
                viewHolder.groupIcon.setImageResource(R.drawable.icon_discuss_group_white);
            } else {
                viewHolder.groupIcon.setVisibility(View.GONE);
            }

            Meow lastTopicMeow = group.last_topic_meow;
            // With no latest topic, or a zero create time, the group slogan is shown instead of a
            // time and text.
            if (lastTopicMeow == null || lastTopicMeow.create_time == 0) {
                viewHolder.actionDetail.setText(group.getGroupSloganDesc());
            } else {
                // create_time is taken as seconds and scaled to milliseconds, so 1,000 becomes
                // 1,000,000 ms before the distance to now is formatted.
                String intervalTime = DateUtil.formatTwoDistanceWithOutHour(
                        lastTopicMeow.create_time * 1000, System.currentTimeMillis());
                viewHolder.actionDetail.setText(Html.fromHtml(String.format(
                        pParent.getContext().getString(R.string.text_font_group_update_format),
                        intervalTime, lastTopicMeow.getMeowText())));
            }

            viewHolder.allowPush.setVisibility(group.isAllowGroupPush() ? View.VISIBLE : View.GONE);
        }

        return pView;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Object tag = v.getTag();
        if (tag != null && context != null) {
            if (tag instanceof ViewHolder) {
                ViewHolder vh = (ViewHolder) tag;
                Group group = vh.group;
                if (group != null) {
                    int updated_topic_content_num = group.updated_topic_content_num;
                    // Posts the unread count only once. Zeroing it and redrawing means a later
                    // click on the same group posts nothing.
                    if (updated_topic_content_num > 0) {
                        EventBus.getDefault().post(new ContentReadEvent(updated_topic_content_num));
                        group.updated_topic_content_num = 0;
                        notifyDataSetChanged();
                    }

                    MONORouter.startGroupActivity(context, group, mSource);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        boolean result = false;
        if (tag != null) {
            if (tag instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) tag;
                Group group = viewHolder.group;
                if (group == null) {
                    return false;
                }
                try{
                    onLongClickGroup(v, group);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * The callbacks close over the group and isFaved, so each one acts on the row that was
     * long-pressed.
     */
    private void onLongClickGroup(View v, Group group) {
        // Favorite state at the moment the dialog was opened decides the toggle direction
        boolean isFaved = group.isFaved;
        GroupCampaignMoreActionHelper.showGroupActionDialog(v.getContext(), isFaved, group, new GroupCampaignMoreActionHelper.OnTopicMoreActionClickListener() {
            @Override
            public void OnFavoriteClick(boolean favorite) {
                // Removes the group first, so the search below runs over the other groups only.
                mFollowingFeedGroupList.remove(group);
                if (isFaved) {
                    group.isFaved = false;
                    // An unfavourited group goes in front of the first non-favourite, which is the
                    // end of the favourite block. For example, removing A from [A fav, B fav, C]
                    // leaves [B, C], and A is reinserted at index 1, giving [B, A, C]. It goes at
                    // the end if no non-favourite exists.
                    int newPos = mFollowingFeedGroupList.size();
                    if (mFollowingFeedGroupList != null && mFollowingFeedGroupList.size() > 0) {
                        for (int i = 0; i < mFollowingFeedGroupList.size(); i++) {
                            Group g = mFollowingFeedGroupList.get(i);
                            if (!g.isFaved) {
                                newPos = i;
                                break;
                            }
                        }
                        mFollowingFeedGroupList.add(newPos, group);
                    } else {
                        mFollowingFeedGroupList.add(group);
                    }
                } else {
                    group.isFaved = true;
                    // A newly favourited group goes to the top of the list.
                    mFollowingFeedGroupList.add(0, group);
                }
                notifyDataSetChanged();
            }

            @Override
            public void OnNotifyClick(boolean on) {
                // Stores push as 1 or 0, then redraws the rows.
                group.allow_push = on ? 1 : 0;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Does nothing for a null or empty list. Otherwise it filters out every entry whose id matches
     * the group's id, on the computation scheduler. It then reinserts the given group on the main
     * thread: at the top if isFaved, or else before the first non-favourite. For example, [A fav,
     * B, C] with B unfavourited filters to [A, C]; C is the first non-favourite, at index 1,
     * giving [A, B, C].
     */
    public void updateFavGroup(boolean isFaved, Group group) {
        if (mFollowingFeedGroupList != null && !mFollowingFeedGroupList.isEmpty()) {
            Observable.from(mFollowingFeedGroupList)
                    .subscribeOn(Schedulers.computation())
                    .<Group>filter(g -> g.id != group.id)
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(groups -> {
                                mSortList = groups;
                                // Starts at the end of the list, so the group is appended when
                                // every remaining group is favourited.
                                int newPos = isFaved ? 0 : mSortList.size();
                                if (!isFaved) {
                                    for (int i = 0; i < mSortList.size(); i++) {
                                        Group g = mSortList.get(i);
                                        if (!g.isFaved) {
                                            newPos = i;
                                            break;
                                        }
                                    }
                                }
                                mSortList.add(newPos, group);
                                // Replaces the shown list with the rebuilt one and triggers a
                                // redraw.
                                setData(mSortList);
                            }
                            , error -> Log.e("communityAdapter", "updateFavGroup: sort error")
                            , () -> {

                                // If no list was delivered before completion, the group alone
                                // becomes the list.
                                if (mSortList == null) {
                                    mSortList = new ArrayList<>();
                                    mSortList.add(group);
                                    setData(mSortList);
                                }
                                mSortList = null;
                            }
                    );
        }
    }

    /**
     * Event carrying how many updated topic items were marked read by a row click.
     */
    public class ContentReadEvent{
        public int readNum;

        public ContentReadEvent(int readNum) {
            this.readNum = readNum;
        }
    }

    static class ViewHolder {
        LinearLayout groupLayout;
        ImageView groupAvatar;
        TextView groupName;
        TextView actionDetail;
        ImageView groupIcon;
        ImageView allowPush;

        /**
         * Group currently bound to this row. It is overwritten each time the row is reused.
         */
        Group group;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
