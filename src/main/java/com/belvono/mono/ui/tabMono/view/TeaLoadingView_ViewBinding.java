/*
 * Fills TeaLoadingView's view fields by id from its inflated layout, and clears them on unbind.
 * Every lookup is required and type-checked, so a missing id or a view of another class fails at
 * bind time, naming the field. The one-argument constructor uses the view itself as the root to
 * search.
 */
package com.belvono.mono.ui.tabMono.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class TeaLoadingView_ViewBinding implements Unbinder {
    private TeaLoadingView target;

    public TeaLoadingView_ViewBinding(TeaLoadingView target) {
        this(target, target);
    }

    public TeaLoadingView_ViewBinding(TeaLoadingView target, View source) {
        this.target = target;

        // The lookup requires a WaveView here, because the animators drive its waveShiftRatio,
        // waterLevelRatio and amplitudeRatio properties.
        target.mWave = Utils.findRequiredViewAsType(source, R.id.loading_wave, "field 'mWave'", WaveView.class);
        target.mSmokeCover = Utils.findRequiredViewAsType(source, R.id.loading_smoke_cover, "field 'mSmokeCover'", ImageView.class);
        target.mWater = Utils.findRequiredViewAsType(source, R.id.loading_water, "field 'mWater'", ImageView.class);
        target.mError = Utils.findRequiredViewAsType(source, R.id.loading_error, "field 'mError'", ImageView.class);
        target.mLoadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'mLoadingText'", TextView.class);
        target.mReloadingBtn = Utils.findRequiredViewAsType(source, R.id.loading_button, "field 'mReloadingBtn'", TextView.class);
    }

    @Override
    public void unbind() {
        TeaLoadingView target = this.target;
        // Unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the view must not be animated or updated, since every field those methods
        // touch is now null.
        target.mWave = null;
        target.mSmokeCover = null;
        target.mWater = null;
        target.mError = null;
        target.mLoadingText = null;
        target.mReloadingBtn = null;
    }
}
