/*
 * Binds the seven view fields of CreateLinkMeowActivity to the views with their ids and clears
 * them again in unbind. Lookups go through Utils.findRequiredViewAsType, which throws, naming the
 * field, when an id is missing or its view has another type. A binding can be unbound only once.
 */
package com.belvono.mono.ui.ugc;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class CreateLinkMeowActivity_ViewBinding implements Unbinder {
  private CreateLinkMeowActivity target;

  public CreateLinkMeowActivity_ViewBinding(CreateLinkMeowActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  public CreateLinkMeowActivity_ViewBinding(CreateLinkMeowActivity target, View source) {
    this.target = target;

    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'mCloseButton'", ImageView.class);
    // The field mGroupName is filled from the view with id group_type; onCreate later writes the
    // header text into it.
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.group_type, "field 'mGroupName'", TextView.class);
    target.mConfirmButton = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mConfirmButton'", TextView.class);
    target.mLinkTitle = Utils.findRequiredViewAsType(source, R.id.link_title, "field 'mLinkTitle'", TextView.class);
    target.mLinkShareContent = Utils.findRequiredViewAsType(source, R.id.link_share_content, "field 'mLinkShareContent'", EditText.class);
    target.mRecButton = Utils.findRequiredViewAsType(source, R.id.btn_rec, "field 'mRecButton'", Button.class);
    target.mLinkText = Utils.findRequiredViewAsType(source, R.id.link_text, "field 'mLinkText'", EditText.class);
  }

  @Override
  public void unbind() {
    CreateLinkMeowActivity target = this.target;
    // A second unbind call throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled only after the target is dropped, so a repeated call stops at the
    // check above.
    target.mCloseButton = null;
    target.mGroupName = null;
    target.mConfirmButton = null;
    target.mLinkTitle = null;
    target.mLinkShareContent = null;
    target.mRecButton = null;
    target.mLinkText = null;
  }
}
