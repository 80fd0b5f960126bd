/*
 * Binds the views of one history-list row to the fields of the fragment adapter's ViewHolder and
 * releases them again. ButterKnife.bind in the holder's constructor leads here: the constructor
 * resolves each ID against the row's root view, and unbind nulls the fields.
 */
package com.belvono.mono.ui.dailyhistory;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class NewDailyHistoryFragment$NewDailyHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NewDailyHistoryFragment.NewDailyHistoryAdapter.ViewHolder target;

  /**
   * Each lookup throws, naming the field, if the ID is missing from the row layout or the view has
   * the wrong type. verticalDividerLine accepts any View.
   */
  public NewDailyHistoryFragment$NewDailyHistoryAdapter$ViewHolder_ViewBinding(NewDailyHistoryFragment.NewDailyHistoryAdapter.ViewHolder target, View source) {
    this.target = target;

    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
    target.teaDate = Utils.findRequiredViewAsType(source, R.id.tea_date, "field 'teaDate'", TextView.class);
    target.teaDay = Utils.findRequiredViewAsType(source, R.id.tea_day, "field 'teaDay'", TextView.class);
    target.teaTypeImage = Utils.findRequiredViewAsType(source, R.id.tea_type_img, "field 'teaTypeImage'", ImageView.class);
    target.teaTypeText = Utils.findRequiredViewAsType(source, R.id.tea_type_text, "field 'teaTypeText'", TextView.class);
    target.verticalDividerLine = Utils.findRequiredView(source, R.id.vertical_divider_line, "field 'verticalDividerLine'");
  }

  @Override
  public void unbind() {
    NewDailyHistoryFragment.NewDailyHistoryAdapter.ViewHolder target = this.target;
    // Nulling target before the fields makes a repeated unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentLayout = null;
    target.teaDate = null;
    target.teaDay = null;
    target.teaTypeImage = null;
    target.teaTypeText = null;
    target.verticalDividerLine = null;
  }
}
