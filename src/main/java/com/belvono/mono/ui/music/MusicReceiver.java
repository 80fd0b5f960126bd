/*
 * A broadcast receiver that holds a single listener with play and pause callbacks, set through its
 * setter; a new listener replaces the old one.
 */
package com.belvono.mono.ui.music;

import android.content.Context;
import android.content.Intent;

import com.belvono.mono.ui.base.BaseReceiver;

public class MusicReceiver extends BaseReceiver {

    private ReceiverActionListener mListener;

    public void setReceiverActionListener(ReceiverActionListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public interface ReceiverActionListener {
        void onPlay();
        void onPause();
    }
}
