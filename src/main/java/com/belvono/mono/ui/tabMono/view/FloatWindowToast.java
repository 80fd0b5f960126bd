package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belvono.mono.R;
import com.belvono.mono.util.ViewUtil;

/**
 * The small floating window of the picture-in-picture video, added straight to the window manager
 * (no service). One instance exists for the app: show moves the video view into the window and
 * puts the window on screen, hide takes the window off screen and leaves the video view in it
 * until it is moved elsewhere. The window sits at the bottom end of the screen, at least 55dp above
 * the bottom edge, and can be dragged by the video; its close button ends playback.
 */
public class FloatWindowToast {

    private static FloatWindowToast sFloatWindowToast;

    private final Context mContext;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    private final View mRootView;
    private final FloatViewParent mFloatLayout;
    private final int mScreenWidth;
    private final int mScreenHeight;
    private final int mBottomBar;
    private boolean mIsShowing;

    public static FloatWindowToast getInstance(Context context) {
        if (sFloatWindowToast == null) {
            sFloatWindowToast = new FloatWindowToast(context.getApplicationContext());
        }
        return sFloatWindowToast;
    }

    /**
     * The instance, or null when getInstance has not been called yet.
     */
    public static FloatWindowToast getFloatWindowToast() {
        return sFloatWindowToast;
    }

    private FloatWindowToast(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The drag limits use the shorter side as width and the longer as height, whatever the
        // orientation now.
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        mScreenWidth = Math.min(metric.widthPixels, metric.heightPixels);
        mScreenHeight = Math.max(metric.widthPixels, metric.heightPixels);

        mParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.END | Gravity.BOTTOM;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.x = 0;
        mBottomBar = ViewUtil.dpToPx(55);
        mParams.y = mBottomBar;

        mRootView = View.inflate(context, R.layout.view_window_view, null);
        mFloatLayout = (FloatViewParent) mRootView.findViewById(R.id.float_layout);
        FrameLayout closeButton = (FrameLayout) mRootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(v -> {
            PIPVideoView.getInstance(mContext).destroy();
            hide();
        });
    }

    public void show() {
        PIPVideoView pipVideoView = PIPVideoView.getInstance(mContext);
        // A null URL switches the loaded video into window mode.
        pipVideoView.addVideoView(mFloatLayout, null);
        pipVideoView.setOnTouchListener(mDragListener);
        if (!mIsShowing) {
            mWindowManager.addView(mRootView, mParams);
            mIsShowing = true;
        }
    }

    public void hide() {
        if (mIsShowing) {
            mWindowManager.removeView(mRootView);
            mIsShowing = false;
        }
    }

    private final View.OnTouchListener mDragListener = new View.OnTouchListener() {
        int startX, startY;
        int maxX, maxY;
        int paramX, paramY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Back in a page, the video view gets its touches as usual.
            if (!mIsShowing) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    maxX = mScreenWidth - v.getMeasuredWidth();
                    maxY = mScreenHeight - v.getMeasuredHeight();
                    startX = (int) event.getRawX();
                    startY = (int) event.getRawY();
                    paramX = mParams.x;
                    paramY = mParams.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Gravity is end|bottom, so offsets grow leftwards and upwards.
                    int x = paramX - ((int) event.getRawX() - startX);
                    int y = paramY - ((int) event.getRawY() - startY);
                    mParams.x = Math.max(0, Math.min(x, maxX));
                    mParams.y = Math.max(mBottomBar, Math.min(y, maxY));
                    mWindowManager.updateViewLayout(mRootView, mParams);
                    break;
            }
            return true;
        }
    };
}
