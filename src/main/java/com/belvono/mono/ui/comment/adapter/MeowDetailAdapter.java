/*
 * Shows the comments on one meow as list rows. Each row has the author, the time, the text, an
 * optional image, the bang state and count, and inline replies. setData appends pages and addData
 * puts a new comment at the top; each change redraws the list. Rows read their bang state from the
 * comment-id cache and send bang and reply actions to the handler, so setCommentIdCache and
 * setReplyClickHandler must be called before any row with a user is drawn. Tapping an avatar or a
 * name opens that user's timeline through the router.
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
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.UserContentCache;
import com.belvono.mono.ui.comment.activity.CommentReplyActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class MeowDetailAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Caches a row's views and the comment it shows. The avatar's tag is set to this holder so
     * onClick can find the row's comment.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView userName;
        public TextView time;
        public TextView comment;
        public ImageView commentImage;
        public RelativeLayout replyView;
        public TextView userInfo;
        public TextView bangCount;
        public ImageView bang;
        public LinearLayout replies;
        public TextView moreReply;

        public CommentItem commentItem;
    }

    private Context mContext;

    /**
     * Null until the first setData or addData. The first setData keeps the given list itself and
     * later pages are appended to it, so that list must be modifiable.
     */
    private List<CommentItem> mComments;

    /**
     * Read on every bound row and on every bang tap. Ids in its commentIdList get the green bang
     * icon, and tapping such a row calls unBangClick.
     */
    private UserContentCache mCommentIdCache;

    /**
     * Used to mark replies written by the meow's author and to open the full reply screen; when it
     * is null, neither happens.
     */
    private Meow mMeow;
    
    private ReplyTextClickHandler mReplyClickHandler;

    public MeowDetailAdapter(Context context) {
        mContext = context;
    }

    /**
     * The first call keeps the given list; later calls append to it. Loading a 20-comment page
     * after a first 20-comment page gives 40 rows.
     */
    public void setData(List<CommentItem> newComments) {
        if (mComments == null) {
            mComments = newComments;
        } else {
            mComments.addAll(newComments);
        }
        this.notifyDataSetChanged();
    }

    public void setMeow(Meow meow) {
        this.mMeow = meow;
    }

    /**
     * Inserts at position 0 so the new comment shows first, and creates the list if no data has
     * arrived yet.
     */
    public void addData(CommentItem newItem) {
        if (mComments == null) {
            mComments = new ArrayList<CommentItem>();
        }
        mComments.add(0, newItem);
        this.notifyDataSetChanged();
    }

    /**
     * Removes by CommentItem.equals. If no data was ever set, mComments is null and this call
     * throws.
     */
    public void deleteCommentItem(CommentItem item) {
        mComments.remove(item);
        this.notifyDataSetChanged();
    }

    public void setCommentIdCache(UserContentCache commentIds) {
        mCommentIdCache = commentIds;
    }

    public int getCount() {
        return mComments != null ? mComments.size() : 0;
    }

    public CommentItem getItem(int position) {
        return mComments != null ? mComments.get(position) : null;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Linear scan that returns the first index whose comment id equals the string, or -1. It needs
     * data to be set and every item to have a non-null id.
     */
    public int getPositionByCommentId(String commentId) {
        for (int i = 0; i < mComments.size(); i++) {
            if (getItem(i).id.equals(commentId)) {
                return i;
            }
        }

        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on each call, but a recycled view swaps it for its tagged holder,
        // so the new one is kept only for freshly inflated rows.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            // Inflated without a parent, so the layout_ params on the row layout's root are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_listview_item_layout, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.time = (TextView)convertView.findViewById(R.id.time);
            holder.userName = (TextView)convertView.findViewById(R.id.user_name);
            holder.comment = (TextView)convertView.findViewById(R.id.comment);
            holder.commentImage = (ImageView) convertView.findViewById(R.id.comment_image);
            holder.replyView = (RelativeLayout)convertView.findViewById(R.id.rl_reply_view);
            holder.userInfo = (TextView)convertView.findViewById(R.id.user_info);
            holder.replies = (LinearLayout) convertView.findViewById(R.id.ll_reply);
            holder.moreReply = (TextView) convertView.findViewById(R.id.more_reply);
            holder.bangCount = (TextView)convertView.findViewById(R.id.bangCount);
            holder.bang = (ImageView)convertView.findViewById(R.id.bang);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set again on every bind because the empty-row branch below removes this listener from
        // recycled rows.
        holder.icon.setTag(holder);
        holder.icon.setOnClickListener(this);
        final CommentItem item = getItem(position);

        // Rows with no item or no user are cleared of name, text, comment and avatar listener.
        if (item == null || item.user == null) {
            holder.commentItem = null;
            holder.icon.setOnClickListener(null);
            holder.userName.setText("");
            holder.comment.setText("");
            convertView.requestLayout();
            return convertView;
        }

        // Stored so the shared avatar onClick can find this row's user.
        holder.commentItem = item;

        // user name
        holder.userName.setText(item.user.name);

        // comment
        holder.comment.setText(item.text);

        // user head icon
        String headIconUrl = item.user.avatar_url;
        // Clearing the drawable when there is no URL stops a recycled row from showing the
        // previous user's avatar.
        if (headIconUrl != null && headIconUrl.length() > 0)
        {
            ImageLoaderHelper.loadAvatarImage(headIconUrl, holder.icon);
        } else {
            holder.icon.setImageDrawable(null);
        }

        // bang status
        if (mCommentIdCache.commentIdList.contains(item.id)) {
            holder.bang.setImageResource(R.drawable.icon_info_bang_green);
        } else {
            holder.bang.setImageResource(R.drawable.icon_info_bang);
        }

        // The tap checks the cache at click time: cached ids call unBangClick and others call
        // bangClick. The handler is called without a null check.
        holder.bang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommentIdCache.commentIdList.contains(item.id)) {
                    mReplyClickHandler.unBangClick(item);
                } else {
                    mReplyClickHandler.bangClick(item);
                }
            }
        });

        // reply time
        long time = item.create_time * 1000;
        // create_time is multiplied by 1000 and compared with currentTimeMillis, so it is read as
        // seconds. For example, 1,000 becomes 1,000,000 ms before the distance to now is
        // formatted.
        String timeStr = DateUtil.formatTwoDistance(time, System.currentTimeMillis());
        holder.time.setText(timeStr);

        // user info
        holder.userInfo.setText(item.user.getUserInfo());

        // comment image
        if (item.img != null && !TextUtils.isEmpty(item.img.raw)) {
            // Tapping the image opens the gallery with the raw URL. Rows without an image hide
            // this view so a recycled row does not keep an old picture.
            item.img.loadRawToImageView(holder.commentImage);
            holder.commentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoSlideActivity.launchGallery(mContext, item.img.raw);
                }
            });
            holder.commentImage.setVisibility(View.VISIBLE);
        } else {
            holder.commentImage.setVisibility(View.GONE);
        }

        // bang count
        holder.bangCount.setText(String.valueOf(item.bang_num));

        // replies
        if (item.reply_list != null && !item.reply_list.isEmpty()) {
            // The old reply views are removed first, because a recycled row still holds the
            // previous comment's replies.
            holder.replyView.setVisibility(View.VISIBLE);

            // reply
            holder.replies.removeAllViews();
            // Each reply gets a newly inflated view, so its visibilities start from the layout
            // defaults.
            for (final ReplyItem replyItem : item.reply_list) {
                View reply = View.inflate(mContext, R.layout.view_item_reply_layout, null);
                ImageView replyUserAvatar = (ImageView) reply.findViewById(R.id.user_avatar);
                TextView replyUserName = (TextView) reply.findViewById(R.id.user_name);
                LinearLayout rReplyView = (LinearLayout)reply.findViewById(R.id.reply_reply_view);
                ImageView iconMeowMaster = (ImageView)reply.findViewById(R.id.icon_meow_master);
                TextView rReplyUserName = (TextView) reply.findViewById(R.id.reply_user_name);
                TextView replyTv = (TextView) reply.findViewById(R.id.reply);

                // Only reply_type 2 with a mentioned user shows the mentioned user's name; every
                // other case hides that part.
                if (replyItem.reply_type == 2 && replyItem.mentioned_user != null) {
                    rReplyView.setVisibility(View.VISIBLE);
                    rReplyUserName.setText(replyItem.mentioned_user.name);
                } else {
                    rReplyView.setVisibility(View.GONE);
                }

                // Compares the meow's author with the reply's user through User.equals. The icon
                // is only ever made visible here, which works because each reply view is new.
                if (mMeow != null && mMeow.user != null && mMeow.user.equals(replyItem.user)) {
                    iconMeowMaster.setVisibility(View.VISIBLE);
                }

                // Unlike the comment row, which checks item.user, this dereferences replyItem.user
                // without a null check.
                replyUserName.setText(replyItem.user.name);
                // With no avatar URL, the new view keeps the layout's own image.
                if (!TextUtils.isEmpty(replyItem.user.avatar_url)) {
                    ImageLoaderHelper.loadAvatarImage(replyItem.user.avatar_url, replyUserAvatar);
                }
                replyTv.setText(replyItem.text);

                reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mReplyClickHandler.replyTextClicked(replyItem);
                    }
                });

                // Returning true consumes the long press, so the plain click does not also fire.
                reply.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mReplyClickHandler.replyTextLongClicked(replyItem);
                        return true;
                    }
                });

                replyUserAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MONORouter.startUserLineActivity(mContext, replyItem.user);
                    }
                });

                replyUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MONORouter.startUserLineActivity(mContext, replyItem.user);
                    }
                });

                // Opens the mentioned user's timeline. When there is no mentioned user, this part
                // is hidden and cannot be tapped.
                rReplyUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MONORouter.startUserLineActivity(mContext, replyItem.mentioned_user);
                    }
                });

                holder.replies.addView(reply);
            }

            // more reply
            if (item.replies_num > item.reply_list.size()) {
                // Shows the count of replies not shown inline. With replies_num 7 and 3 inline
                // replies, the format fills in 4.
                holder.moreReply.setVisibility(View.VISIBLE);
                holder.moreReply.setText(String.format("更多%d条回复...", item.replies_num - item.reply_list.size()));
                holder.moreReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a meow, the tap does nothing.
                        if (mMeow != null) {
                            CommentReplyActivity.launchCommentReplyActivity(mContext,
                                    item, mMeow,false);
                        }
                    }
                });
            } else {
                holder.moreReply.setVisibility(View.GONE);
            }
        } else {
            holder.replyView.setVisibility(View.GONE);
        }

        // Requests a new layout pass because the row's height changes with the image and the
        // number of replies.
        convertView.requestLayout();

        return convertView;
    }

    public void onClick(View v)
    {
        // Reads the holder stored as the avatar's tag. Only the avatar registers this listener, so
        // any other id falls to default.
        ViewHolder holder = (ViewHolder) v.getTag();

        switch (v.getId()) {
            case R.id.icon:
                MONORouter.startUserLineActivity(mContext, holder.commentItem.user);
                break;
            default:
                break;
        }
    }

    public void setReplyClickHandler(ReplyTextClickHandler replyClickHandler) {
        this.mReplyClickHandler = replyClickHandler;
    }

    /**
     * Callbacks supplied by the owner for bang toggles and reply taps. getView calls them without
     * null checks, so the handler must be set first.
     */
    public interface ReplyTextClickHandler {
        public void bangClick(CommentItem commentItem);
        public void unBangClick(CommentItem commentItem);
        public void replyTextClicked(ReplyItem replyItem);
        public void replyTextLongClicked(ReplyItem replyItem);
    }
}
