/*
 * Copies the views of an author row into the fields of an AuthorViewHolder. Each view is looked up
 * by id in the source view. The buy button's clicks go through a debouncing listener to the
 * holder's onClick. unbind reverses this: it clears every field and detaches the click listener.
 * Because the target reference is cleared, a second unbind call fails instead of running again.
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

public class MagazineContentAdapter$AuthorViewHolder_ViewBinding implements Unbinder {
  private MagazineContentAdapter.AuthorViewHolder target;

  /**
   * The buy button is kept here so that unbind can remove its click listener after the holder's
   * own field has already been set to null.
   */
  private View view2131296364;

  @UiThread
  public MagazineContentAdapter$AuthorViewHolder_ViewBinding(final MagazineContentAdapter.AuthorViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.priceText = Utils.findRequiredViewAsType(source, R.id.text_price, "field 'priceText'", TextView.class);
    target.priceHintText = Utils.findRequiredView(source, R.id.text_price_unit, "field 'priceHintText'");
    target.authorText = Utils.findRequiredViewAsType(source, R.id.text_author, "field 'authorText'", TextView.class);
    target.authorSayText = Utils.findRequiredViewAsType(source, R.id.text_author_say, "field 'authorSayText'", TextView.class);
    // A single lookup serves both the buyButtonText field and the click handler. The description
    // names both uses, so a missing btn_buy is reported against each of them.
    view = Utils.findRequiredView(source, R.id.btn_buy, "field 'buyButtonText' and method 'onClick'");
    target.buyButtonText = Utils.castView(view, R.id.btn_buy, "field 'buyButtonText'", TextView.class);
    view2131296364 = view;
    // The debouncing listener ignores further taps until the current one has been handled. This
    // keeps a quick double tap from calling onClick, and so buyMagazine, twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.authorBackground = Utils.findRequiredViewAsType(source, R.id.author_background, "field 'authorBackground'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MagazineContentAdapter.AuthorViewHolder target = this.target;
    // A null target marks bindings that are already cleared. A repeated unbind throws here and
    // never reaches the cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.priceText = null;
    target.priceHintText = null;
    target.authorText = null;
    target.authorSayText = null;
    target.buyButtonText = null;
    target.authorBackground = null;

    // Removing the listener drops the anonymous class's reference to the holder, so the button no
    // longer keeps the holder reachable.
    view2131296364.setOnClickListener(null);
    view2131296364 = null;
  }
}
