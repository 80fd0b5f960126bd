/*
 * Wires PlaylistActivity's playlist name label, favorite icon and list to views found under a
 * source view, and sends clicks on the favorite icon and back button to the activity's
 * onClick(View). The constructor fills the fields and attaches the listeners, and unbind undoes
 * both; it may run only once per binding.
 */
package com.belvono.mono.ui.music.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class PlaylistActivity_ViewBinding implements Unbinder {
  private PlaylistActivity target;

  private View view2131296761;

  private View view2131296312;

  public PlaylistActivity_ViewBinding(PlaylistActivity target) {
    // Views are looked up under the window's decor view, so the activity's content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public PlaylistActivity_ViewBinding(final PlaylistActivity target, View source) {
    this.target = target;

    target.mPlaylistName = Utils.findRequiredViewAsType(source, R.id.playlist_name, "field 'mPlaylistName'", TextView.class);
    View view;
    // The favorite icon is looked up once and used both as a field and as a click source; the view
    // is kept so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.icon_fav, "field 'mBtnFav' and method 'onClick'");
    target.mBtnFav = Utils.castView(view, R.id.icon_fav, "field 'mBtnFav'", ImageView.class);
    view2131296761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    view2131296312 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PlaylistActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaylistName = null;
    target.mBtnFav = null;
    target.mRecycler = null;

    view2131296761.setOnClickListener(null);
    view2131296761 = null;
    view2131296312.setOnClickListener(null);
    view2131296312 = null;
  }
}
