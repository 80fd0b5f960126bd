/*
 * Shows a feedback prompt card whose whole area is clickable. A tap calls
 * FeedbackActivity.sendBugFeedback with the code 2.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.ui.feedback.FeedbackActivity;

public class RectangleFeedBackView extends SimpleModView implements View.OnClickListener{
    public RectangleFeedBackView(Context context) {
        super(context);
    }

    public RectangleFeedBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleFeedBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateModView() {
        setContentView(R.layout.view_mod_feedback_tips);
        // The listener is set on the card itself, so taps anywhere on it reach onClick unless a
        // child view consumes them.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FeedbackActivity.sendBugFeedback(getContext(), 2);
    }
}
