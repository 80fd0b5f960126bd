/*
 * Attaches a GroupCampaignActivity's views to its fields and detaches them again. Construct the
 * binding once the layout is set, keep it, and call unbind once when the screen is torn down;
 * unbind empties the same four fields the constructor filled.
 */
package com.belvono.mono.ui.group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

/**
 * Binds the back button, the title, the list and its empty view by id. Each one is required, so a
 * missing view fails when the binding is constructed.
 */
public class GroupCampaignActivity_ViewBinding implements Unbinder {
  private GroupCampaignActivity target;

  @UiThread
  public GroupCampaignActivity_ViewBinding(GroupCampaignActivity target) {
    // Roots the search at the window's decor view, which covers the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupCampaignActivity_ViewBinding(GroupCampaignActivity target, View source) {
    this.target = target;

    // The string arguments serve only as labels in the exception message.
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackButton'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mMeowEmpty = Utils.findRequiredViewAsType(source, R.id.meow_empty, "field 'mMeowEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupCampaignActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the check above throws on any
    // later call.
    this.target = null;

    // @CallSuper asks subclasses that override unbind to call this one, so these fields still get
    // cleared.
    target.mBackButton = null;
    target.mTitle = null;
    target.mRecyclerView = null;
    target.mMeowEmpty = null;
  }
}
