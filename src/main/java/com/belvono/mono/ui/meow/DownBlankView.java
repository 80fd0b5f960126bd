/*
 * A FrameLayout that fills itself from one layout resource when created; the shorter constructors
 * delegate to the three-argument one, so every construction path inflates the same content.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belvono.mono.R;

public class DownBlankView extends FrameLayout {

    public DownBlankView(Context context) {
        this(context, null);
    }

    public DownBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateDownMeowBlankView();
    }

    private void inflateDownMeowBlankView() {
        inflate(getContext(), R.layout.view_down_blank_view, this);
    }
}
