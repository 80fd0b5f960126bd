/*
 * Looks up the six views of a magazine card by id and stores each in the holder's fields, cast to
 * ImageView or TextView, throwing if one is missing. unbind reverses this by nulling every field
 * and the stored holder, and a repeated unbind throws because target is already null.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class MagazineAdapter$MagazineViewHolder_ViewBinding implements Unbinder {
  private MagazineAdapter.MagazineViewHolder target;

  public MagazineAdapter$MagazineViewHolder_ViewBinding(MagazineAdapter.MagazineViewHolder target,
      View source) {
    this.target = target;

    target.background = Utils.findRequiredViewAsType(source, R.id.mgz_background, "field 'background'", ImageView.class);
    // The field named labelText is bound to the mgz_new id; the adapter fills it with the
    // magazine's label and hides it when that label is empty.
    target.labelText = Utils.findRequiredViewAsType(source, R.id.mgz_new, "field 'labelText'", TextView.class);
    target.serialText = Utils.findRequiredViewAsType(source, R.id.mgz_serial, "field 'serialText'", TextView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.mgz_name, "field 'nameText'", TextView.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.mgz_desc, "field 'descText'", TextView.class);
    target.summaryText = Utils.findRequiredViewAsType(source, R.id.mgz_summary, "field 'summaryText'", TextView.class);
  }

  @Override
  public void unbind() {
    MagazineAdapter.MagazineViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.labelText = null;
    target.serialText = null;
    target.nameText = null;
    target.descText = null;
    target.summaryText = null;
  }
}
