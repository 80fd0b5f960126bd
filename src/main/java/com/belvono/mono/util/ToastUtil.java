/*
 * Shows custom-layout toasts from any thread by posting the work to a main-looper Handler. It also
 * keeps one reusable system toast for showToast and clearToast.
 */
package com.belvono.mono.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvono.mono.R;

/**
 * Toast管理类
 */
public class ToastUtil {

    private static Toast mToast;
    /**
     * Bound to the main looper, so posted Runnables build and show toasts on the UI thread
     * whichever thread called.
     */
    private static Handler handler =new Handler(Looper.getMainLooper());

    /**
     * 显示toast
     *
     * @param context 上下文
     * @param msg     提示内容
     */
    public static void showMessage(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        // The new thread only posts to handler; view inflation and Toast creation run on the main
        // thread. Each call builds a fresh short Toast wrapping R.layout.custom_toast in a
        // FrameLayout rather than reusing one.
        new Thread(() -> handler.post(() -> {
            FrameLayout container = new FrameLayout(context);
            TextView toastView = (TextView) View.inflate(context, R.layout.custom_toast, null);
            toastView.setText(msg);
            container.addView(toastView);
            Toast mToastMessage = new Toast(context);
            mToastMessage.setDuration(Toast.LENGTH_SHORT);
            mToastMessage.setView(container);
            mToastMessage.show();
        })).start();
    }

    /**
     * 显示toast
     *
     * @param context  上下文
     * @param resource 提示内容资源id
     */
    public static void showMessage(final Context context, final int resource) {
        if (context == null) {
            return;
        }
        new Thread(() -> handler.post(() -> {
            FrameLayout container = new FrameLayout(context);
            TextView toastView = (TextView) View.inflate(context, R.layout.custom_toast, null);
            // The string resource is resolved on the main thread when the posted task runs.
            toastView.setText(context.getResources().getString(resource));
            container.addView(toastView);
            Toast mToastMessage = new Toast(context);
            mToastMessage.setDuration(Toast.LENGTH_SHORT);
            mToastMessage.setView(container);
            mToastMessage.show();
        })).start();
    }

    /**
     * 显示toast
     *
     * @param context 上下文
     * @param msg     提示内容
     */
    public static void showLongMessage(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        new Thread((() -> handler.post(() -> {
            FrameLayout container = new FrameLayout(context);
            TextView toastView = (TextView) View.inflate(context, R.layout.custom_toast, null);
            toastView.setText(msg);
            container.addView(toastView);
            Toast mToastMessage = new Toast(context);
            // Same as showMessage but with Toast.LENGTH_LONG.
            mToastMessage.setDuration(Toast.LENGTH_LONG);
            mToastMessage.setView(container);
            mToastMessage.show();
        }))).start();
    }

    /**
     * 显示toast
     *
     * @param context 上下文
     * @param msg     提示内容
     */
    public static void showToast(Context context, String msg) {
        // Unlike showMessage, this builds the toast on the calling thread and reuses one static
        // Toast, so a later call replaces the text of the shared one. That Toast keeps the Context
        // from the first call.
        if (mToast == null) {
            mToast = Toast.makeText(context,
                    msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    public static void clearToast() {
        // Cancels only the shared showToast instance; toasts from showMessage or showLongMessage
        // are not affected.
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
