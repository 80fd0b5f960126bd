package com.belvono.mono.ui.common;

import android.view.View;

import java.io.Serializable;

/**
 * Where a view sits on screen, passed to the next screen so that it can animate from there.
 */
public class ViewLayoutInfo implements Serializable {

    /**
     * Left and top edges in screen coordinates, width and height in pixels.
     */
    public int left;
    public int top;
    public int width;
    public int height;

    public static ViewLayoutInfo layoutInfoFromView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        ViewLayoutInfo info = new ViewLayoutInfo();
        info.left = location[0];
        info.top = location[1];
        info.width = view.getWidth();
        info.height = view.getHeight();
        return info;
    }
}
