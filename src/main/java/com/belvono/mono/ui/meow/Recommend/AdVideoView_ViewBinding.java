/*
 * Assigns AdVideoView's three view fields and its sound-button click handler from views found by
 * id in a source view, and unbind undoes that wiring.
 */
package com.belvono.mono.ui.meow.Recommend;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class AdVideoView_ViewBinding implements Unbinder {
    private AdVideoView target;

    private View mSoundButtonView;

    /**
     * Searches the view's own hierarchy.
     */
    public AdVideoView_ViewBinding(AdVideoView target) {
        this(target, target);
    }

    /**
     * Each lookup throws, naming the field, if the id is missing or the view has the wrong type.
     */
    public AdVideoView_ViewBinding(AdVideoView target, View source) {
        this.target = target;

        target.mTextureVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mTextureVideoView'", TextureView.class);
        target.mVideoHeadImage = Utils.findRequiredViewAsType(source, R.id.video_image_thumb, "field 'mVideoHeadImage'", ImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_sound, "field 'mSoundImageView' and method 'onSoundClick'");
        target.mSoundImageView = Utils.castView(view, R.id.btn_sound, "field 'mSoundImageView'", ImageView.class);
        mSoundButtonView = view;
        // The debouncing listener ignores a rapid repeat click before it calls onSoundClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSoundClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AdVideoView target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextureVideoView = null;
        target.mVideoHeadImage = null;
        target.mSoundImageView = null;

        // Clearing the listener stops the button from keeping a reference to the target.
        mSoundButtonView.setOnClickListener(null);
        mSoundButtonView = null;
    }
}
