/*
 * Wires five views of a NewDailyActivity layout into the activity's fields and later clears them.
 * The constructor looks up each required view by id and casts it to the declared type. unbind may
 * run only once, and afterwards the activity no longer refers to those views.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class NewDailyActivity_ViewBinding implements Unbinder {
  private NewDailyActivity target;

  @UiThread
  public NewDailyActivity_ViewBinding(NewDailyActivity target) {
    // With no explicit root, the window's decor view is searched, so any view in the activity's
    // whole window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewDailyActivity_ViewBinding(NewDailyActivity target, View source) {
    this.target = target;

    target.mDailyTime = Utils.findRequiredViewAsType(source, R.id.daily_time, "field 'mDailyTime'", TextView.class);
    target.mDailyTypeImage = Utils.findRequiredViewAsType(source, R.id.daily_type_image, "field 'mDailyTypeImage'", ImageView.class);
    target.mDailyTipsTime = Utils.findRequiredViewAsType(source, R.id.daily_tips_time, "field 'mDailyTipsTime'", TextView.class);
    target.mBtnRead = Utils.findRequiredViewAsType(source, R.id.btn_read, "field 'mBtnRead'", TextView.class);
    target.mBtnLater = Utils.findRequiredViewAsType(source, R.id.btn_later, "field 'mBtnLater'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewDailyActivity target = this.target;
    // A cleared target marks a finished unbind, so a second call fails here instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDailyTime = null;
    target.mDailyTypeImage = null;
    target.mDailyTipsTime = null;
    target.mBtnRead = null;
    target.mBtnLater = null;
  }
}
