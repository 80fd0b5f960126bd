/*
 * Shows notices that someone replied to the user. Each row gives the replier's avatar, a colored
 * line of name, fixed text and reply content, and the related meow's title when there is one.
 * setData swaps in a whole new list and refreshes. getView reuses row views through a ViewHolder
 * kept as the view's tag, and tapping the avatar opens the replier's page.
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
import com.belvono.mono.model.ReplyNotice;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.ImageLoaderHelper;

import java.util.List;

public class ReplyNoticeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Null until setData is called, and getCount reports zero until then.
     */
    private List<ReplyNotice> mReplyNotices;

    public class ViewHolder {
        public ImageView icon;
        public TextView content;
        public TextView item_title;
    }

    public ReplyNoticeAdapter(Context context) {
        mContext = context;
    }

    /**
     * The given list is used directly, not copied, and replaces any previous one.
     */
    public void setData(List<ReplyNotice> replyNotices) {
        mReplyNotices = replyNotices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mReplyNotices != null) ? mReplyNotices.size() : 0;
    }

    @Override
    public ReplyNotice getItem(int position) {
        return (mReplyNotices != null) ? mReplyNotices.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // A new row looks up its three child views once, and a recycled row gets them back from
        // its tag.
        if (view == null) {
            view = View.inflate(mContext, R.layout.view_item_notice_bang, null);

            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            viewHolder.content = (TextView) view.findViewById(R.id.content);
            viewHolder.item_title = (TextView) view.findViewById(R.id.item_title);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final ReplyNotice replyNotice = mReplyNotices.get(position);

        if (replyNotice != null) {
            final String avatarUrl = replyNotice.user.avatar_url;
            // Without an avatar URL the image is cleared, so a recycled row does not keep another
            // user's picture.
            if (avatarUrl != null && avatarUrl.length() > 0) {
                ImageLoaderHelper.loadAvatarImage(avatarUrl, viewHolder.icon);
            } else {
                viewHolder.icon.setImageDrawable(null);
            }

            final User replyUser = replyNotice.user;
            viewHolder.icon.setOnClickListener((v -> {
                if (replyUser != null) {
                    MONORouter.startUserLineActivity(mContext, replyUser);
                }
            }));

            // The name and content are HTML-escaped before going into the font tags, so any markup
            // in them shows as text rather than being parsed by Html.fromHtml.
            StringBuilder sb = new StringBuilder();
            sb
                    .append("<font color=\"#16B8AA\">").append(TextUtils.htmlEncode(String.valueOf(replyNotice.user.name))).append("</font>")
                    .append("<font color=\"#999999\"> 回复了你 </font>")
                    .append("<font color=\"#333333\">").append(TextUtils.htmlEncode(String.valueOf(replyNotice.content))).append("</font>");

            viewHolder.content.setText(Html.fromHtml(sb.toString()));

            // The title line is hidden when there is no meow or its title is empty, which also
            // resets a recycled row.
            if (replyNotice.meow != null && !replyNotice.meow.title.isEmpty()) {
                viewHolder.item_title.setVisibility(View.VISIBLE);
                viewHolder.item_title.setText(replyNotice.meow.title);
            } else {
                viewHolder.item_title.setVisibility(View.GONE);
            }

            final String commentId = replyNotice.comment.comment_id;

            view.setOnClickListener((v -> {
            }));
        }

        view.requestLayout();
        return view;
    }
}
