/*
 * Supplies ListView rows for the replies under one comment of a meow. Each row shows the replier's
 * avatar and name, the user being answered, a badge when the replier also wrote the meow, and the
 * reply text with tappable links. setMeowAndComment provides the context rows need and should run
 * before rows render, since a reply without a mentioned user is shown as answering the comment's
 * author. setData replaces the list, appendData adds a page to it, and addData and deleteReplyItem
 * change single entries; each of these refreshes the list.
 */
package com.belvono.mono.ui.comment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.view.LinkTextView;
import com.belvono.mono.util.ImageLoaderHelper;

import java.util.List;

public class CommentReplyAdapter extends BaseAdapter{
    /**
     * The comment whose author is shown as the addressee when a reply mentions nobody.
     */
    private CommentItem mComment;
    /**
     * The meow whose author earns the badge; may stay null, which hides the badge on every row.
     */
    private Meow mMeow;
    private Context mContext;
    private List<ReplyItem> mReplyItems;

    public CommentReplyAdapter(Context context) {
        mContext = context;
    }

    public void appendData(List<ReplyItem> replyItems) {
        if (mReplyItems != null) {
            mReplyItems.addAll(replyItems);
        } else {
            // With no list yet, the given list becomes the backing list itself rather than a copy.
            mReplyItems = replyItems;
        }
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list, so it should come before the data calls that do.
     */
    public void setMeowAndComment(Meow meow, CommentItem commentItem) {
        mMeow = meow;
        mComment = commentItem;
    }

    public void setData(List<ReplyItem> replyItems) {
        mReplyItems = replyItems;

        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to the given reply; an absent reply leaves the list
     * unchanged but still refreshes it. Needs a list set by setData or appendData first, as does
     * addData.
     */
    public void deleteReplyItem(ReplyItem replyItem) {
        mReplyItems.remove(replyItem);
        notifyDataSetChanged();
    }

    public void addData(ReplyItem replyItem){
        mReplyItems.add(replyItem);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mReplyItems != null) {
            return mReplyItems.size();
        }

        return 0;
    }

    @Override
    public ReplyItem getItem(int position) {
        if (mReplyItems != null) {
            return mReplyItems.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Replaced by the tagged holder whenever a recycled row comes in.
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_item_comment_reply_layout, null);
            holder.replyUserAvatar = (ImageView) view.findViewById(R.id.user_avatar);
            holder.replyUserName = (TextView) view.findViewById(R.id.user_name);
            holder.rReplyView = (LinearLayout) view.findViewById(R.id.reply_reply_view);
            holder.iconMeowMaster = (ImageView) view.findViewById(R.id.icon_meow_master);
            holder.rReplyUserName = (TextView) view.findViewById(R.id.reply_user_name);
            holder.reply = (LinkTextView) view.findViewById(R.id.reply);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ReplyItem replyItem = getItem(position);
        if (replyItem != null) {
            // Re-shown on every bound row, since the row may be recycled.
            holder.rReplyView.setVisibility(View.VISIBLE);
            User replyReplyUser = null;

            // The addressee is the mentioned user when there is one, otherwise the comment's
            // author, which requires mComment to be set.
            if (replyItem.mentioned_user != null) {
                replyReplyUser = replyItem.mentioned_user;
            } else {
                replyReplyUser = mComment.user;
            }

            holder.rReplyUserName.setText(replyReplyUser.name);

            User replyUser = replyItem.user;

            // Compares the meow author with the replier through User.equals; recycled rows need
            // the explicit GONE branch to drop an earlier badge.
            if (mMeow != null && mMeow.user.equals(replyUser)) {
                holder.iconMeowMaster.setVisibility(View.VISIBLE);
            } else {
                holder.iconMeowMaster.setVisibility(View.GONE);
            }

            holder.replyUserName.setText(replyUser != null ? replyUser.name : "");
            if (replyUser != null && !TextUtils.isEmpty(replyUser.avatar_url)) {
                ImageLoaderHelper.loadAvatarImage(replyUser.avatar_url, holder.replyUserAvatar);
            } else {
                // Clears a recycled row's old avatar when this replier has none.
                holder.replyUserAvatar.setImageDrawable(null);
            }
            // Linked replies get replacement text and a movement method so their link spans
            // respond to taps; plain replies show the raw text.
            if (replyItem.hasLink()) {
                holder.reply.setText(replyItem.getReplacementText(mContext));
                holder.reply.setLinksClickable(true);
                holder.reply.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
                holder.reply.invalidate();
            } else {
                holder.reply.setText(replyItem.text);
            }

            if (replyUser != null) {
                holder.replyUserAvatar.setOnClickListener(v -> MONORouter.startUserLineActivity(mContext, replyUser));
                holder.replyUserName.setOnClickListener(v -> MONORouter.startUserLineActivity(mContext, replyUser));
            }

            // Copied to a final local because replyReplyUser is assigned in two branches and a
            // lambda can only capture an effectively final variable.
            final User finalRUser = replyReplyUser;
            holder.rReplyUserName.setOnClickListener(v -> MONORouter.startUserLineActivity(mContext, finalRUser));
        }

        // Asks for a new layout pass, since the filled row can differ in height from the one it
        // replaced.
        view.requestLayout();

        return view;
    }

    /**
     * Caches the six row views in the row's tag so recycling skips findViewById.
     */
    public class ViewHolder {
        public ImageView replyUserAvatar;
        public TextView replyUserName;
        public LinearLayout rReplyView;
        public ImageView iconMeowMaster;
        public TextView rReplyUserName;
        public LinkTextView reply;
    }
}
