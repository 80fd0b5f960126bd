package com.belvono.mono.ui.comment;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Watches the window of a view for the soft keyboard. After each layout it compares the height
 * of the whole window with its visible part; a gap of more than 150dp counts as an open keyboard.
 * Listeners hear only changes: opened with the keyboard height in pixels, then closed.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private static final int KEYBOARD_MIN_HEIGHT_DP = 150;

    private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
    private final View activityRootView;
    private final int keyboardMinHeight;
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateWatcher(View activityRootView) {
        this.activityRootView = activityRootView;
        this.keyboardMinHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                KEYBOARD_MIN_HEIGHT_DP, activityRootView.getResources().getDisplayMetrics());
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);

        // Window height minus the visible part: status and navigation bars alone stay below the
        // threshold, a keyboard goes above it.
        final int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
        if (!isSoftKeyboardOpened && heightDiff > keyboardMinHeight) {
            isSoftKeyboardOpened = true;
            notifyOnSoftKeyboardOpened(heightDiff);
        } else if (isSoftKeyboardOpened && heightDiff < keyboardMinHeight) {
            isSoftKeyboardOpened = false;
            notifyOnSoftKeyboardClosed();
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    /**
     * The layout observer is dropped together with the last listener.
     */
    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
        for (SoftKeyboardStateListener listener : new LinkedList<>(listeners)) {
            listener.onSoftKeyboardOpened(keyboardHeightInPx);
        }
    }

    private void notifyOnSoftKeyboardClosed() {
        for (SoftKeyboardStateListener listener : new LinkedList<>(listeners)) {
            listener.onSoftKeyboardClosed();
        }
    }
}
