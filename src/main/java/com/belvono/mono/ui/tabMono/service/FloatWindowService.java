/*
 * Shows the shared PIPVideoView player in a system overlay window pinned to the bottom-right
 * corner, lets the user drag it, and closes it on request. onCreate stops the service at once when
 * no player instance exists; otherwise createFloatView works out portrait screen bounds, inflates
 * the window layout, registers this service with the FloatViewParent so that removing the video
 * ends the service, attaches the video and adds the window. The touch listener records the drag
 * start and clamps each move to the screen. onDestroy removes the overlay window.
 */
package com.belvono.mono.ui.tabMono.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.view.FloatViewParent;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.ViewUtil;

public class FloatWindowService extends Service {

    private View mRootView;
    WindowManager wm;
    private int screenWidth;
    private int screenHeight;
    WindowManager.LayoutParams wmParams;
    PIPVideoView mFloatView;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PIPVideoView floatView = PIPVideoView.getInstance();
        // Without an existing player there is nothing to show, so the service ends immediately and
        // no window is created.
        if (floatView == null) {
            stopSelf();
        } else {
            this.mFloatView = floatView;
            createFloatView();
        }
    }

    private void createFloatView() {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int statusBar = metric.widthPixels;
        int statusHigh = metric.heightPixels;
        // The shorter side always becomes screenWidth, whatever the current orientation; a
        // 1920x1080 landscape display gives screenWidth 1080 and screenHeight 1920.
        if (statusHigh > statusBar) {
            screenWidth = statusBar;
            screenHeight = statusHigh;
        } else {
            screenWidth = statusHigh;
            screenHeight = statusBar;
        }

        wmParams = new WindowManager.LayoutParams();
        wm = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        // The overlay type depends on the API level: the application overlay type on O and later,
        // the toast type from KitKat up to that, and the phone type before KitKat.
        wmParams.type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ?
                WindowManager.LayoutParams.TYPE_TOAST :
                WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input keeps going to the window underneath the overlay.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.END | Gravity.BOTTOM;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.x = 0;
        // The window starts 55 dp above the bottom edge, and dragging never moves it lower than
        // this.
        final int bottomBar = ViewUtil.dpToPx(55);
        wmParams.y = bottomBar;
        mRootView = View.inflate(this, R.layout.view_window_view, null);
        final FloatViewParent floatLayout = (FloatViewParent) mRootView.findViewById(R.id.float_layout);
        // Lets the layout stop this service when the video view is removed from it.
        floatLayout.setService(this);
        final FrameLayout mCloseButton = (FrameLayout) mRootView.findViewById(R.id.btn_close);
        mCloseButton.setOnClickListener(v -> {
            PIPVideoView pipVideoView = PIPVideoView.getInstance(FloatWindowService.this);
            // The service is stopped here as well as through the layout, so the close path does
            // not depend on destroy() removing the view.
            pipVideoView.destroy();
            stopSelf();
        });
        mFloatView.addVideoView(floatLayout, null);
        wm.addView(mRootView, wmParams);
        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            int startX, startY;
            int maxX, maxY;
            int paramX, paramY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mRootView == null || mRootView.getParent() == null) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The limits come from the measured size at touch-down, so they stay fixed
                        // for the rest of the drag.
                        maxX = screenWidth - mFloatView.getMeasuredWidth();
                        maxY = screenHeight - mFloatView.getMeasuredHeight();
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        paramX = wmParams.x;
                        paramY = wmParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Gravity is end|bottom, so offsets grow leftwards and upwards
                        int movedX = (int) event.getRawX() - startX, movedY = (int) event.getRawY() - startY;
                        // With x at 0, a finger moving 100 px left gives movedX -100 and X 100,
                        // which places the window 100 px from the right edge.
                        int X = paramX - movedX, Y = paramY - movedY;
                        if (X < 0) X = 0;
                        if (X > maxX) X = maxX;
                        if (Y < bottomBar) Y = bottomBar;
                        if (Y > maxY) Y = maxY;
                        wmParams.x = X;
                        wmParams.y = Y;
                        wm.updateViewLayout(mRootView, wmParams);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // mRootView stays null when onCreate stopped early, and in that case no window was ever
        // added.
        if (mRootView != null) wm.removeView(mRootView);
        super.onDestroy();
    }
}
