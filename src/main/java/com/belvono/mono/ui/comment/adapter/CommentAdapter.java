/*
 * Binds a list of comments to ListView rows, each showing the avatar, name, comment text, bang
 * count, relative time and the replies that came with the comment. Rows are recycled through a
 * ViewHolder. The holder is stored as the row's tag and also as the tag of each clickable child,
 * so one shared onClick can find the CommentItem behind any tapped child. Callers change the data
 * with setData, appendData, addData or deleteCommentItem, and each of these calls
 * notifyDataSetChanged to redraw the list. Taps on a reply line go to the ReplyTextClickHandler
 * passed to setmReplyClickHandler, which must be set before any reply line is tapped.
 */
package com.belvono.mono.ui.comment.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.ui.comment.activity.CommentReplyActivity;
import com.belvono.mono.ui.comment.activity.ConversationActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is its own click listener for the avatar, bang area, message and copy buttons. Reply
 * lines and the more row use their own anonymous listeners instead.
 */
public class CommentAdapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;
    private List<CommentItem> mItems;

    /**
     * Null until setmReplyClickHandler is called. Each reply line's listener calls it with no null
     * check.
     */
    private ReplyTextClickHandler mReplyClickHandler;

    public CommentAdapter(Context context) {
        mContext = context;
    }

    /**
     * The first call keeps the caller's list object itself. Later calls add the new items into
     * that same object, so the caller's first list grows along with the adapter.
     */
    public void appendData(List<CommentItem> items) {
        if (mItems == null) {
            mItems = items;
        } else {
            mItems.addAll(items);
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces the list wholesale. Null is allowed, and getCount then returns 0.
     */
    public void setData(List<CommentItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Inserts at index 0, so the new comment shows at the top and every existing position shifts
     * down by one.
     */
    public void addData(CommentItem item) {
        if (mItems == null) {
            mItems = new ArrayList<CommentItem>();
        }
        mItems.add(0,item);
        notifyDataSetChanged();
    }

    /**
     * Takes a row position, such as one returned by getPositionByCommentId. The list must be
     * non-null here.
     */
    public void deleteCommentItem(int position) {
        mItems.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Linear scan comparing ids with equals. Returns the first matching position, or -1 when no
     * comment has that id.
     */
    public int getPositionByCommentId(String commentId) {
        for(int i = 0; i < mItems.size(); i++) {
            if (getItem(i).id.equals(commentId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public CommentItem getItem(int i) {
        return mItems != null ? mItems.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // This fresh holder is used only when a new row is inflated. For a recycled row it is
        // replaced by the holder already stored in the view's tag.
        ViewHolder holder = new ViewHolder();

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.comment_listview_item_layout,null);
            holder.icon = (ImageView)view.findViewById(R.id.icon);
            holder.time = (TextView)view.findViewById(R.id.time);
            holder.userName = (TextView)view.findViewById(R.id.user_name);
            holder.comment = (TextView)view.findViewById(R.id.comment);
            holder.bangCount = (TextView)view.findViewById(R.id.bangCount);
            holder.my_control_bar = (LinearLayout) view.findViewById(R.id.ll_my_comment_control_bar);
            holder.delete_comment = (ImageView) view.findViewById(R.id.delete);

            holder.btn_my_copy = (ImageView)view.findViewById(R.id.btn_my_copy);
            holder.btn_my_zan = (ImageView)view.findViewById(R.id.btn_my_zan);

            holder.ll_reply = (LinearLayout)view.findViewById(R.id.ll_reply);
            holder.control_bar = (LinearLayout)view.findViewById(R.id.ll_comment_control_bar);
            holder.btn_copy = (ImageView) view.findViewById(R.id.btn_copy);
            holder.btn_reply = (ImageView) view.findViewById(R.id.btn_reply);
            holder.btn_zan = (ImageView) view.findViewById(R.id.btn_zan);
            holder.btn_report = (ImageView) view.findViewById(R.id.btn_report);
            holder.btn_msg_inline = (ImageView) view.findViewById(R.id.btn_msg_inline);
            holder.ll_bang = (LinearLayout) view.findViewById(R.id.ll_bang);

            view.setTag(holder);
            // The avatar listener is attached once at inflation because it stays with the recycled
            // view. The other listeners are set again on every bind.
            holder.icon.setOnClickListener(this);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        // Both control bars are hidden on every bind, so a bar opened on one comment does not
        // reappear when its row is reused for another.
        holder.control_bar.setVisibility(View.GONE);
        holder.my_control_bar.setVisibility(View.GONE);
        // Each child gets the holder as its tag so onClick can reach the holder, and its current
        // commentItem, from whichever view was tapped.
        holder.control_bar.setTag(holder);
        holder.my_control_bar.setTag(holder);
        holder.icon.setTag(holder);
        holder.btn_msg_inline.setTag(holder);
        holder.ll_bang.setTag(holder);
        holder.btn_copy.setTag(holder);
        holder.btn_my_copy.setTag(holder);

        holder.ll_bang.setOnClickListener(this);

        final CommentItem item = getItem(i);
        holder.btn_msg_inline.setOnClickListener(this);
        holder.btn_copy.setOnClickListener(this);
        holder.btn_my_copy.setOnClickListener(this);
        // When the item or its user is null, the row keeps the text and image from its last
        // binding, and holder.commentItem keeps its earlier value.
        if (item != null && item.user != null) {
            holder.commentItem = item;
            holder.userName.setText(item.user.name);
            holder.comment.setText(item.text);

            String headIconUrl = item.user.avatar_url;
            if (headIconUrl != null && headIconUrl.length() > 0) {
                Picasso.with(mContext).load(headIconUrl)
                        .transform(new CircleTransform())
                        .into(holder.icon);
            } else {
                // Cancelling stops a pending Picasso load for the previous comment from landing on
                // this reused ImageView after it is cleared.
                Picasso.with(mContext).cancelRequest(holder.icon);
                holder.icon.setImageDrawable(null);
            }
            holder.bangCount.setText(""+item.bang_num);
            // create_time is in seconds and is multiplied by 1000 to get milliseconds. For
            // example, 1500000000 becomes 1500000000000 before it is compared with the current
            // time.
            long time = item.create_time * 1000L;
            String timeStr = DateUtil.formatTwoDistance(time, System.currentTimeMillis());
            holder.time.setText(timeStr);
            if (item.reply_list != null && !item.reply_list.isEmpty()) {
                holder.ll_reply.setVisibility(View.VISIBLE);
                // Clearing first stops reply lines from a previous binding from piling up in a
                // recycled row, because the lines are rebuilt on every bind.
                holder.ll_reply.removeAllViews();
                for (final ReplyItem replyItem : item.reply_list) {
                    TextView textView = new TextView(mContext);
                    if (replyItem.mentioned_user != null) {
                        // The line reads "user 回复 mentioned: text", with names in #16B8AA and the
                        // rest in #555555. Names and text are HTML-escaped before going into the
                        // markup, so they show as plain text.
                        String ss = String.format("<font color=\"#16B8AA\">%s</font>" +
                                "<font color=\"#555555\"> 回复 </font>" +
                                "<font color=\"#16B8AA\">%s: </font>" +
                                "<font color=\"#555555\">%s</font>",
                                escapeHtml(replyItem.user.name), escapeHtml(replyItem.mentioned_user.name),
                                escapeHtml(replyItem.text));
                        textView.setText(Html.fromHtml(ss));
                    } else {
                        String ss = String.format("<font color=\"#16B8AA\">%s: </font>" +
                                "<font color=\"#555555\">%s</font>",
                                escapeHtml(replyItem.user.name), escapeHtml(replyItem.text));
                        textView.setText(Html.fromHtml(ss));
                    }

                    textView.setPadding(ViewUtil.dpToPx(9), ViewUtil.dpToPx(6),
                            ViewUtil.dpToPx(9), ViewUtil.dpToPx(6));
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    textView.setIncludeFontPadding(false);

                    textView.setBackgroundResource(R.drawable.reply_text_bg_selector);
                    // The handler gets the ReplyItem captured for this line, not the whole
                    // comment.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mReplyClickHandler.replyTextClicked(replyItem);
                        }
                    });

                    holder.ll_reply.addView(textView);
                }
                // A comment with replies_num 5 and three shipped replies gets the extra "查看更多"
                // row, which opens the full reply screen. When every reply is shipped, no extra
                // row is added.
                if (item.replies_num > item.reply_list.size()) {
                    TextView more = new TextView(mContext);
                    more.setText("查看更多");
                    more.setPadding(ViewUtil.dpToPx(9), ViewUtil.dpToPx(6),
                            ViewUtil.dpToPx(9), ViewUtil.dpToPx(6));
                    more.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommentReplyActivity.launchCommentReplyActivity(mContext, item, null, false);
                        }
                    });
                    holder.ll_reply.addView(more);
                }
            } else {
                holder.ll_reply.setVisibility(View.GONE);
            }
        }

        view.requestLayout();

        return view;
    }

    @Override
    public void onClick(View view) {
        // Both control bars are hidden on any handled tap before the action runs. The holder's
        // commentItem then supplies the user or the text.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.control_bar.setVisibility(View.GONE);
        holder.my_control_bar.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.icon:
                MONORouter.startUserLineActivity(mContext,holder.commentItem.user);
                break;
            case R.id.ll_bang:
                CommentReplyActivity.launchCommentReplyActivity(mContext, holder.commentItem, null, false);
                break;

            case R.id.btn_my_copy:
            case R.id.btn_copy:
                TextUtil.copyToClipboard(mContext, holder.commentItem.text, "comment");
                break;

            case R.id.btn_msg_inline:
                ConversationActivity.launchConversationActivity(mContext, holder.commentItem.user);
                break;
        }
    }

    /**
     * A null input comes back as null, and String.format then shows it as the word null. Otherwise
     * characters such as < and & become entities, so "a<b" shows literally rather than as markup.
     */
    private static String escapeHtml(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    public void setmReplyClickHandler(ReplyTextClickHandler replyClickHandler) {
        this.mReplyClickHandler = replyClickHandler;
    }

    /**
     * Gets the ReplyItem of the tapped reply line.
     */
    public interface ReplyTextClickHandler {
        void replyTextClicked(ReplyItem replyItem);
    }

    /**
     * View references are filled once at inflation. commentItem is reassigned on each bind where
     * the item and its user are present.
     */
    public class ViewHolder {
        public TextView time;
        public ImageView icon;
        public TextView userName;
        public TextView comment;
        public LinearLayout my_control_bar;
        public LinearLayout control_bar;
        public LinearLayout ll_bang;
        public CommentItem commentItem;
        public TextView bangCount;
        public LinearLayout ll_reply;

        public ImageView delete_comment;
        public ImageView btn_copy;
        public ImageView btn_reply;
        public ImageView btn_zan;
        public ImageView btn_report;
        public ImageView btn_msg_inline;

        public ImageView btn_my_copy;
        public ImageView btn_my_zan;
    }

}
