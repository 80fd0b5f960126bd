/*
 * Binds PhotoPreviewActivity's pager, cancel text, selection layout and select image into its
 * fields. By default it searches the activity's decor view, so the content view must be set first.
 * It attaches no listeners, and unbind only nulls the four fields, throwing if the binding was
 * already cleared.
 */
package com.belvono.mono.ui.ugc;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class PhotoPreviewActivity_ViewBinding implements Unbinder {
    private PhotoPreviewActivity target;

    @UiThread
    public PhotoPreviewActivity_ViewBinding(PhotoPreviewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PhotoPreviewActivity_ViewBinding(PhotoPreviewActivity target, View source) {
        this.target = target;

        target.mPreviewViewPager = Utils.findRequiredViewAsType(source, R.id.preview_ViewPager, "field 'mPreviewViewPager'", ViewPager.class);
        target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancelButton'", TextView.class);
        target.mSelectLayout = Utils.findRequiredViewAsType(source, R.id.select_layout, "field 'mSelectLayout'", RelativeLayout.class);
        target.mSelectButton = Utils.findRequiredViewAsType(source, R.id.select_button, "field 'mSelectButton'", ImageView.class);
    }

    /**
     * A subclass binding that overrides unbind must call this so these four fields are cleared
     * too.
     */
    @Override
    @CallSuper
    public void unbind() {
        PhotoPreviewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPreviewViewPager = null;
        target.mCancelButton = null;
        target.mSelectLayout = null;
        target.mSelectButton = null;
    }
}
