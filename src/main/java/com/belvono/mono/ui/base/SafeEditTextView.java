/*
 * EditText whose touch handling catches any exception from the platform implementation, prints its
 * stack trace and reports the event as consumed, so the failure does not reach the caller.
 */
package com.belvono.mono.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class SafeEditTextView extends EditText {
    public SafeEditTextView(Context context) {
        super(context);
    }

    public SafeEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SafeEditTextView(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true after a failure consumes the event, so it is not passed on to parent
        // views.
        return true;
    }
}
