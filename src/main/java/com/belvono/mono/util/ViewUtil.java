package com.belvono.mono.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Locale;

/**
 * Sizes, soft keyboard, status bar, and the shared loading view and reload button.
 *
 * The loading view and the reload button are added on top of a FrameLayout: the given one, or
 * the activity's content frame (android.R.id.content) for the Activity variants. Each is found
 * again by its tag among the frame's direct children, so a frame holds at most one of each.
 */
public class ViewUtil {

    private static final String TAG_LOADING_VIEW = "mono_loading_view";
    private static final String TAG_RELOADING_BUTTON = "mono_reloading_button";

    /**
     * Alpha 0x55 gives roughly 33% black over the status bar.
     */
    private static final int DEFAULT_STATUS_BAR_TINT = 0x55000000;

    private static final int RELOADING_TEXT_COLOR = 0xFF999999;

    // 尺寸换算

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int spToPx(int sp) {
        return Math.round(sp * Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    /**
     * A share of the screen width, e.g. 0.75f on a 1080 px wide screen gives 810 px.
     */
    public static int pxByWidth(Context context, float ratio) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels * ratio);
    }

    /**
     * The dimension resource holds a float share of the screen width (a dimen item with
     * format="float"), e.g. 0.5 on a 1080 px wide screen gives 540 px.
     */
    public static int pxByWidthFromDimension(Context context, int dimenResId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(dimenResId, value, true);
        return pxByWidth(context, value.getFloat());
    }

    /**
     * The largest power of two that keeps both decoded sides at or above the requested size, e.g.
     * 4000 x 3000 for 1080 x 720 gives 2 (2000 x 1500).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Milliseconds as "mm:ss", e.g. 215000 gives "03:35". Negative values read as 0.
     */
    public static String getFormatTime(int timeInMillis) {
        int totalSeconds = Math.max(timeInMillis, 0) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Judged by the URL path alone, ignoring case and any query, e.g. "http://a/b.GIF?x=1" is a
     * GIF.
     */
    public static boolean isGif(String urlString) {
        if (urlString == null) {
            return false;
        }

        String path = Uri.parse(urlString).getPath();
        if (path == null) {
            path = urlString;
        }
        return path.toLowerCase(Locale.US).endsWith(".gif");
    }

    // 软键盘

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    // 状态栏

    /**
     * From LOLLIPOP the status bar takes the colour. The content stays below the bar.
     */
    public static void showStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }

    /**
     * From KITKAT the content draws beneath a status bar tinted with the colour, so callers push
     * their head bar down by the status bar height.
     */
    public static void showTransparentStatusbarColor(Activity activity, int colorResId) {
        showTranslucentStatusBar(activity, activity.getResources().getColor(colorResId));
    }

    /**
     * As showTransparentStatusbarColor, with a translucent black tint.
     */
    public static void showStatusBarTint(Activity activity) {
        showTranslucentStatusBar(activity, DEFAULT_STATUS_BAR_TINT);
    }

