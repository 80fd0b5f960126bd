package com.belvono.mono.ui.music;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;

public class LrcActivity$$ViewBinder<T extends LrcActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws when the layout lacks the id, and castView throws when the view has
    // another type. The quoted field name appears in those error messages.
    View view;
    view = (View) finder.findRequiredView(source, R.id.music_image, "field 'mMusicImage'");
    target.mMusicImage = (ImageView) finder.castView(view, R.id.music_image, "field 'mMusicImage'");
    view = (View) finder.findRequiredView(source, R.id.btn_music_play, "field 'mBtnMusicPlay'");
    target.mBtnMusicPlay = (ImageView) finder.castView(view, R.id.btn_music_play, "field 'mBtnMusicPlay'");
    view = (View) finder.findRequiredView(source, R.id.music_progress_bar, "field 'mMusicProgressBar'");
    target.mMusicProgressBar = (ProgressBar) finder.castView(view, R.id.music_progress_bar, "field 'mMusicProgressBar'");
    view = (View) finder.findRequiredView(source, R.id.music_progress, "field 'mMusicProgress'");
    target.mMusicProgress = (TextView) finder.castView(view, R.id.music_progress, "field 'mMusicProgress'");
    view = (View) finder.findRequiredView(source, R.id.music_duration, "field 'mMusicDuration'");
    target.mMusicDuration = (TextView) finder.castView(view, R.id.music_duration, "field 'mMusicDuration'");
    view = (View) finder.findRequiredView(source, R.id.music_name, "field 'mMusicName'");
    target.mMusicName = (TextView) finder.castView(view, R.id.music_name, "field 'mMusicName'");
    view = (View) finder.findRequiredView(source, R.id.music_desc, "field 'mMusicDesc'");
    target.mMusicDesc = (TextView) finder.castView(view, R.id.music_desc, "field 'mMusicDesc'");
    view = (View) finder.findRequiredView(source, R.id.music_lrc, "field 'mMusicLrc'");
    target.mMusicLrc = (TextView) finder.castView(view, R.id.music_lrc, "field 'mMusicLrc'");
    view = (View) finder.findRequiredView(source, R.id.music_scroll_view, "field 'mMusicScrollView'");
    // The cast is to MusicLyricsScrollView, so the layout must declare that class or a subclass of
    // it under this id.
    target.mMusicScrollView = (MusicLyricsScrollView) finder.castView(view, R.id.music_scroll_view, "field 'mMusicScrollView'");
    view = (View) finder.findRequiredView(source, R.id.btn_player, "field 'mMusicPlayerBtn'");
    target.mMusicPlayerBtn = (ImageView) finder.castView(view, R.id.btn_player, "field 'mMusicPlayerBtn'");
    view = (View) finder.findRequiredView(source, R.id.lrc_framelayout, "field 'mLrcFrameLayout'");
    target.mLrcFrameLayout = (FrameLayout) finder.castView(view, R.id.lrc_framelayout, "field 'mLrcFrameLayout'");
    view = (View) finder.findRequiredView(source, R.id.ll_lrc_main, "field 'mLinearLayout'");
    target.mLinearLayout = (LinearLayout) finder.castView(view, R.id.ll_lrc_main, "field 'mLinearLayout'");
    view = (View) finder.findRequiredView(source, R.id.lrc_bottom_bar_menu, "field 'mBottomBar'");
    target.mBottomBar = (FrameLayout) finder.castView(view, R.id.lrc_bottom_bar_menu, "field 'mBottomBar'");
    view = (View) finder.findRequiredView(source, R.id.tv_lrc, "field 'mLrcText'");
    target.mLrcText = (TextView) finder.castView(view, R.id.tv_lrc, "field 'mLrcText'");
  }

  /**
   * Drops every view reference so the activity no longer holds the view tree. These fields read as
   * null after this runs.
   */
  @Override
  public void unbind(T target) {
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
