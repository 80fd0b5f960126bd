/*
 * Looks up the activity's views under a root view and stores each in a field of the activity, then
 * clears all those fields on unbind. The constructor does all lookups at once, so the fields are
 * filled as soon as it returns. The binding holds the activity only from construction until
 * unbind. After unbind, the activity's view fields are null and must not be used until a new
 * binding is made.
 */
package com.belvono.mono.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.homeline.view.HomeLineListView;

public class PastPackageLineActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; unbind checks this null to tell that the bindings were already
   * cleared.
   */
  private PastPackageLineActivity target;

  public PastPackageLineActivity_ViewBinding(PastPackageLineActivity target, View source) {
    this.target = target;

    // Every one of these views must exist in the layout with the field's type, or binding fails
    // naming the field.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.home_list_view, "field 'mListView'", HomeLineListView.class);
    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.back_to_b, "field 'mBackBtn'", ImageView.class);
    // Bound as a plain View with no type check, so any kind of view under this id is accepted.
    target.mMaskView = Utils.findRequiredView(source, R.id.mask_view, "field 'mMaskView'");
    target.mMonoTea = Utils.findRequiredViewAsType(source, R.id.mono_tea_cover, "field 'mMonoTea'", LinearLayout.class);
    target.mMusicPlayerBtn = Utils.findRequiredViewAsType(source, R.id.btn_player, "field 'mMusicPlayerBtn'", ImageView.class);
    // The background and the other tea views are looked up under the same root as the list, so
    // they must all be in that one layout.
    target.mMonoTeaBackground = Utils.findRequiredViewAsType(source, R.id.bg_view, "field 'mMonoTeaBackground'", ImageView.class);
    target.mMonoTeaTypeIcon = Utils.findRequiredViewAsType(source, R.id.mono_tea_type_icon, "field 'mMonoTeaTypeIcon'", ImageView.class);
    target.mMonoTeaDate = Utils.findRequiredViewAsType(source, R.id.mono_tea_date, "field 'mMonoTeaDate'", TextView.class);
    target.mMonoTeaCategory = Utils.findRequiredViewAsType(source, R.id.mono_tea_category, "field 'mMonoTeaCategory'", TextView.class);
    target.mMonoTeaTitle = Utils.findRequiredViewAsType(source, R.id.mono_tea_title, "field 'mMonoTeaTitle'", TextView.class);
    target.mMonoTeaDesc = Utils.findRequiredViewAsType(source, R.id.mono_tea_desc, "field 'mMonoTeaDesc'", TextView.class);
    target.mMonoTeaReadTime = Utils.findRequiredViewAsType(source, R.id.mono_tea_read_time, "field 'mMonoTeaReadTime'", TextView.class);
    target.mDailyShareBtn = Utils.findRequiredViewAsType(source, R.id.btn_daily_share, "field 'mDailyShareBtn'", ImageView.class);
  }

  /**
   * Clears every bound field, so the activity keeps no references to its views after unbinding.
   */
  @Override
  public void unbind() {
    PastPackageLineActivity target = this.target;
    // A second unbind finds the target already null and throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy keeps the activity reachable for the nulling below after the field is
    // cleared.
    this.target = null;

    target.mListView = null;
    target.mBackBtn = null;
    target.mMaskView = null;
    target.mMonoTea = null;
    target.mMusicPlayerBtn = null;
    target.mMonoTeaBackground = null;
    target.mMonoTeaTypeIcon = null;
    target.mMonoTeaDate = null;
    target.mMonoTeaCategory = null;
    target.mMonoTeaTitle = null;
    target.mMonoTeaDesc = null;
    target.mMonoTeaReadTime = null;
    target.mDailyShareBtn = null;
  }
}
