/*
 * Binds the activity's annotated view fields. The constructor looks up each view by id in the
 * source view, which is the window's decor view by default, and assigns it. unbind clears the same
 * fields so the activity stops holding them.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;

public class CollectionContentActivity_ViewBinding implements Unbinder {
  private CollectionContentActivity target;

  public CollectionContentActivity_ViewBinding(CollectionContentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CollectionContentActivity_ViewBinding(CollectionContentActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is the wrong type, and the
    // quoted field name goes into that message.
    target.mCollectionListView = Utils.findRequiredViewAsType(source, R.id.collection_content_list, "field 'mCollectionListView'", ScrollToGoneListView.class);
    target.mCollectButton = Utils.findRequiredViewAsType(source, R.id.collect_button, "field 'mCollectButton'", TextView.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackButton'", ImageView.class);
    target.mShareButton = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'mShareButton'", ImageView.class);
    target.mHeadLayoutBackground = Utils.findRequiredViewAsType(source, R.id.bg_head_layout, "field 'mHeadLayoutBackground'", FrameLayout.class);
    target.mHeadTitleText = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'mHeadTitleText'", TextView.class);
    // mHeadLayout is a plain View, so it is looked up without a type check.
    target.mHeadLayout = Utils.findRequiredView(source, R.id.head_layout, "field 'mHeadLayout'");
  }

  @Override
  public void unbind() {
    CollectionContentActivity target = this.target;
    // A second unbind throws instead of running again silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCollectionListView = null;
    target.mCollectButton = null;
    target.mBackButton = null;
    target.mShareButton = null;
    target.mHeadLayoutBackground = null;
    target.mHeadTitleText = null;
    target.mHeadLayout = null;
  }
}
