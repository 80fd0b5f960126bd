/*
 * Looks up fourteen views of the lyrics screen under a given root view and stores them in the
 * LrcActivity's fields, then clears those fields again in unbind. There is only one constructor,
 * so the caller must pass the root view to search. No click listeners are set, so unbind has only
 * field references to drop.
 */
package com.belvono.mono.ui.music;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class LrcActivity_ViewBinding implements Unbinder {
  private LrcActivity target;

  /**
   * Each lookup throws if the id is missing under source or the view has another type, and the
   * quoted text names the field in that error. music_scroll_view is looked up as the app's own
   * MusicLyricsScrollView, so the layout must use that class for it.
   */
  public LrcActivity_ViewBinding(LrcActivity target, View source) {
    this.target = target;

    target.mMusicImage = Utils.findRequiredViewAsType(source, R.id.music_image, "field 'mMusicImage'", ImageView.class);
    target.mBtnMusicPlay = Utils.findRequiredViewAsType(source, R.id.btn_music_play, "field 'mBtnMusicPlay'", ImageView.class);
    target.mMusicProgressBar = Utils.findRequiredViewAsType(source, R.id.music_progress_bar, "field 'mMusicProgressBar'", ProgressBar.class);
    target.mMusicProgress = Utils.findRequiredViewAsType(source, R.id.music_progress, "field 'mMusicProgress'", TextView.class);
    target.mMusicDuration = Utils.findRequiredViewAsType(source, R.id.music_duration, "field 'mMusicDuration'", TextView.class);
    target.mMusicName = Utils.findRequiredViewAsType(source, R.id.music_name, "field 'mMusicName'", TextView.class);
    target.mMusicDesc = Utils.findRequiredViewAsType(source, R.id.music_desc, "field 'mMusicDesc'", TextView.class);
    target.mMusicLrc = Utils.findRequiredViewAsType(source, R.id.music_lrc, "field 'mMusicLrc'", TextView.class);
    target.mMusicScrollView = Utils.findRequiredViewAsType(source, R.id.music_scroll_view, "field 'mMusicScrollView'", MusicLyricsScrollView.class);
    target.mMusicPlayerBtn = Utils.findRequiredViewAsType(source, R.id.btn_player, "field 'mMusicPlayerBtn'", ImageView.class);
    target.mLrcFrameLayout = Utils.findRequiredViewAsType(source, R.id.lrc_framelayout, "field 'mLrcFrameLayout'", FrameLayout.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_lrc_main, "field 'mLinearLayout'", LinearLayout.class);
    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.lrc_bottom_bar_menu, "field 'mBottomBar'", FrameLayout.class);
    target.mLrcText = Utils.findRequiredViewAsType(source, R.id.tv_lrc, "field 'mLrcText'", TextView.class);
  }

  @Override
  public void unbind() {
    LrcActivity target = this.target;
    // A second unbind fails here, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its references to the views once it is unbound.
    target.mMusicImage = null;
    target.mBtnMusicPlay = null;
    target.mMusicProgressBar = null;
    target.mMusicProgress = null;
    target.mMusicDuration = null;
    target.mMusicName = null;
    target.mMusicDesc = null;
    target.mMusicLrc = null;
    target.mMusicScrollView = null;
    target.mMusicPlayerBtn = null;
    target.mLrcFrameLayout = null;
    target.mLinearLayout = null;
    target.mBottomBar = null;
    target.mLrcText = null;
  }
}
