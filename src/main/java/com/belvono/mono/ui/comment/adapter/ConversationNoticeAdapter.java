package com.belvono.mono.ui.comment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.ConversationItem;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.comment.activity.ConversationActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.ImageLoaderHelper;

import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Each row pairs a user from the server list with that user's IM conversation, if there is one.
 */
public class ConversationNoticeAdapter extends BaseAdapter {

    private List<ConversationItem> mConversationItems;
    private Context mContext;

    public ConversationNoticeAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<ConversationItem> data) {
        mConversationItems = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mConversationItems != null ? mConversationItems.size() : 0;
    }

    @Override
    public ConversationItem getItem(int i) {
        return mConversationItems != null ? mConversationItems.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        if (view == null) {
            view = View.inflate(mContext, R.layout.view_conversation_notice_item_layout, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            viewHolder.notifyCount = (TextView) view.findViewById(R.id.notifyCount);
            viewHolder.user_name = (TextView) view.findViewById(R.id.user_name);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ConversationItem item = mConversationItems.get(i);
        if (item != null) {
            final User user = item.user;
            // With no avatar URL the icon is not reloaded, so a recycled row keeps the previous
            // image.
            if (user.avatar_url != null && user.avatar_url.length() > 0) {
                ImageLoaderHelper.loadAvatarImage(user.avatar_url, viewHolder.icon);
            }
            viewHolder.user_name.setText(user.name);
            viewHolder.icon.setOnClickListener(v -> MONORouter.startUserLineActivity(mContext, user));

            final Conversation conversation = item.conversation;
            if (conversation != null) {

                // The badge shows only a non-zero unread count and is hidden otherwise.
                if (conversation.getUnreadMessageCount() != 0) {
                    viewHolder.notifyCount.setVisibility(View.VISIBLE);
                    viewHolder.notifyCount.setText(String.format("%d", conversation.getUnreadMessageCount()));
                } else {
                    viewHolder.notifyCount.setVisibility(View.GONE);
                }

                String distance = DateUtil.formatTwoDistance(conversation.getSentTime(), System.currentTimeMillis());
                viewHolder.time.setText(distance);
            } else {
                viewHolder.time.setText("最近联系人");
            }

            view.setOnClickListener(v -> {
                if (conversation != null) {
                    // The unread count is reset only on this local Conversation object, before the
                    // chat opens.
                    conversation.setUnreadMessageCount(0);
                }
                ConversationActivity.launchConversationActivity(mContext, user);
            });
        }
        view.requestLayout();
        return view;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView notifyCount;
        public TextView user_name;
        public TextView time;
    }
}
