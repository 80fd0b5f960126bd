/*
 * Renders a list of comments as stacked item views inside a vertical BaseView. configureComment
 * rebuilds the children from the list and gives each comment a state from its position; each
 * item's CommentViewHolder turns that state into header and divider visibility, then fills the
 * avatar, title and text and wires taps to the user page and the magazine page. mComments
 * remembers the last list so the same list object is not rebuilt.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.MagazineCommentItem;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.magazine.activity.MagazineActivity;
import com.belvono.mono.util.ActivityUtils;
import com.belvono.mono.util.ImageLoaderHelper;

import java.util.List;

public class MagazineCommentView extends BaseView {

    /**
     * Last list passed to configureComment, compared by reference rather than by content.
     */
    private List<CommentItem> mComments;

    public MagazineCommentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void configureComment(List<CommentItem> comments) {
        // Null or empty input clears every item and is still stored, so the reference check below
        // compares against it next time.
        if (comments == null || comments.isEmpty()) {
            removeAllViews();
            mComments = comments;
            return;
        }

        // The same list object means the views already show it; a list changed in place is not
        // redrawn.
        if (mComments == comments) {
            return;
        }

        removeAllViews();
        int length = comments.size();
        // A lone comment uses STATE_FULL: header shown, no content divider.
        if (length == 1) {
            CommentItem comment = comments.get(0);

            MagazineCommentItem itemData = new MagazineCommentItem(MagazineCommentItem.State.STATE_FULL, comment);
            View itemView = inflate(getContext(), R.layout.view_magazine_comment_item, null);
            CommentViewHolder viewHolder = new CommentViewHolder(itemView);
            viewHolder.bindData(itemData);
            addView(itemView);
        } else {
            // With several comments the first is the header, the last the footer and the rest
            // content, e.g. three give header, content, footer and two give header, footer.
            for (int i = 0; i < length; i++) {
                CommentItem comment = comments.get(i);
                MagazineCommentItem.State state;
                if (i == 0) {
                    state = MagazineCommentItem.State.STATE_HEADER;
                } else if (i == length - 1) {
                    state = MagazineCommentItem.State.STATE_FOOTER;
                } else {
                    state = MagazineCommentItem.State.STATE_CONTENT;
                }

                MagazineCommentItem itemData = new MagazineCommentItem(state, comment);
                View itemView = inflate(getContext(), R.layout.view_magazine_comment_item, null);
                CommentViewHolder viewHolder = new CommentViewHolder(itemView);
                viewHolder.bindData(itemData);
                addView(itemView);
            }
        }
        mComments = comments;
    }

    static class CommentViewHolder {
        @BindView(R.id.header_group)
        View headerGroup;
        @BindView(R.id.divider_header)
        View headerDivider;
        @BindView(R.id.divider_content)
        View contentDivider;
        @BindView(R.id.icon_avatar)
        ImageView avatarView;
        @BindView(R.id.text_comment_title)
        TextView commentTitleText;
        @BindView(R.id.text_comment_content)
        TextView commentContentText;

        private View itemView;

        public CommentViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * HEADER shows the header group and both dividers, CONTENT only the content divider,
         * FOOTER none of them, FULL the header group and header divider.
         */
        private void bindData(MagazineCommentItem item) {
            itemView.setBackgroundResource(R.color.white);
            switch (item.state) {
                case STATE_HEADER:
                    headerDivider.setVisibility(VISIBLE);
                    headerGroup.setVisibility(VISIBLE);
                    contentDivider.setVisibility(VISIBLE);
                    break;
                case STATE_CONTENT:
                    headerDivider.setVisibility(GONE);
                    headerGroup.setVisibility(GONE);
                    contentDivider.setVisibility(VISIBLE);
                    break;
                case STATE_FOOTER:
                    headerDivider.setVisibility(GONE);
                    headerGroup.setVisibility(GONE);
                    contentDivider.setVisibility(GONE);
                    break;
                case STATE_FULL:
                    headerDivider.setVisibility(VISIBLE);
                    headerGroup.setVisibility(VISIBLE);
                    contentDivider.setVisibility(GONE);
                    break;
            }

            CommentItem comment = item.comment;
            // A null comment leaves the item with only its background and visibility set.
            if (comment == null) {
                return;
            }

            // The empty listener makes the header group clickable, so taps on it stop there and do
            // not reach the item's magazine listener.
            headerGroup.setOnClickListener(v -> {

            });

            // Avatar taps open the commenting user's page; other taps on the item open the
            // magazine given by magazine_id.
            avatarView.setOnClickListener(v -> {
                MONORouter.startUserLineActivity(v.getContext(), comment.user);
            });
            itemView.setOnClickListener(v -> {
                MagazineActivity.startMagazineActivity(ActivityUtils.getActivity(v.getContext()), comment.magazine_id);
            });

            User user = comment.user;
            // Without a user or avatar URL the image is cleared with resource 0; otherwise
            // ImageLoaderHelper loads it with 3 as its corner argument.
            if (user == null || TextUtils.isEmpty(user.avatar_url)) {
                avatarView.setImageResource(0);
            } else {
                ImageLoaderHelper.loadRoundRectangleImageWithUrl(user.avatar_url, avatarView, 3);
            }

            commentContentText.setText(comment.text);

            // The title holds the user name in a fixed color plus a space, then the label and
            // magazine name in black. For a three-letter name, the name span covers 0 to 3, the
            // space makes pos2 equal 4, and the black span runs from there to the closing bracket;
            // with no name pos2 stays 0.
            int pos1 = 0;
            int pos2 = 0;
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (user != null && !TextUtils.isEmpty(user.name)) {
                ssb.append(user.name);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#16A5AF")), pos1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.append(" ");
            }

            pos2 = ssb.length();
            String magazineName = comment.magazine_name;
            if (!TextUtils.isEmpty(magazineName)) {
                ssb.append("评论 ").append("『").append(magazineName).append("』");
                ssb.setSpan(new ForegroundColorSpan(Color.BLACK), pos2, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            commentTitleText.setText(ssb);
        }
    }
}
