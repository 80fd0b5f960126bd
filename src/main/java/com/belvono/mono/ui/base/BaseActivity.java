package com.belvono.mono.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's screens. It registers itself with the application as the current activity
 * while it is in front, and offers the shared screen transitions, tips and status bar height.
 */
public class BaseActivity extends FragmentActivity {

    protected MONOApplication mMyApp;
    protected int screenWidth;
    protected int screenHeight;

    /**
     * A list on this screen may publish its pool here, so nested lists built inside its rows
     * recycle their item views through it. Null until a screen sets it.
     */
    public RecyclerView.RecycledViewPool mSharedRecyclerViewPool;

    /**
     * Entry transition for a screen started from activity: the new screen slides in from the
     * right. Called right after startActivity.
     */
    public static void pushInActivity(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Exit transition paired with pushInActivity: the closing screen slides out to the right.
     * Called right after finish.
     */
    public static void popOutActivity(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Entry transition that grows the new screen from the centre.
     */
    public static void zoomInActivity(Activity activity) {
        activity.overridePendingTransition(R.anim.zoom_in, 0);
    }

    /**
     * Exit transition paired with zoomInActivity.
     */
    public static void zoomOutActivity(Activity activity) {
        activity.overridePendingTransition(0, R.anim.zoom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        mMyApp = (MONOApplication) this.getApplicationContext();
        // onResume registers the activity again each time it comes back to the front.
        mMyApp.setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMyApp.setCurrentActivity(this);
        // The picture-in-picture video, if one exists, follows the screen in front.
        PIPVideoView pipVideoView = PIPVideoView.getInstance();
        if (pipVideoView != null) {
            pipVideoView.updateOnActivityChanged(this);
        }
    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated here get the app's font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void clearReferences() {
        // Clears the application's current activity only if it is still this one. Another
        // activity that has already registered is left in place.
        Activity currActivity = mMyApp.getCurrentActivity();
        if (currActivity != null && currActivity.equals(this)) {
            mMyApp.setCurrentActivity(null);
        }
    }

    public ApiClient getClient() {
        return ApiClient.sharedClient();
    }

    /**
     * A spinner of the given colour in the middle of the screen, over its content.
     */
    public void showMONOLoadingView(int color) {
        ViewUtil.showMONOLoadingView(this, (FrameLayout) findViewById(android.R.id.content), color);
    }

    public void stopMONOLoadingView() {
        ViewUtil.stopMONOLoadingView(this);
    }

    public void showTips(String message) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showMessage(this, message);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Reads the platform status bar dimension. If it is missing or resolves to 0, 25dp is used
        // instead.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        if (result == 0) {
            result = ViewUtil.dpToPx(25);
        }
        return result;
    }
}
