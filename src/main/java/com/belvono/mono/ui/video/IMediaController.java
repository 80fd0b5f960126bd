package com.belvono.mono.ui.video;

import android.view.View;
import android.widget.MediaController;

/**
 * Interface for {@link MonoMediaController}.
 */
public interface IMediaController {
    /**
     * Show the controller on screen.
     */
    void show();

    /**
     * MonoMediaController leaves this empty, so callers can't rely on it to show anything. Use
     * show or show(int) to make the controls visible.
     */
    void showOnce(View view);

    /**
     * Enable or disable the controls.
     **/
    void setEnabled(boolean enabled);

    /**
     * Hide the controller from the screen.
     */
    void hide();

    /**
     * Check whether the controller is currently showing.
     */
    boolean isShowing();

    /**
     * Specify the {@link MediaController.MediaPlayerControl} this MediaController will control.
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Specify the view the controller is anchored to.
     */
    void setAnchorView(View view);

    /**
     * Show the controller for a certain amount of time in milliseconds.
     *
     * @param timeout The amount of time in milliseconds for the controller to stay visible.
     */
    void show(int timeout);
}
