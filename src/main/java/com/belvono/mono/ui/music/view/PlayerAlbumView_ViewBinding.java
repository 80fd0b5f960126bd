/*
 * Binds PlayerAlbumView's view fields to their layout ids and clears them again. The constructor
 * looks up each id under the source view and casts it to the field's type, failing with the quoted
 * field name when a view is missing. unbind sets every field to null and may run only once.
 */
package com.belvono.mono.ui.music.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class PlayerAlbumView_ViewBinding implements Unbinder {
  private PlayerAlbumView target;

  @UiThread
  public PlayerAlbumView_ViewBinding(PlayerAlbumView target) {
    // Uses the view itself as the root to search for the ids.
    this(target, target);
  }

  @UiThread
  public PlayerAlbumView_ViewBinding(PlayerAlbumView target, View source) {
    this.target = target;

    target.mMusicImage = Utils.findRequiredViewAsType(source, R.id.music_image, "field 'mMusicImage'", ImageView.class);
    target.mMusicGroup = Utils.findRequiredViewAsType(source, R.id.music_group, "field 'mMusicGroup'", TextView.class);
    target.mMusicTitle = Utils.findRequiredViewAsType(source, R.id.music_title, "field 'mMusicTitle'", TextView.class);
    target.mMusicDownload = Utils.findRequiredViewAsType(source, R.id.music_download, "field 'mMusicDownload'", LinearLayout.class);
    target.mMusicAlbumLayout = Utils.findRequiredViewAsType(source, R.id.music_album_layout, "field 'mMusicAlbumLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerAlbumView target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMusicImage = null;
    target.mMusicGroup = null;
    target.mMusicTitle = null;
    target.mMusicDownload = null;
    target.mMusicAlbumLayout = null;
  }
}
