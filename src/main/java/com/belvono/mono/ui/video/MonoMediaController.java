/*
 * Adapts VideoControllerView to IMediaController. The constructors pass straight to the parent,
 * which provides the interface's other methods.
 */
package com.belvono.mono.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Mono Media Controller
 */
public class MonoMediaController extends VideoControllerView implements IMediaController {

    public MonoMediaController(Context context) {
        super(context);
    }

    public MonoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonoMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    /**
     * Does nothing, so a call to showOnce changes nothing on screen.
     */
    @Override
    public void showOnce(View view) {
    }
}
