/*
 * Binds the six view fields of MagazineCommentView's CommentViewHolder to the views of one
 * inflated comment item, and nulls them again in unbind. The holder's constructor triggers this
 * binding, so every field is set before bindData runs.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class MagazineCommentView$CommentViewHolder_ViewBinding implements Unbinder {
    private MagazineCommentView.CommentViewHolder target;

    @UiThread
    public MagazineCommentView$CommentViewHolder_ViewBinding(MagazineCommentView.CommentViewHolder target, View source) {
        this.target = target;

        // The group and divider fields are plain Views, so they are looked up without a cast; the
        // avatar and text fields are cast to their widget types.
        target.headerGroup = Utils.findRequiredView(source, R.id.header_group, "field 'headerGroup'");
        target.headerDivider = Utils.findRequiredView(source, R.id.divider_header, "field 'headerDivider'");
        target.contentDivider = Utils.findRequiredView(source, R.id.divider_content, "field 'contentDivider'");
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.icon_avatar, "field 'avatarView'", ImageView.class);
        target.commentTitleText = Utils.findRequiredViewAsType(source, R.id.text_comment_title, "field 'commentTitleText'", TextView.class);
        target.commentContentText = Utils.findRequiredViewAsType(source, R.id.text_comment_content, "field 'commentContentText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MagazineCommentView.CommentViewHolder target = this.target;
        // Unbinding twice throws, since the first call drops the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headerGroup = null;
        target.headerDivider = null;
        target.contentDivider = null;
        target.avatarView = null;
        target.commentTitleText = null;
        target.commentContentText = null;
    }
}
