/*
 * Attaches MuteCampaignActivity's list view and back button from a source view. Clicks on the back
 * button pass through a debouncing listener to the activity's onClick, and unbind clears both
 * references.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class MuteCampaignActivity_ViewBinding implements Unbinder {
  private MuteCampaignActivity target;

  private View view2131296362;

  public MuteCampaignActivity_ViewBinding(MuteCampaignActivity target) {
    // Uses the window's decor view, so it must run after the activity's content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  public MuteCampaignActivity_ViewBinding(final MuteCampaignActivity target, View source) {
    this.target = target;

    View view;
    // Throws if mute_campaign_list is missing or is not a ListView.
    target.muteCampaignList = Utils.findRequiredViewAsType(source, R.id.mute_campaign_list, "field 'muteCampaignList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    view2131296362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MuteCampaignActivity target = this.target;
    // Throws on a second unbind; clearing target straight after the check is what marks this
    // binding as spent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.muteCampaignList = null;

    // Detaching the listener releases the reference it holds to the activity.
    view2131296362.setOnClickListener(null);
    view2131296362 = null;
  }
}
