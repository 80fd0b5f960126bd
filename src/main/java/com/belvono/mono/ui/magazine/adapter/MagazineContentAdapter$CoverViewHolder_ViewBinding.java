/*
 * Binds the views of a cover row into a CoverViewHolder. The author, serial, name, description,
 * category text views and the background image are looked up by id in the source view. The slide
 * button is looked up only so that its debounced clicks reach the holder's onClick. unbind clears
 * the fields and detaches that listener, and a repeated call throws.
 */
package com.belvono.mono.ui.magazine.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class MagazineContentAdapter$CoverViewHolder_ViewBinding implements Unbinder {
  private MagazineContentAdapter.CoverViewHolder target;

  /**
   * Holds the slide button because no holder field keeps it. unbind needs it to remove the click
   * listener.
   */
  private View view2131296428;

  @UiThread
  public MagazineContentAdapter$CoverViewHolder_ViewBinding(final MagazineContentAdapter.CoverViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.authorText = Utils.findRequiredViewAsType(source, R.id.text_author, "field 'authorText'", TextView.class);
    target.serialText = Utils.findRequiredViewAsType(source, R.id.text_serial, "field 'serialText'", TextView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'nameText'", TextView.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.text_desc, "field 'descText'", TextView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.mgz_background, "field 'background'", ImageView.class);
    target.categoryText = Utils.findRequiredViewAsType(source, R.id.text_category, "field 'categoryText'", TextView.class);
    // The slide button is required only for its click, and the description mentions only the
    // method. A missing btn_slide_right is therefore reported as needed by onClick.
    view = Utils.findRequiredView(source, R.id.btn_slide_right, "method 'onClick'");
    view2131296428 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MagazineContentAdapter.CoverViewHolder target = this.target;
    // target doubles as the bound flag. After the first unbind it is null, and any later call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.authorText = null;
    target.serialText = null;
    target.nameText = null;
    target.descText = null;
    target.background = null;
    target.categoryText = null;

    // Detaching the listener releases the anonymous class's hold on the cover holder.
    view2131296428.setOnClickListener(null);
    view2131296428 = null;
  }
}
