/*
 * Fills SelectCityActivity's five view fields by id from a root view, as ButterKnife.bind does for
 * that activity, and clears them again in unbind. Each lookup is required, so a missing id or a
 * view of the wrong type fails while the binding is built instead of leaving a null field.
 */
package com.belvono.mono.ui.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class SelectCityActivity_ViewBinding implements Unbinder {
    private SelectCityActivity target;

    @UiThread
    public SelectCityActivity_ViewBinding(SelectCityActivity target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set when binding happens.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectCityActivity_ViewBinding(SelectCityActivity target, View source) {
        // The activity is kept so that unbind knows which fields to clear.
        this.target = target;

        target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
        target.mBackButton = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBackButton'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.user_profile_title, "field 'mTitle'", TextView.class);
        target.mSubmitButton = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'mSubmitButton'", TextView.class);
        target.mAreaListView = Utils.findRequiredViewAsType(source, R.id.area_listview, "field 'mAreaListView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectCityActivity target = this.target;
        // unbind may run only once. target is nulled on the first call, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the activity's references to its views.
        target.mRootView = null;
        target.mBackButton = null;
        target.mTitle = null;
        target.mSubmitButton = null;
        target.mAreaListView = null;
    }
}
