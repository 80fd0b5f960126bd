/*
 * Wires CropImageActivity to its views. The root layout and crop view go into the activity's
 * fields, and taps on the cancel and done layouts go to onCancelClick and onDoneClick. unbind
 * undoes all of this once, and a second call throws.
 */
package com.belvono.mono.ui.ugc;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.isseiaoki.simplecropview.CropImageView;

public class CropImageActivity_ViewBinding implements Unbinder {
    private CropImageActivity target;

    /**
     * These hold the two clickable layouts only so unbind can detach their listeners, because the
     * activity keeps no field for them.
     */
    private View viewActivityCropImageCancelLayout;
    private View viewActivityCropImageDoneLayout;

    @UiThread
    public CropImageActivity_ViewBinding(CropImageActivity target) {
        // Binds against the window's decor view, so setContentView must already have run.
        // Otherwise the required lookups find nothing and throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CropImageActivity_ViewBinding(final CropImageActivity target, View source) {
        this.target = target;

        View view;
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.activity_crop_image_root_view, "field 'mRootView'", LinearLayout.class);
        target.mCropImageView = Utils.findRequiredViewAsType(source, R.id.CropImageView, "field 'mCropImageView'", CropImageView.class);
        view = Utils.findRequiredView(source, R.id.activity_crop_image_cancel_layout, "method 'onCancelClick'");
        viewActivityCropImageCancelLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_crop_image_done_layout, "method 'onDoneClick'");
        viewActivityCropImageDoneLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDoneClick(p0);
            }
        });
    }

    /**
     * A subclass binding that overrides unbind must call this one so these fields and listeners
     * are cleared as well.
     */
    @Override
    @CallSuper
    public void unbind() {
        CropImageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootView = null;
        target.mCropImageView = null;

        // Detaching the listeners drops the anonymous listeners, each of which holds the activity.
        viewActivityCropImageCancelLayout.setOnClickListener(null);
        viewActivityCropImageCancelLayout = null;
        viewActivityCropImageDoneLayout.setOnClickListener(null);
        viewActivityCropImageDoneLayout = null;
    }
}
