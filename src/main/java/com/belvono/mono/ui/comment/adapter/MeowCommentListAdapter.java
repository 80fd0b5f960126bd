/*
 * Backs a comment list for one meow. setFirstPageData builds the rows from a first-page response,
 * with hot comments and a tag row ahead of the regular comments and duplicates dropped. setData
 * appends later pages, and addData inserts a newly posted comment just after that hot block.
 * getView draws the tag row through hotCommentTagView and every other row from a recycled comment
 * layout, including its embedded replies. setCommentIdCache must be called before the first
 * comment row is drawn, since getView reads it for the bang icon. Bang, unbang and reply taps go
 * to the ReplyTextClickHandler, while avatar, image and "more" taps open other screens directly.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.CommentListResponse;
import com.belvono.mono.model.HotComments;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.User;
import com.belvono.mono.model.UserContentCache;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.comment.activity.CommentReplyActivity;
import com.belvono.mono.ui.comment.activity.HotCommentsActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.view.LinkTextView;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The adapter is also the click listener for each comment row's avatar, and onClick reaches the
 * row's comment through the ViewHolder stored as that avatar's tag.
 */
public class MeowCommentListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Index where addData inserts new comments. It stays 0 when there are no hot comments, so new
     * ones go on top. setFirstPageData sets it, and deleteCommentItem lowers it when an earlier row goes.
     */
    private int addCommentPosition = 0;
    private Context mContext;
    /**
     * Rows in display order. It is null until the first data call, and getCount treats that as
     * empty. With hot comments it holds the hot comments, then the tag item, then the regular
     * comments.
     */
    private List<CommentItem> mComments;
    /**
     * The meow being commented on. getView uses it to mark replies written by its author, and the
     * "more replies" and "more hot comments" links do nothing while it is null.
     */
    private Meow mMeow;
    /**
     * Holds the ids of comments the current user has banged. Its commentIdList decides both the
     * icon drawn and whether a tap sends bang or unbang.
     */
    private UserContentCache mCommentIdCache;

    /**
     * Child views of one comment row, kept as the row's tag so a recycled row skips the lookups.
     * commentItem is the comment currently bound to the row, read by onClick.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView time;
        public TextView userName;
        public LinkTextView comment;
        public ImageView commentImage;
        public RelativeLayout replyView;
        public TextView userInfo;
        public LinearLayout replies;
        public TextView moreReply;
        public TextView bangCount;
        public LinearLayout bangBtn;
        public ImageView bang;
        public CommentItem commentItem;
    }

    public MeowCommentListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the rows with a first page. A response whose comment_list is null leaves the
     * current rows as they were. The tag item is appended to the response's own hot_comment_list,
     * so the response object is changed too.
     */
    public void setFirstPageData(CommentListResponse response) {
        if (response.comment_list == null) {
            return;
        }

        List<CommentItem> commentList = response.comment_list;

        HotComments hotComments = response.hot_comments;

        // Without hot comments, the response's comment list becomes the row list itself, not a
        // copy, and new comments go to the top.
        if (hotComments == null || hotComments.hot_comment_list == null || hotComments.hot_comment_list.size() <= 0) {
            mComments = commentList;
            addCommentPosition = 0;
        } else {
            // 特殊tag
            CommentItem tagItem = new CommentItem(hotComments.more_hot_comments);

            hotComments.hot_comment_list.add(tagItem);

            // 新评论插入位置：热评及tag之后
            addCommentPosition = hotComments.hot_comment_list.size();

            // 热评 id 表
            Map<String, Boolean> hotCommentIds = new HashMap<>();
            for (CommentItem item : hotComments.hot_comment_list) {
                hotCommentIds.put(item.id, true);
            }

            mComments = new ArrayList<>();

            mComments.addAll(0, hotComments.hot_comment_list);
            // Regular comments keep their order but skip any id already in the hot block, so a
            // comment that is both hot and on the first page shows only once.
            for (CommentItem item : commentList) {
                if (!hotCommentIds.containsKey(item.id)) {
                    mComments.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a further page. If no rows exist yet, the given list itself becomes the row list, so
     * later appends and inserts change the caller's list.
     */
    public void setData(List<CommentItem> comments) {
        if (mComments != null) {
            mComments.addAll(comments);
        } else {
            mComments = comments;
        }
        notifyDataSetChanged();
    }

    public void setMeow(Meow meow) {
        mMeow = meow;
    }

    /**
     * Inserts at addCommentPosition, which is the top of the regular comments, below any hot
     * block.
     */
    public void addData(CommentItem item) {
        if (mComments == null) {
            mComments = new ArrayList<CommentItem>();
        }
        mComments.add(addCommentPosition, item);
        notifyDataSetChanged();
    }

    /**
     * Removes the first row equal to the item. Removing a row before addCommentPosition moves the
     * insert point up by one: with 3 hot comments and the tag (position 4), deleting hot row 1
     * gives 3, still right after the tag. An item not in the list changes nothing but still
     * triggers a refresh.
     */
    public void deleteCommentItem(CommentItem item) {
        int index = mComments.indexOf(item);
        if (index >= 0) {
            mComments.remove(index);
            if (index < addCommentPosition) {
                addCommentPosition--;
            }
        }
        notifyDataSetChanged();
    }

    public void setCommentIdCache(UserContentCache commentIdCache) {
        mCommentIdCache = commentIdCache;
    }

    @Override
    public int getCount() {
        return (mComments != null) ? mComments.size() : 0;
    }

    @Override
    public CommentItem getItem(int position) {
        return (mComments != null) ? mComments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Linear search by id that returns the first matching row, or -1 when none matches.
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
    public int getItemViewType(int position) {
        // Type 0 is the hot tag row and type 1 a comment row, matching the two types
        // getViewTypeCount reports.
        return (getItem(position).isHotTag) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final CommentItem item = getItem(position);
        // The tag row is inflated fresh on every call and does not use convertView.
        if (item != null && item.isHotTag) {
            return hotCommentTagView(item.hasMore);
        } else {
            ViewHolder viewHolder = new ViewHolder();
            // A fresh layout looks up every child once and stores them in the tag, and a recycled
            // one gets them back from it.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                view = layoutInflater.inflate(R.layout.comment_listview_item_layout, null);

                viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
                viewHolder.time = (TextView) view.findViewById(R.id.time);
                viewHolder.userName = (TextView) view.findViewById(R.id.user_name);
                viewHolder.comment = (LinkTextView) view.findViewById(R.id.comment);
                viewHolder.commentImage = (ImageView) view.findViewById(R.id.comment_image);
                viewHolder.replyView = (RelativeLayout) view.findViewById(R.id.rl_reply_view);
                viewHolder.userInfo = (TextView) view.findViewById(R.id.user_info);
                viewHolder.replies = (LinearLayout) view.findViewById(R.id.ll_reply);
                viewHolder.moreReply = (TextView) view.findViewById(R.id.more_reply);
                viewHolder.bangCount = (TextView) view.findViewById(R.id.bangCount);
                viewHolder.bang = (ImageView) view.findViewById(R.id.bang);
                viewHolder.bangBtn = (LinearLayout) view.findViewById(R.id.ll_bang);

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            // The avatar carries the holder as its tag so the shared onClick can find this row's
            // comment.
            viewHolder.icon.setTag(viewHolder);
            viewHolder.icon.setOnClickListener(this);
            // Every field below is filled only when the comment has a user, and otherwise the
            // row's views are not updated.
            if (item != null && item.user != null) {
                viewHolder.commentItem = item;
                viewHolder.userName.setText(item.user.name);

                // Comments with links get spans from getReplacementText and a link movement method
                // so the links respond to taps, and plain comments get the raw text.
                if (item.hasLink()) {
                    viewHolder.comment.setText(item.getReplacementText(mContext, item.text));
                    viewHolder.comment.setLinksClickable(true);
                    viewHolder.comment.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
                    viewHolder.comment.invalidate();
                } else {
                    viewHolder.comment.setText(item.text);
                }

                final String avatarUrl = item.user.avatar_url;
                if (avatarUrl != null && avatarUrl.length() > 0) {
                    ImageLoaderHelper.loadAvatarImage(avatarUrl, viewHolder.icon);
                }

                // The same cache check runs again inside the click listener, so the choice of bang
                // or unbang reflects the cache at tap time.
                if (mCommentIdCache.commentIdList.contains(item.id)) {
                    viewHolder.bang.setImageResource(R.drawable.icon_info_bang_green);
                } else {
                    viewHolder.bang.setImageResource(R.drawable.icon_info_bang);
                }

                viewHolder.bangBtn.setOnClickListener((v -> {
                    // Anonymous users are sent to the login screen instead of banging.
                    if (AppUserContext.sharedContext().isAnonymityUser()) {
                        LoginActivity.launchLoginActivity(mContext);
                    } else {
                        if (mCommentIdCache.commentIdList.contains(item.id)) {
                            mReplyClickHandler.unBangClick(item);
                        } else {
                            mReplyClickHandler.bangClick(item);
                        }
                    }
                }));

                // create_time is treated as seconds and multiplied by 1000 to milliseconds before
                // it is formatted against the current time.
                String showTime = DateUtil.formatTwoDistance(item.create_time * 1000L, System.currentTimeMillis());
                viewHolder.time.setText(showTime);

                viewHolder.userInfo.setText(item.user.getUserInfo());

                // A missing image or an empty raw URL hides the image view. Otherwise the image
                // shows at 125dp square and opens the gallery on tap.
                if (item.img == null || TextUtils.isEmpty(item.img.raw)) {
                    viewHolder.commentImage.setVisibility(View.GONE);
                } else {
                    int size = ViewUtil.dpToPx(125);
                    item.img.displayImageBySize(viewHolder.commentImage, size, size);

                    viewHolder.commentImage.setOnClickListener((v -> {
                        PhotoSlideActivity.launchGallery(mContext, item.img.raw);
                    }));
                    viewHolder.commentImage.setVisibility(View.VISIBLE);
                }
                viewHolder.bangCount.setText(String.valueOf(item.bang_num));

                if (item.reply_list != null && !item.reply_list.isEmpty()) {
                    viewHolder.replyView.setVisibility(View.VISIBLE);

                    // Reply views are rebuilt on every bind, and clearing first keeps a recycled
                    // row from stacking the replies of its previous comment.
                    viewHolder.replies.removeAllViews();

                    for (final ReplyItem i : item.reply_list) {
                        View v = View.inflate(mContext, R.layout.view_item_reply_layout, null);
                        ImageView userAvatar = (ImageView) v.findViewById(R.id.user_avatar);
                        TextView userName = (TextView) v.findViewById(R.id.user_name);
                        LinearLayout replyReplyView = (LinearLayout) v.findViewById(R.id.reply_reply_view);
                        ImageView meowMasterIcon = (ImageView) v.findViewById(R.id.icon_meow_master);
                        TextView replyUserName = (TextView) v.findViewById(R.id.reply_user_name);
                        LinkTextView reply = (LinkTextView) v.findViewById(R.id.reply);

                        // Only reply_type 2 with a mentioned user shows the section naming the
                        // user being replied to.
                        if (i.reply_type == 2 &&
                                i.mentioned_user != null) {
                            replyReplyView.setVisibility(View.VISIBLE);
                            replyUserName.setText(i.mentioned_user.name);
                        } else {
                            replyReplyView.setVisibility(View.GONE);
                        }

                        final User replyUser = i.user;
                        // The author icon appears when the reply's user equals the meow's user,
                        // compared with User.equals.
                        if (mMeow != null && mMeow.user != null && mMeow.user.equals(replyUser)) {
                            meowMasterIcon.setVisibility(View.VISIBLE);
                        }
                        userName.setText((replyUser != null) ? replyUser.name : "");

                        if (replyUser != null && !TextUtils.isEmpty(replyUser.avatar_url)) {
                            ImageLoaderHelper.loadAvatarImage(replyUser.avatar_url, userAvatar);
                        }

                        if (i.hasLink()) {
                            reply.setText(i.getReplacementText(mContext));
                            reply.setLinksClickable(true);
                            // Tapping the link text or anywhere on the reply row calls
                            // replyTextClicked. A long press calls replyTextLongClicked and
                            // returns true, so the event is consumed.
                            reply.setListener((() -> mReplyClickHandler.replyTextClicked(i)));
                            reply.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
                            reply.invalidate();
                        } else {
                            reply.setText(i.text);
                        }

                        v.setOnClickListener(((view1) -> mReplyClickHandler.replyTextClicked(i)));

                        v.setOnLongClickListener(((v1) -> {
                            mReplyClickHandler.replyTextLongClicked(i);
                            return true;
                        }));

                        // The avatar and the name open the reply author's page, and the mentioned
                        // name opens the mentioned user's page.
                        userAvatar.setOnClickListener((v1 -> MONORouter.startUserLineActivity(mContext, replyUser)));

                        userName.setOnClickListener((v1 -> MONORouter.startUserLineActivity(mContext, replyUser)));

                        replyUserName.setOnClickListener((v1 -> MONORouter.startUserLineActivity(mContext, i.mentioned_user)));

                        viewHolder.replies.addView(v);
                    }
                    // When the comment has more replies than are embedded, the link shows the
                    // remainder. For example, replies_num 7 with 3 shown reads 更多4条回复..., and a
                    // tap opens the full reply screen if a meow is set.
                    if (item.replies_num > item.reply_list.size()) {
                        viewHolder.moreReply.setVisibility(View.VISIBLE);
                        viewHolder.moreReply.setText(String.format(Locale.CHINA, "更多%d条回复...", (item.replies_num - item.reply_list.size())));

                        viewHolder.moreReply.setOnClickListener((v -> {
                            if (mMeow != null) {
                                CommentReplyActivity.launchCommentReplyActivity(mContext, item, mMeow, false);
                            }
                        }));
                    } else {
                        viewHolder.moreReply.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.replyView.setVisibility(View.GONE);
                }
            }
        }
        view.requestLayout();
        return view;
    }

    /**
     * Builds the tag row. With hasMore it shows the "more" section, which opens the hot comments
     * screen for the meow. Otherwise it shows the "no more" section and clears the click listener.
     */
    private View hotCommentTagView(boolean hasMore) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.comment_listview_hot_tag_layout, null);

        LinearLayout moreHotCommentLayout = (LinearLayout) view.findViewById(R.id.more_hot_comment);
        LinearLayout noMoreHotCommentLayout = (LinearLayout) view.findViewById(R.id.no_more_hot_comment);

        if (hasMore) {
            moreHotCommentLayout.setVisibility(View.VISIBLE);
            noMoreHotCommentLayout.setVisibility(View.GONE);
            moreHotCommentLayout.setOnClickListener((v) -> {
                if (mMeow != null) {
                    HotCommentsActivity.launchHotCommentsActivity(mContext, mMeow);
                }
            });
        } else {
            moreHotCommentLayout.setVisibility(View.GONE);
            noMoreHotCommentLayout.setVisibility(View.VISIBLE);
            moreHotCommentLayout.setOnClickListener(null);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // The tag is the ViewHolder set in getView, so commentItem is whatever comment that row
        // currently shows.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        switch (view.getId()) {
            case R.id.icon:
                MONORouter.startUserLineActivity(mContext, viewHolder.commentItem.user);
                break;
        }
    }


    /**
     * Receives bang, unbang and reply taps for the host to handle. It is only called from click
     * listeners, so it must be set before the user taps.
     */
    private ReplyTextClickHandler mReplyClickHandler;

    public void setReplyClickHandler(ReplyTextClickHandler clickHandler) {
        mReplyClickHandler = clickHandler;
    }

    /**
     * Callbacks the host implements for reply taps and long presses, and for banging or unbanging
     * a comment.
     */
    public interface ReplyTextClickHandler {
        void replyTextClicked(ReplyItem item);

        void replyTextLongClicked(ReplyItem item);

        void bangClick(CommentItem item);

        void unBangClick(CommentItem item);
    }
}
