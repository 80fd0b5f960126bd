/*
 * Fills a ListView with comments on a moment. Each row shows the author, plain or linked text, an
 * optional picture, a bang toggle and the replies carried inline. Callers add comments through
 * setData, which appends, and addData, which puts one at the top. The id cache must be set before
 * rows are drawn, because getView reads it for every comment with a user. Bang, unbang and reply
 * taps go to the handler, while a tap on a comment's own avatar goes through the shared onClick.
 * That onClick finds the comment through the holder stored as the icon's tag.
 */
package com.belvono.mono.ui.moment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.Moment;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.UserContentCache;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.view.LinkTextView;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.ui.moment.MomentCommentReplyActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MomentCommentListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Null until the first setData or addData; getCount and getItem treat null as an empty list.
     */
    private List<CommentItem> mComments;

    private Context mContext;
    private ReplyTextClickHandler mReplyClickHandler;
    private Moment mMoment;
    /**
     * Its momentCommentIdList decides, per comment id, whether the green bang icon shows and
     * whether a bang tap calls unBangClick or bangClick.
     */
    private UserContentCache mCommentIdCache;

    public MomentCommentListAdapter(Context context){
        mContext = context;
    }

    /**
     * The first call keeps the passed list object itself; later calls add into that same object,
     * so it grows with every page appended.
     */
    public void setData(List<CommentItem> comments){
        if (mComments != null) {
            mComments.addAll(comments);
        } else {
            mComments = comments;
        }

        notifyDataSetChanged();
    }

    public void setMoment(Moment moment){
        mMoment = moment;
    }

    /**
     * Index 0 puts the new comment at the top of the list; the list is created here if no data was
     * set yet.
     */
    public void addData(CommentItem comment){
        if(mComments == null){
            mComments = new ArrayList<CommentItem>();
        }

        // add the new data
        mComments.add(0, comment);

        // notify data changed
        notifyDataSetChanged();
    }

    /**
     * Removal uses the item's equals and drops only the first match; mComments must already exist.
     */
    public void deleteCommentItem(CommentItem item){
        mComments.remove(item);
        notifyDataSetChanged();
    }

    public void setCommentIdCache(UserContentCache cache){
        mCommentIdCache = cache;
    }

    @Override
    public int getCount() {
        if(mComments != null){
            return mComments.size();
        }else{
            return 0;
        }
    }

    @Override
    public CommentItem getItem(int position) {
        if(mComments != null){
            return mComments.get(position);
        }else{
            return null;
        }
    }

    /**
     * Scans in order and returns the first index whose id equals commentId, or -1 when none does;
     * for ids [x, y], asking for y gives 1. mComments must be set and every scanned id must be
     * non-null.
     */
    public int getPositionByCommentId(String commentId) {
        for (int i = 0; i < mComments.size(); i++) {
            if (getItem(i).id.equals(commentId)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // use holder to optimize
        ViewHolder holder = new ViewHolder();
        View view = null;

        // New rows inflate the layout and cache each child view in a holder kept as the row's tag;
        // recycled rows take that holder back from the tag.
        if(convertView == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.comment_listview_item_layout, null);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.userName = (TextView) view.findViewById(R.id.user_name);
            holder.comment = (LinkTextView) view.findViewById(R.id.comment);
            holder.commentImage = (ImageView) view.findViewById(R.id.comment_image);
            holder.replyView = (RelativeLayout) view.findViewById(R.id.rl_reply_view);
            holder.userInfo = (TextView) view.findViewById(R.id.user_info);
            holder.replies = (LinearLayout) view.findViewById(R.id.ll_reply);
            holder.moreReply = (TextView) view.findViewById(R.id.more_reply);
            holder.bangCount = (TextView) view.findViewById(R.id.bangCount);
            holder.bang = (ImageView) view.findViewById(R.id.bang);
            holder.bangBtn = (LinearLayout) view.findViewById(R.id.ll_bang);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The icon carries the holder so onClick can reach the comment; it is set on every bind
        // because the holder's commentItem changes with the position.
        holder.icon.setTag(holder);
        holder.icon.setOnClickListener(this);

        CommentItem comment = getItem(position);

        // Rows whose comment or user is null are returned without rebinding, so they keep whatever
        // the recycled view showed.
        if(comment != null && comment.user != null){
            holder.commentItem = comment;
            holder.userName.setText(comment.user.name);
            // Linked text needs the link movement method so taps on its spans are handled; plain
            // comments just set the string.
            if (comment.hasLink()) {
                holder.comment.setText(comment.getReplacementText(mContext, comment.text));
                holder.comment.setLinksClickable(true);
                holder.comment.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
                holder.comment.invalidate();
            } else {
                holder.comment.setText(comment.text);
            }

            // Icon
            String iconUrl = comment.user.avatar_url;
            // Clearing the drawable when there is no URL stops a recycled row from keeping the
            // previous author's avatar.
            if(iconUrl != null && iconUrl.length() > 0){
                ImageLoaderHelper.loadAvatarImage(iconUrl, holder.icon);
            } else {
                holder.icon.setImageDrawable(null);
            }

            // mCommentIdCache must be set before the first row with a user is bound, since it is
            // read here unconditionally.
            if (mCommentIdCache.momentCommentIdList.contains(comment.id)){
                holder.bang.setImageResource(R.drawable.icon_info_bang_green);
            } else {
                holder.bang.setImageResource(R.drawable.icon_info_bang);
            }

            // The cache is read again when tapped, not when bound, so the chosen call follows the
            // cache's contents at tap time.
            holder.bangBtn.setOnClickListener(v -> {
                 if (mCommentIdCache.momentCommentIdList.contains(comment.id)){
                     mReplyClickHandler.unBangClick(comment);
                 } else {
                     mReplyClickHandler.bangClick(comment);
                 }
            });

            // create_time is in seconds and is scaled to milliseconds before comparing with the
            // current clock; for example, 1700 becomes 1700000.
            String time = DateUtil.formatTwoDistance(comment.create_time * 1000L, System.currentTimeMillis());
            holder.time.setText(time);
            holder.userInfo.setText(comment.user.getUserInfo());

            // The picture shows only when a raw URL exists; the square 125 dp target is converted
            // to pixels for loading, and a tap opens the gallery on the raw image.
            if (comment.img != null && !TextUtils.isEmpty(comment.img.raw)) {
                int size = ViewUtil.dpToPx(125);
                comment.img.displayImageBySize(holder.commentImage, size, size);
                holder.commentImage.setOnClickListener(v -> PhotoSlideActivity.launchGallery(mContext, comment.img.raw));
                holder.commentImage.setVisibility(View.VISIBLE);
            } else {
                holder.commentImage.setVisibility(View.GONE);
            }

            holder.bangCount.setText(String.valueOf(comment.bang_num));
            
            // Reply views are removed and rebuilt on each bind, so a recycled row never keeps
            // replies from the comment it showed before.
            if (comment.reply_list != null && !comment.reply_list.isEmpty()) {
                holder.replyView.setVisibility(View.VISIBLE);
                holder.replies.removeAllViews();
                
                for (ReplyItem replyItem : comment.reply_list) {
                    View item = View.inflate(mContext, R.layout.view_item_reply_layout, null);
                    ImageView icon = (ImageView) item.findViewById(R.id.user_avatar);
                    TextView userName = (TextView) item.findViewById(R.id.user_name);
                    LinearLayout replyReplyView = (LinearLayout) item.findViewById(R.id.reply_reply_view);
                    ImageView reply_icon = (ImageView) item.findViewById(R.id.icon_meow_master);
                    TextView replyUserName = (TextView) item.findViewById(R.id.reply_user_name);
                    LinkTextView reply = (LinkTextView) item.findViewById(R.id.reply);

                    // The mentioned-user line shows only when reply_type is 2 and a mentioned user
                    // is present.
                    if (replyItem.reply_type == 2 && replyItem.mentioned_user != null) {
                        replyReplyView.setVisibility(View.VISIBLE);
                        replyUserName.setText(replyItem.mentioned_user.name);
                    } else {
                        replyReplyView.setVisibility(View.GONE);
                    }

                    userName.setText(replyItem.user.name);

                    // With no avatar URL the freshly inflated image view is left as it is.
                    if (!TextUtils.isEmpty(replyItem.user.avatar_url)) {
                        ImageLoaderHelper.loadAvatarImage(replyItem.user.avatar_url, icon);
                    }

                    if (replyItem.hasLink()) {
                        reply.setText(replyItem.getReplacementText(mContext));
                        reply.setLinksClickable(true);
                        // The text's listener forwards to the same replyTextClicked as the
                        // whole-item click set below.
                        reply.setListener(() -> {
                            mReplyClickHandler.replyTextClicked(replyItem);
                        });
                        reply.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
                        reply.invalidate();
                    } else {
                        reply.setText(replyItem.text);
                    }

                    item.setOnClickListener(v -> {
                        mReplyClickHandler.replyTextClicked(replyItem);
                    });

                    // Returning true consumes the long press, so no normal click is delivered
                    // after it.
                    item.setOnLongClickListener(v -> {
                        mReplyClickHandler.replyTextLongClicked(replyItem);
                        return true;
                    });

                    icon.setOnClickListener(v -> {
                        MONORouter.startUserLineActivity(mContext, replyItem.user);
                    });

                    userName.setOnClickListener(v -> {
                        MONORouter.startUserLineActivity(mContext, replyItem.user);
                    });

                    // A GONE view receives no taps, so this only fires while the mentioned line is
                    // shown.
                    replyUserName.setOnClickListener(v -> {
                        MONORouter.startUserLineActivity(mContext, replyItem.mentioned_user);
                    });

                    holder.replies.addView(item);
                }

                // The more link appears only when replies_num exceeds the inline replies; for
                // example, 5 with 2 listed shows 3. The tap does nothing until setMoment has been
                // called.
                if (comment.replies_num > comment.reply_list.size()) {
                    holder.moreReply.setVisibility(View.VISIBLE);
                    holder.moreReply.setText(String.format(Locale.CHINA, "更多%d条回复...", comment.replies_num - comment.reply_list.size()));
                    holder.moreReply.setOnClickListener(v -> {
                        if (mMoment != null) {
                            MomentCommentReplyActivity.launchMomentCommentReplyActivity(mContext, comment, mMoment, false);
                        }
                    });
                } else {
                    holder.moreReply.setVisibility(View.GONE);
                }
            } else {
                // Comments without inline replies hide the whole reply section, including the more
                // link inside it.
                holder.replyView.setVisibility(View.GONE);
            }
        }

        view.requestLayout();
        return view;
    }

    /**
     * Caches one row's child views plus the comment last bound to it, so onClick can reach that
     * comment through the icon's tag.
     */
    public class ViewHolder{
        public ImageView icon, bang, commentImage;
        public TextView userName, time, userInfo, moreReply, bangCount;
        public LinkTextView comment;
        public CommentItem commentItem;
        public LinearLayout replies, bangBtn;
        public RelativeLayout replyView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the holder set in getView; only the avatar id is handled, and clicks from any
        // other id do nothing.
        ViewHolder holder = (ViewHolder) v.getTag();

        switch(v.getId()){
            // user avatar
            case R.id.icon:
                MONORouter.startUserLineActivity(mContext, holder.commentItem.user);
                break;
        }
    }

    public void setReplyClickHandler(ReplyTextClickHandler handler) {
        mReplyClickHandler = handler;
    }

    /**
     * Supplied through setReplyClickHandler, and it must be set before any bang tap, reply tap or
     * reply long press fires.
     */
    public interface ReplyTextClickHandler {
        void replyTextClicked(ReplyItem replyItem);
        void replyTextLongClicked(ReplyItem replyItem);
        void bangClick(CommentItem comment);
        void unBangClick(CommentItem comment);
    }
}
