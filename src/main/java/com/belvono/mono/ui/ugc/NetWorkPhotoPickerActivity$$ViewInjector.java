package com.belvono.mono.ui.ugc;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;

public class NetWorkPhotoPickerActivity$$ViewInjector<T extends NetWorkPhotoPickerActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancelButton'");
    target.mCancelButton = finder.castView(view, R.id.cancel, "field 'mCancelButton'");
    view = finder.findRequiredView(source, R.id.photos, "field 'mPreImageRecyclerView'");
    target.mPreImageRecyclerView = finder.castView(view, R.id.photos, "field 'mPreImageRecyclerView'");
  }

  /**
   * Clears the bound views so the activity no longer holds them.
   */
  @Override public void reset(T target) {
    target.mRootView = null;
    target.mCancelButton = null;
    target.mPreImageRecyclerView = null;
  }
}
