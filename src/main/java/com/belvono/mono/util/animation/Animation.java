package com.belvono.mono.util.animation;

import android.graphics.Rect;
import android.view.View;

/**
 * Base of the animations in this package. Each one animates a single view; it is set up through
 * the subclass's chained setters and started with animate(). When it ends, its
 * AnimationListener, if any, receives it.
 */
public abstract class Animation {

    // Directions for setDirection: the edge of the view's own rectangle a view slides in from or
    // out through.
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_UP = 3;
    public static final int DIRECTION_DOWN = 4;

    public static final long DURATION_DEFAULT = 500;

    protected View view;

    public abstract void animate();

    /**
     * Clips the view to the rectangle it takes when not translated, so a view moved out of its
     * place seems to pass under the edge of that rectangle.
     */
    static void clipToOwnBounds(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        int dx = Math.round(view.getTranslationX());
        int dy = Math.round(view.getTranslationY());
        view.setClipBounds(new Rect(Math.max(0, -dx), Math.max(0, -dy),
                Math.min(width, width - dx), Math.min(height, height - dy)));
    }
}
