package com.belvono.mono.ui.meow.menu;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

/**
 * Binds the three menu buttons by id. findRequiredViewAsType throws if view_meow_menu lacks any of them.
 */
public class MeowMenuFragment_ViewBinding implements Unbinder {
  private MeowMenuFragment target;

  public MeowMenuFragment_ViewBinding(MeowMenuFragment target, View source) {
    this.target = target;

    target.mBtnFav = Utils.findRequiredViewAsType(source, R.id.btn_fav, "field 'mBtnFav'", LinearLayout.class);
    target.mBtnReport = Utils.findRequiredViewAsType(source, R.id.btn_report, "field 'mBtnReport'", LinearLayout.class);
    target.mBtnDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'mBtnDelete'", LinearLayout.class);
  }

  /**
   * Runs from unbind in onDestroyView, so the buttons are null after that point.
   */
  @Override
  public void unbind() {
    MeowMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnFav = null;
    target.mBtnReport = null;
    target.mBtnDelete = null;
  }
}
