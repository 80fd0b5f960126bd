/*
 * Wires a comment row's child views into the holder's fields and later releases them. The
 * constructor looks up each id inside the row view and assigns the result to the matching holder
 * field, failing at once if an id is absent or has the wrong type. unbind then nulls those same
 * fields and drops the holder reference, so it can succeed only once.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class MagazineAdapter$CommentViewHolder_ViewBinding implements Unbinder {
  private MagazineAdapter.CommentViewHolder target;

  public MagazineAdapter$CommentViewHolder_ViewBinding(MagazineAdapter.CommentViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView throws when the id is not found under source and names the field in the
    // message, so a layout that loses one of these ids fails when the holder is built rather than
    // with a later null.
    target.headerGroup = Utils.findRequiredView(source, R.id.header_group, "field 'headerGroup'");
    target.headerDivider = Utils.findRequiredView(source, R.id.divider_header, "field 'headerDivider'");
    target.contentDivider = Utils.findRequiredView(source, R.id.divider_content, "field 'contentDivider'");
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.icon_avatar, "field 'avatarView'", ImageView.class);
    target.commentTitleText = Utils.findRequiredViewAsType(source, R.id.text_comment_title, "field 'commentTitleText'", TextView.class);
    target.commentContentText = Utils.findRequiredViewAsType(source, R.id.text_comment_content, "field 'commentContentText'", TextView.class);
  }

  @Override
  public void unbind() {
    MagazineAdapter.CommentViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently passing.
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
