package com.belvono.mono.ui.music.activity;

import android.view.View;

/**
 * The history screen has the views and clicks of the current-queue screen and binds them the same
 * way.
 */
public class HistoryPlaylistActivity_ViewBinding extends CurrentPlaylistActivity_ViewBinding {

  public HistoryPlaylistActivity_ViewBinding(HistoryPlaylistActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HistoryPlaylistActivity_ViewBinding(HistoryPlaylistActivity target, View source) {
    super(target, source);
  }
}
