/*
 * A repeating timer on a Handler that calls the listener's onPost every 200 ms while not paused.
 * It starts paused. resume schedules the first tick after 700 ms, and pause removes any pending
 * tick. Calling either twice in a row does nothing the second time, so ticks never stack up. The
 * Handler is created on the thread that builds this object and runs there.
 */
package com.belvono.mono.ui.music;

import android.os.Handler;
import android.os.Message;

public class ProgressUpdateAsyncTask {

    private static final int PROGRESS_UPDATE = 1;

    private boolean paused = true;

    private AsyncTaskActionListener mListener;

    public void setAsyncTaskActionListener(AsyncTaskActionListener listener) {
        this.mListener = listener;
    }

    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_UPDATE) {
                if (mListener != null) {
                    mListener.onPost();
                }

                // The next tick is queued only after onPost returns, so a pause called from inside
                // onPost stops the loop.
                if (!paused) {
                    sendMessageDelayed(obtainMessage(PROGRESS_UPDATE), 200);
                }
            }
        }
    };

    public void pause() {
        if (paused) {
            return;
        }
        
        paused = true;

        mHandler.removeMessages(PROGRESS_UPDATE);
    }

    public void resume() {
        if (!paused) {
            return;
        }

        paused = false;

        mHandler.sendEmptyMessageDelayed(PROGRESS_UPDATE, 700);
    }

    public interface AsyncTaskActionListener {
        void onPost();
    }
}
