/*
 * Fills a catalog row holder's four view fields with views found by id in the row layout, and
 * clears them on unbind. Each lookup uses ButterKnife's required-view helper, which fails when the
 * id is absent or the view has another type; the quoted field name is what that error message
 * shows.
 */
package com.belvono.mono.ui.magazine.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class MagazineCatalogAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MagazineCatalogAdapter.ViewHolder target;

  public MagazineCatalogAdapter$ViewHolder_ViewBinding(MagazineCatalogAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.indexText = Utils.findRequiredViewAsType(source, R.id.text_index, "field 'indexText'", TextView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'nameText'", TextView.class);
    target.categoryText = Utils.findRequiredViewAsType(source, R.id.text_category, "field 'categoryText'", TextView.class);
    target.dividerView = Utils.findRequiredView(source, R.id.divider, "field 'dividerView'");
  }

  @Override
  public void unbind() {
    MagazineCatalogAdapter.ViewHolder target = this.target;
    // Unbinding works once per binding: target is nulled right after, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the holder has no views, so binding data into it would hit null fields.
    target.indexText = null;
    target.nameText = null;
    target.categoryText = null;
    target.dividerView = null;
  }
}
