/*
 * Wires the player screen: eight view fields on PlayerActivity and nine clickable views, each of
 * which calls the activity's single onClick. The play-mode and play buttons are both fields and
 * click targets, so each is found once and the same instance serves both roles. unbind reverses
 * the constructor by nulling the fields and removing every listener, and it may run only once.
 */
package com.belvono.mono.ui.music.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import me.relex.circleindicator.CircleIndicator;

public class PlayerActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null means the bindings are already gone.
     */
    private PlayerActivity target;

    /**
     * Each button view is kept only so unbind can take its listener off again.
     */
    private View viewBack;
    private View viewBtnLast;
    private View viewBtnNext;
    private View viewBtnPlay;
    private View viewBtnPlayMode;
    private View viewBtnShare;
    private View viewHistory;
    private View viewMyFavorite;
    private View viewCurrentList;

    /**
     * Searches the window's decor view, so the activity's content view must already be set when
     * this runs.
     */
    @UiThread
    public PlayerActivity_ViewBinding(PlayerActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PlayerActivity_ViewBinding(final PlayerActivity target, View source) {
        this.target = target;

        View view;
        // The description names both uses, so the error for a missing view shows it is needed as a
        // field and as a click target. castView then checks the type without a second lookup.
        view = Utils.findRequiredView(source, R.id.btn_play_mode, "field 'mPlayerMode' and method 'onClick'");
        target.mPlayerMode = Utils.castView(view, R.id.btn_play_mode, "field 'mPlayerMode'", ImageView.class);
        viewBtnPlayMode = view;
        // A click that arrives before the main thread enables clicks again is dropped, so a double
        // tap does not fire twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // These three views have no click handler and are only stored.
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_seek_bar, "field 'mProgress'", AppCompatSeekBar.class);
        target.mProgressTime = Utils.findRequiredViewAsType(source, R.id.progress_time, "field 'mProgressTime'", TextView.class);
        target.mDurationTime = Utils.findRequiredViewAsType(source, R.id.time_to_left, "field 'mDurationTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_play, "field 'mBtnPlay' and method 'onClick'");
        target.mBtnPlay = Utils.castView(view, R.id.btn_play, "field 'mBtnPlay'", ImageView.class);
        viewBtnPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mBottomBarFrame = Utils.findRequiredViewAsType(source, R.id.bottom_bar_frame_layout, "field 'mBottomBarFrame'", FrameLayout.class);
        target.mMusicInfo = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mMusicInfo'", ViewPager.class);
        target.mMusicIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mMusicIndicator'", CircleIndicator.class);
        // From here on the views are click targets only, and their id picks the branch inside
        // onClick.
        view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_last, "method 'onClick'");
        viewBtnLast = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_next, "method 'onClick'");
        viewBtnNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_share, "method 'onClick'");
        viewBtnShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.history, "method 'onClick'");
        viewHistory = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.my_favorite, "method 'onClick'");
        viewMyFavorite = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.current_list, "method 'onClick'");
        viewCurrentList = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PlayerActivity target = this.target;
        // Clearing target first makes a second call throw here instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the eight field views are nulled. The buttons without fields are released by the
        // listener block below.
        target.mPlayerMode = null;
        target.mProgress = null;
        target.mProgressTime = null;
        target.mDurationTime = null;
        target.mBtnPlay = null;
        target.mBottomBarFrame = null;
        target.mMusicInfo = null;
        target.mMusicIndicator = null;

        // Each anonymous listener holds the activity, so once it is removed the view no longer
        // reaches it.
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewBtnLast.setOnClickListener(null);
        viewBtnLast = null;
        viewBtnNext.setOnClickListener(null);
        viewBtnNext = null;
        viewBtnPlay.setOnClickListener(null);
        viewBtnPlay = null;
        viewBtnPlayMode.setOnClickListener(null);
        viewBtnPlayMode = null;
        viewBtnShare.setOnClickListener(null);
        viewBtnShare = null;
        viewHistory.setOnClickListener(null);
        viewHistory = null;
        viewMyFavorite.setOnClickListener(null);
        viewMyFavorite = null;
        viewCurrentList.setOnClickListener(null);
        viewCurrentList = null;
    }
}
