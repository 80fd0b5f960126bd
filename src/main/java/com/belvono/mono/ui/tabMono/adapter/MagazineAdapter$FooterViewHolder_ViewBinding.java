/*
 * Binds the footer row's loading image and its done view into the holder's fields, and unbind
 * clears them again; a second unbind throws IllegalStateException because target is already null.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class MagazineAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private MagazineAdapter.FooterViewHolder target;

  public MagazineAdapter$FooterViewHolder_ViewBinding(MagazineAdapter.FooterViewHolder target,
      View source) {
    this.target = target;

    // The loading view is typed as ImageView because the adapter sets, reads and animates its
    // background; the done view is only shown or hidden, so a plain View is enough.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.img_loading, "field 'loadingView'", ImageView.class);
    target.loadingDoneView = Utils.findRequiredView(source, R.id.text_loading_done, "field 'loadingDoneView'");
  }

  @Override
  public void unbind() {
    MagazineAdapter.FooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.loadingDoneView = null;
  }
}
