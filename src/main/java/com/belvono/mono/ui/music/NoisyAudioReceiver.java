package com.belvono.mono.ui.music;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.belvono.mono.ui.base.BaseReceiver;

/**
 * Pauses the music when the audio output becomes noisy, for example when headphones are
 * unplugged, and then tells the listener so it can update its views.
 */
public class NoisyAudioReceiver extends BaseReceiver {

    private ReceiverActionListener mListener;

    /**
     * Replaces any listener set before.
     */
    public void setReceiverActionListener(ReceiverActionListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            return;
        }

        // Only playing music is paused, and only then is the listener told.
        MusicService musicService = mMyApp.mMusicService;
        if (musicService != null && musicService.isPlaying()) {
            musicService.pausePlayback();
            if (mListener != null) {
                mListener.onNoisyAudioReceiver();
            }
        }
    }

    public interface ReceiverActionListener {
        void onNoisyAudioReceiver();
    }
}
