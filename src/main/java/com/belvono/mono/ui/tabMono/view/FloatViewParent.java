/*
 * A FrameLayout that stops a registered Service when a child is removed with removeView(View), so
 * the view tree can end the service that hosts it.
 */
package com.belvono.mono.ui.tabMono.view;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FloatViewParent extends FrameLayout {

    Service service;

    public FloatViewParent(Context context) {
        super(context);
    }

    public FloatViewParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatViewParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setService(Service service) {
        this.service = service;
    }

    @Override
    public void removeView(View child) {
        super.removeView(child);
        // With no service set, this only detaches the child.
        if (service != null) service.stopSelf();
    }
}
