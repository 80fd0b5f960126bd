/*
 * Fills UserAlbumView's list and count fields by id when the view binds, and sets them to null on
 * unbind. Each lookup is required and type-checked, so a missing id fails at bind time, and
 * unbinding twice throws.
 */
package com.belvono.mono.ui.tabMono.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class UserAlbumView_ViewBinding implements Unbinder {
    private UserAlbumView target;

    public UserAlbumView_ViewBinding(UserAlbumView target) {
        this(target, target);
    }

    public UserAlbumView_ViewBinding(UserAlbumView target, View source) {
        this.target = target;

        // Bound before initView sets a layout manager and adapter on it, so this id must exist in
        // view_user_album.
        target.mUserAlbumRecyclerView = Utils.findRequiredViewAsType(source, R.id.album_recycler_view, "field 'mUserAlbumRecyclerView'", RecyclerView.class);
        target.mUserAlbumCount = Utils.findRequiredViewAsType(source, R.id.album_count, "field 'mUserAlbumCount'", TextView.class);
    }

    @Override
    public void unbind() {
        UserAlbumView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserAlbumRecyclerView = null;
        target.mUserAlbumCount = null;
    }
}
