/*
 * Wires the welcome screen's line image, start text and text container into its fields when the
 * binding is made, and clears them on unbind. The constructor needs a view tree holding all three
 * ids.
 */
package com.belvono.mono.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class WelcomeActivity2_ViewBinding implements Unbinder {
  private WelcomeActivity2 target;

  public WelcomeActivity2_ViewBinding(WelcomeActivity2 target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type throws at bind time, with
    // the field name in the message.
    target.mWelcomeLine = Utils.findRequiredViewAsType(source, R.id.welcome_line, "field 'mWelcomeLine'", ImageView.class);
    target.mStartText = Utils.findRequiredViewAsType(source, R.id.start_text, "field 'mStartText'", TextView.class);
    target.mWelcomeText = Utils.findRequiredViewAsType(source, R.id.welcome_text, "field 'mWelcomeText'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WelcomeActivity2 target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWelcomeLine = null;
    target.mStartText = null;
    target.mWelcomeText = null;
  }
}
