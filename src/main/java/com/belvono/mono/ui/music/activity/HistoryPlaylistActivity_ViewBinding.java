package com.belvono.mono.ui.music.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

/**
 * Binds HistoryPlaylistActivity's title and list, and routes the back and clear clicks to
 * onClick(View); unbind() may run only once.
 */
public class HistoryPlaylistActivity_ViewBinding implements Unbinder {
  private HistoryPlaylistActivity target;

  private View viewBack;

  private View viewBtnClear;

  public HistoryPlaylistActivity_ViewBinding(HistoryPlaylistActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public HistoryPlaylistActivity_ViewBinding(final HistoryPlaylistActivity target, View source) {
    this.target = target;

    View view;
    target.mListTitle = Utils.findRequiredViewAsType(source, R.id.list_title, "field 'mListTitle'", TextView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.song_list, "field 'mRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onClick'");
    viewBtnClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HistoryPlaylistActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListTitle = null;
    target.mRecycler = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewBtnClear.setOnClickListener(null);
    viewBtnClear = null;
  }
}
