/*
 * Looks up the eight views that every content row shares, by id in the row's item view, and stores
 * them on a ContentViewHolder. Typed views are cast to ImageView, TextView or MeowActionBarView on
 * the way. unbind sets each field back to null and throws if it is called a second time.
 */
package com.belvono.mono.ui.magazine.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.meow.MeowActionBarView;

public class MagazineContentAdapter$ContentViewHolder_ViewBinding implements Unbinder {
  private MagazineContentAdapter.ContentViewHolder target;

  @UiThread
  public MagazineContentAdapter$ContentViewHolder_ViewBinding(MagazineContentAdapter.ContentViewHolder target,
      View source) {
    this.target = target;

    // The holder's constructor runs this before it inflates its type-specific ViewStub. So each id
    // here must exist in the shared content layout. Views that only exist inside a stub are
    // fetched by the holder itself with findViewById.
    target.blurBackground = Utils.findRequiredViewAsType(source, R.id.background_blur, "field 'blurBackground'", ImageView.class);
    target.maskBackground = Utils.findRequiredView(source, R.id.background_mask, "field 'maskBackground'");
    target.titleText = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'titleText'", TextView.class);
    target.quoteLayout = Utils.findRequiredView(source, R.id.layout_quote, "field 'quoteLayout'");
    target.contentText = Utils.findRequiredViewAsType(source, R.id.text_content, "field 'contentText'", TextView.class);
    // The action bar must be a MeowActionBarView. If the view is absent or has the wrong class,
    // the lookup fails and names the actionBarView field.
    target.actionBarView = Utils.findRequiredViewAsType(source, R.id.mgz_action_bar, "field 'actionBarView'", MeowActionBarView.class);
    target.moreView = Utils.findRequiredView(source, R.id.text_more, "field 'moreView'");
    target.headerLayout = Utils.findRequiredView(source, R.id.layout_header, "field 'headerLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MagazineContentAdapter.ContentViewHolder target = this.target;
    // A null target means unbind has already run, so a second call throws instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blurBackground = null;
    target.maskBackground = null;
    target.titleText = null;
    target.quoteLayout = null;
    target.contentText = null;
    target.actionBarView = null;
    target.moreView = null;
    target.headerLayout = null;
  }
}
