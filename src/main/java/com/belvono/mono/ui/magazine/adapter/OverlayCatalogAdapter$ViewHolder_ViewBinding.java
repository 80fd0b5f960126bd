/*
 * Fills an overlay catalog row holder's index, avatar, title and description fields with views
 * found by id, and clears them on unbind. ButterKnife's required-view helper fails when an id is
 * missing or the view type differs, naming the field given in the quoted string.
 */
package com.belvono.mono.ui.magazine.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class OverlayCatalogAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OverlayCatalogAdapter.ViewHolder target;

  public OverlayCatalogAdapter$ViewHolder_ViewBinding(OverlayCatalogAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.indexText = Utils.findRequiredViewAsType(source, R.id.text_index, "field 'indexText'", TextView.class);
    target.avatarImage = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'avatarImage'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'titleText'", TextView.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.text_desc, "field 'descText'", TextView.class);
  }

  @Override
  public void unbind() {
    OverlayCatalogAdapter.ViewHolder target = this.target;
    // Unbinding is allowed once: target is set to null next, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With these fields null the holder must not be bound again.
    target.indexText = null;
    target.avatarImage = null;
    target.titleText = null;
    target.descText = null;
  }
}
