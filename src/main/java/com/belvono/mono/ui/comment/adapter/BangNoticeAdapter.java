/*
 * Supplies ListView rows for "liked your" notices, one per Notice, each showing the liker's
 * avatar, a coloured sentence naming them and what they liked, and a bottom line with the time and
 * where the item lives. Data comes in through setData, which appends once a list exists, and
 * clear, which empties it; both refresh the list. getView resets a recycled row, fills it from the
 * notice's bang, then wires taps to the user page or to the liked post or comment. The liked kind,
 * read from object_type, drives the sentence, the source label and the click target alike.
 */
package com.belvono.mono.ui.comment.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.BangNotice;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.Notice;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.comment.activity.CommentReplyActivity;
import com.belvono.mono.ui.comment.activity.NoticeMeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.moment.MomentCommentReplyActivity;
import com.belvono.mono.util.ImageLoaderHelper;

import java.util.List;

public class BangNoticeAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The first setData keeps the caller's list object itself, so later appends and clear change
     * that same list.
     */
    private List<Notice> mNotices;

    public BangNoticeAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Notice> noticeList) {
        if (mNotices == null) {
            // Stored as given, not copied, which makes every later setData an append.
            mNotices = noticeList;
        } else {
            mNotices.addAll(noticeList);
        }

        notifyDataSetChanged();
    }

    /**
     * Empties the list, notifies the change and keeps the same list object, so a following
     * setData appends to it.
     */
    public void clear() {
        if (mNotices != null) {
            mNotices.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mNotices != null) {
            return mNotices.size();
        }

        return 0;
    }

    @Override
    public Notice getItem(int position) {
        if (mNotices != null) {
            return mNotices.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh holder is only used for a newly inflated row; a recycled row replaces it with
        // the holder in its tag.
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            view = View.inflate(mContext, R.layout.view_item_notice_bang, null);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.bottomText = (TextView) view.findViewById(R.id.bottom_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Notice notice = mNotices.get(position);
        // Recycled rows still carry the previous notice's text, avatar and listeners, so all are
        // cleared before filling.
        holder.content.setText("");
        holder.bottomText.setText("");
        holder.icon.setImageDrawable(null);
        holder.icon.setOnClickListener(null);
        view.setOnClickListener(null);

        // Rows whose notice or bang is null are returned with their text, avatar and listeners cleared.
        if (notice == null)
            return view;
        BangNotice bangNotice = notice.bang;

        if (bangNotice == null) {
            return view;
        }
        User user = bangNotice.user;
        final Meow meow = bangNotice.meow;
        final CommentItem commentItem = bangNotice.comment;
        // Captured as final locals so the click lambda below uses this row's values even after the
        // row is reused.
        final int objectType = bangNotice.object_type;

        if (user != null) {
            String avatarUrl = user.avatar_url;
            if (avatarUrl != null && avatarUrl.length() > 0) {
                ImageLoaderHelper.loadAvatarImage(avatarUrl, holder.icon);
            }
            // Tapping the avatar opens the liker's user page.
            holder.icon.setOnClickListener(v -> MONORouter.startUserLineActivity(mContext, user));

            String typeStr = "";
            String text = "";
            switch (objectType) {
                case Meow.OBJECT_TYPE_GROUP_MEOW:
                // Group and campaign posts share one wording and take the post text from
                // getMeowText.
                case Meow.OBJECT_TYPE_CAMPAIGN_MEOW: {
                    typeStr = "的帖子";
                    if (meow != null) {
                        text = meow.getMeowText();
                    }
                }
                    break;
                case CommentItem.OBJECT_TYPE_COMMENT: {
                    typeStr = "的评论";
                    if (commentItem != null) {
                        text = commentItem.text;

                        if (commentItem.img != null && !TextUtils.isEmpty(commentItem.img.raw)) {
                            // A comment with a non-empty image raw value gets an image marker
                            // after its text.
                            text = text + " [图片]";
                        }
                    }
                }
                    break;
                default:
                    break;
            }

            // Name and text are HTML-escaped, then sit inside font tags for colouring and are
            // parsed by Html.fromHtml. Null text becomes empty.
            String str = String.format("<font color=\"#16A5AF\">%s</font> 赞了你%s： <font color=\"#666666\">%s</font>",
                    TextUtils.htmlEncode(String.valueOf(user.name)), typeStr, text == null ? "" : TextUtils.htmlEncode(text));
            holder.content.setText(Html.fromHtml(str));
        }

        String source = "";

        // Comment notices take their source from the meow's group just as group posts do;
        // content-kind groups are labelled as a topic station and meow-kind groups as a group.
        if (objectType == Meow.OBJECT_TYPE_GROUP_MEOW || objectType == CommentItem.OBJECT_TYPE_COMMENT) {
            if (meow != null && meow.group != null) {
                if (meow.group.kind == Group.GROUP_KIND_CONTENT) {
                    source = meow.group.name + " 主题站";
                } else if (meow.group.kind == Group.GROUP_KIND_MEOW) {
                    source = meow.group.name + " 小组";
                }
            }

        } else if (objectType == Meow.OBJECT_TYPE_CAMPAIGN_MEOW) {
            if (meow != null && meow.campaign != null) {
                source = meow.campaign.title + " 活动";
            }
        }

        // create_time is in seconds; the long literal keeps the product in long arithmetic, so a
        // value above 2,147,483 seconds does not overflow int when scaled to milliseconds.
        String timeText = DateUtil.getDefaultFormatDate(notice.create_time * 1000L);
        holder.bottomText.setText(String.format("%s %s", timeText, source));
        view.setOnClickListener(v -> {
            switch (objectType) {
                case Meow.OBJECT_TYPE_GROUP_MEOW:
                case Meow.OBJECT_TYPE_CAMPAIGN_MEOW: {
                    if (meow != null) {
                        // Opens the post detail with the meow id and the meow's own object type.
                        NoticeMeowDetailActivity.launchNoticeMeowDetailActivity(mContext, meow.id, meow.getObjectType());
                    }
                }
                    break;
                case CommentItem.OBJECT_TYPE_COMMENT: {
                    if (commentItem != null) {
                        // A comment on a meow opens the meow comment reply screen; without a meow,
                        // a comment on a moment opens the moment reply screen instead, and with
                        // neither nothing happens.
                        if (meow != null) {
                            CommentReplyActivity.launchCommentReplyActivity(mContext, commentItem, meow, true);
                        } else if (commentItem.moment != null) {
                            MomentCommentReplyActivity.launchMomentCommentReplyActivity(mContext, commentItem, commentItem.moment, true);
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        });

        return view;
    }

    /**
     * Caches the three row views in the row's tag so recycling skips findViewById.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView content;
        public TextView bottomText;
    }
}
