/*
 * Connects MagazineActivity to its layout: the two-argument constructor looks up each view by id,
 * stores it in the activity's fields, and hooks the back, catalog and collapse buttons to the
 * activity's onClick. ButterKnife.bind(this) in onCreate creates this binding, so the fields are
 * set before initView runs. unbind reverses the work by nulling every field and removing the
 * button listeners, and it may run only once.
 */
package com.belvono.mono.ui.magazine.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.view.RecyclerViewPager;

public class MagazineActivity_ViewBinding implements Unbinder {
  private MagazineActivity target;

  private View btnBackView;
  private View btnCatalogView;
  private View btnCollapseView;

  public MagazineActivity_ViewBinding(MagazineActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole activity
    // layout, whichever of the two layouts was set.
    this(target, target.getWindow().getDecorView());
  }

  public MagazineActivity_ViewBinding(final MagazineActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, so both layouts must
    // contain all of these ids.
    target.mMagazineViewPager = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mMagazineViewPager'", RecyclerViewPager.class);
    target.mCatalogRecyclerView = Utils.findRequiredViewAsType(source, R.id.catalog_recycler_view, "field 'mCatalogRecyclerView'", RecyclerView.class);
    target.pageHeaderOfContentTypeText = Utils.findRequiredViewAsType(source, R.id.text_content_header, "field 'pageHeaderOfContentTypeText'", TextView.class);
    target.indexText = Utils.findRequiredViewAsType(source, R.id.text_index, "field 'indexText'", TextView.class);
    target.overlayLayout = Utils.findRequiredView(source, R.id.overlay_layout, "field 'overlayLayout'");
    target.overlayRecyclerView = Utils.findRequiredViewAsType(source, R.id.overlay_recycler, "field 'overlayRecyclerView'", RecyclerView.class);
    target.mPlayer = Utils.findRequiredViewAsType(source, R.id.btn_player, "field 'mPlayer'", ImageView.class);
    target.shareButton = Utils.findRequiredView(source, R.id.btn_share, "field 'shareButton'");
    target.paidLayout = Utils.findRequiredView(source, R.id.layout_paid, "field 'paidLayout'");
    target.priceText = Utils.findRequiredViewAsType(source, R.id.text_price, "field 'priceText'", TextView.class);
    target.payContentView = Utils.findRequiredView(source, R.id.pay_content, "field 'payContentView'");
    target.readContentView = Utils.findRequiredView(source, R.id.continue_read, "field 'readContentView'");
    target.background = Utils.findRequiredViewAsType(source, R.id.mgz_background, "field 'background'", ImageView.class);
    target.labelText = Utils.findRequiredViewAsType(source, R.id.mgz_new, "field 'labelText'", TextView.class);
    target.serialText = Utils.findRequiredViewAsType(source, R.id.mgz_serial, "field 'serialText'", TextView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.mgz_name, "field 'nameText'", TextView.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.mgz_desc, "field 'descText'", TextView.class);
    target.summaryText = Utils.findRequiredViewAsType(source, R.id.mgz_summary, "field 'summaryText'", TextView.class);
    target.coverLayout = Utils.findRequiredView(source, R.id.magazine_cover, "field 'coverLayout'");
    // Button views are kept in fields only so unbind can remove their listeners. The debouncing
    // listener drops a repeat click that arrives before the previous one has been handled.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_catalog, "method 'onClick'");
    btnCatalogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_collapse, "method 'onClick'");
    btnCollapseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MagazineActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMagazineViewPager = null;
    target.mCatalogRecyclerView = null;
    target.pageHeaderOfContentTypeText = null;
    target.indexText = null;
    target.overlayLayout = null;
    target.overlayRecyclerView = null;
    target.mPlayer = null;
    target.shareButton = null;
    target.paidLayout = null;
    target.priceText = null;
    target.payContentView = null;
    target.readContentView = null;
    target.background = null;
    target.labelText = null;
    target.serialText = null;
    target.nameText = null;
    target.descText = null;
    target.summaryText = null;
    target.coverLayout = null;

    // Removing the listeners drops their captured references to the activity.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnCatalogView.setOnClickListener(null);
    btnCatalogView = null;
    btnCollapseView.setOnClickListener(null);
    btnCollapseView = null;
  }
}