    private static void showTranslucentStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(color);
        }
    }

    // 返回按钮

    /**
     * Adds view_widget_back on top of the content, so the back button floats above the layout.
     * A click goes to onBackPressed.
     */
    public static void setMONOBackButton(final Activity activity) {
        FrameLayout layout = getContentFrame(activity);
        View backView = LayoutInflater.from(activity).inflate(R.layout.view_widget_back, layout, false);
        layout.addView(backView);

        View backButton = backView.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> activity.onBackPressed());
    }

    /**
     * Only Meizu devices get the floating back button.
     */
    public static void setMONOBackButtonForMeizu(Activity activity) {
        if (DeviceHelper.isMeizu()) {
            setMONOBackButton(activity);
        }
    }

    // 加载视图

    /**
     * A spinner of the given colour in the middle of the frame, over its current content.
     */
    public static void showMONOLoadingView(Context context, FrameLayout frameLayout, int color) {
        showLoadingView(context, frameLayout, color, Color.TRANSPARENT);
    }

    /**
     * Full-screen style: the gray spinner on a white cover that hides the page and takes its
     * touches until the loading view is stopped.
     */
    public static void showMONOLoadingViewStyle1(Activity activity) {
        showLoadingView(activity, getContentFrame(activity),
                activity.getResources().getColor(R.color.loading_color_gray), Color.WHITE);
    }

    /**
     * The gray spinner over the page, which stays visible and usable.
     */
    public static void showMONOLoadingViewStyle2(Activity activity) {
        showLoadingView(activity, getContentFrame(activity),
                activity.getResources().getColor(R.color.loading_color_gray), Color.TRANSPARENT);
    }

    public static void stopMONOLoadingView(Activity activity) {
        stopMONOLoadingView(getContentFrame(activity));
    }

    /**
     * Removes the loading view. A frame without one is left as it is.
     */
    public static void stopMONOLoadingView(FrameLayout frameLayout) {
        View loadingView = findChildWithTag(frameLayout, TAG_LOADING_VIEW);
        if (loadingView != null) {
            ProgressWheel progressWheel = (ProgressWheel) ((ViewGroup) loadingView).getChildAt(0);
            progressWheel.stopSpinning();
            frameLayout.removeView(loadingView);
        }
    }

    /**
     * A second call on a frame that already shows a loading view restyles that view and brings it
     * to the front instead of adding another.
     */
    private static void showLoadingView(Context context, FrameLayout frameLayout, int barColor,
                                        int backgroundColor) {
        FrameLayout loadingView = (FrameLayout) findChildWithTag(frameLayout, TAG_LOADING_VIEW);
        ProgressWheel progressWheel;
        if (loadingView == null) {
            loadingView = new FrameLayout(context);
            loadingView.setTag(TAG_LOADING_VIEW);

            progressWheel = new ProgressWheel(context);
            progressWheel.setCircleRadius(dpToPx(18));
            progressWheel.setBarWidth(dpToPx(3));
            progressWheel.setRimColor(Color.TRANSPARENT);
            loadingView.addView(progressWheel, new FrameLayout.LayoutParams(
                    dpToPx(48), dpToPx(48), Gravity.CENTER));

            frameLayout.addView(loadingView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            progressWheel = (ProgressWheel) loadingView.getChildAt(0);
            loadingView.bringToFront();
        }

        loadingView.setBackgroundColor(backgroundColor);
        // Only an opaque cover swallows touches; a bare spinner lets them through to the page.
        loadingView.setClickable(backgroundColor != Color.TRANSPARENT);
        progressWheel.setBarColor(barColor);
        progressWheel.spin();
    }

    // 重新加载按钮

    /**
     * The listener stays on the button for later show calls. The button is created hidden if the
     * frame has none yet.
     */
    public static void setMONOReloadingListener(Activity activity, View.OnClickListener listener) {
        setMONOReloadingListener(activity, getContentFrame(activity), listener);
    }

    public static void setMONOReloadingListener(Activity activity, FrameLayout frameLayout,
                                                View.OnClickListener listener) {
        obtainReloadingButton(activity, frameLayout).setOnClickListener(listener);
    }

    public static void showMONOReloadingButton(Activity activity) {
        showMONOReloadingButton(getContentFrame(activity));
    }

    public static void showMONOReloadingButton(FrameLayout frameLayout) {
        View button = obtainReloadingButton(frameLayout.getContext(), frameLayout);
        button.setVisibility(View.VISIBLE);
        button.bringToFront();
    }

    public static void hideMONOReloadingButton(Activity activity) {
        hideMONOReloadingButton(getContentFrame(activity));
    }

    /**
     * A frame without a reload button is left as it is.
     */
    public static void hideMONOReloadingButton(FrameLayout frameLayout) {
        View button = findChildWithTag(frameLayout, TAG_RELOADING_BUTTON);
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    private static View obtainReloadingButton(Context context, FrameLayout frameLayout) {
        View button = findChildWithTag(frameLayout, TAG_RELOADING_BUTTON);
        if (button == null) {
            TextView textView = new TextView(context);
            textView.setTag(TAG_RELOADING_BUTTON);
            textView.setText("加载失败，点击重新加载");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(RELOADING_TEXT_COLOR);
            textView.setGravity(Gravity.CENTER);
            int padding = dpToPx(16);
            textView.setPadding(padding, padding, padding, padding);
            textView.setVisibility(View.GONE);
            frameLayout.addView(textView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            button = textView;
        }
        return button;
    }

    private static FrameLayout getContentFrame(Activity activity) {
        return (FrameLayout) activity.findViewById(android.R.id.content);
    }

    /**
     * Direct children only, so a loading view inside a nested frame (a fragment's root, say) is
     * not mistaken for the outer frame's own.
     */
    private static View findChildWithTag(ViewGroup parent, String tag) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (tag.equals(child.getTag())) {
                return child;
            }
        }
        return null;
    }
}
