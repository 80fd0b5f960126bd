/*
 * Binds MusicPlayerView's view fields to the views of its inflated layout. The constructor looks
 * up each id in source, checks its type and assigns it to the matching package-private field, and
 * unbind clears the fields again. MusicPlayerView's ButterKnife.bind(this) after inflate reaches
 * this with the view as its own source.
 */
package com.belvono.mono.ui.meow;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class MusicPlayerView_ViewBinding implements Unbinder {
    private MusicPlayerView target;

    public MusicPlayerView_ViewBinding(MusicPlayerView target) {
        this(target, target);
    }

    /**
     * Each lookup is required: a missing id or a view of another type fails here, and the quoted
     * field name appears in that failure message.
     */
    public MusicPlayerView_ViewBinding(MusicPlayerView target, View source) {
        this.target = target;

        target.mMusicPlay = Utils.findRequiredViewAsType(source, R.id.btn_music_play, "field 'mMusicPlay'", ImageView.class);
        target.mMusicProgress = Utils.findRequiredViewAsType(source, R.id.music_progress, "field 'mMusicProgress'", ProgressBar.class);
        target.mMusicTime = Utils.findRequiredViewAsType(source, R.id.tv_music_time, "field 'mMusicTime'", TextView.class);
        target.mMusicTitle = Utils.findRequiredViewAsType(source, R.id.music_title, "field 'mMusicTitle'", TextView.class);
        target.mMusicDisc = Utils.findRequiredViewAsType(source, R.id.music_disc, "field 'mMusicDisc'", ImageView.class);
        target.mMusicImage = Utils.findRequiredViewAsType(source, R.id.music_image, "field 'mMusicImage'", ImageView.class);
        target.mMusicDiscLayout = Utils.findRequiredViewAsType(source, R.id.music_disc_layout, "field 'mMusicDiscLayout'", RelativeLayout.class);
        target.mMusicSeekbar = Utils.findRequiredViewAsType(source, R.id.music_seekbar, "field 'mMusicSeekbar'", SeekBar.class);
    }

    @Override
    public void unbind() {
        MusicPlayerView target = this.target;
        // A second unbind throws because target is already null; clearing the fields stops the
        // binding from holding the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMusicPlay = null;
        target.mMusicProgress = null;
        target.mMusicTime = null;
        target.mMusicTitle = null;
        target.mMusicDisc = null;
        target.mMusicImage = null;
        target.mMusicDiscLayout = null;
        target.mMusicSeekbar = null;
    }
}
