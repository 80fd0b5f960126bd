/*
 * Binds MagazineTabFragment's two RecyclerViews, routes clicks on the search and creator-request
 * buttons to its onClick, and undoes all of it on unbind. Each click passes through
 * DebouncingOnClickListener, which drops further clicks that arrive in quick succession. The
 * button views are kept in fields so that unbind can detach their listeners.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class MagazineTabFragment_ViewBinding implements Unbinder {
  private MagazineTabFragment target;

  private View viewBtnSearch;

  private View viewBtnCreatorRequest;

  public MagazineTabFragment_ViewBinding(final MagazineTabFragment target, View source) {
    this.target = target;

    target.mTypeRecyclerView = Utils.findRequiredViewAsType(source, R.id.magazine_type_recycler, "field 'mTypeRecyclerView'", RecyclerView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.magazine_recycler, "field 'mRecyclerView'", RecyclerView.class);
    // Required lookup: a layout without this id fails at bind time, and the error names the
    // onClick method.
    viewBtnSearch = Utils.findRequiredView(source, R.id.btn_search, "method 'onClick'");
    viewBtnSearch.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    viewBtnCreatorRequest = Utils.findRequiredView(source, R.id.btn_creator_request, "method 'onClick'");
    viewBtnCreatorRequest.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    MagazineTabFragment target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTypeRecyclerView = null;
    target.mRecyclerView = null;

    // Removing the listeners drops their references to the fragment, which nulling target alone
    // would not do.
    viewBtnSearch.setOnClickListener(null);
    viewBtnSearch = null;
    viewBtnCreatorRequest.setOnClickListener(null);
    viewBtnCreatorRequest = null;
  }
}
