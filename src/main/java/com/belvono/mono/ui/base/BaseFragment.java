/*
 * Base for the app's fragments. It fades itself in and out and joins the back stack through its
 * own fragment manager, drops toasts while detached, and hands loading and reload overlays to
 * ViewUtil with the host activity. Static helpers map an adapter position to its on-screen child
 * and scroll a list until that row sits flush at the top. When the fragment becomes visible, it
 * registers as the application's current fragment, notifies the picture-in-picture player and, for
 * tab fragments, updates the host's music dot.
 */
package com.belvono.mono.ui.base;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.fragment.CommunityTabFragment;
import com.belvono.mono.ui.tabMono.fragment.ExploreTabFragment;
import com.belvono.mono.ui.tabMono.fragment.FeedTabFragment;
import com.belvono.mono.ui.tabMono.fragment.UserTabFragment;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

public class BaseFragment extends Fragment {

    protected FrameLayout mRootFrameLayout;

    public ApiClient getClient() {
        return ApiClient.sharedClient();
    }

    /**
     * Commits even when the fragment is already shown, which leaves an empty transaction. Unlike
     * fadeOut, nothing is caught here, so a null manager after detaching throws to the caller.
     */
    public void fadeIn() {
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        if (isHidden()) {
            fragmentTransaction.show(this);
        }
        fragmentTransaction.commit();
    }

    /**
     * Commits only when the fragment is visible. Any exception, whether from a missing manager or
     * from the commit, goes to EventLogging instead of the caller.
     */
    public void fadeOut() {
        try {
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            if (!isHidden()) {
                fragmentTransaction.hide(this);
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            EventLogging.reportError(getActivity(), e);
        }
    }

    public void showTips(String message) {
        // A null context means the fragment is detached; null or empty messages are skipped as
        // well.
        if (getContext() != null && !TextUtils.isEmpty(message)) {
            ToastUtil.showMessage(getContext(), message);
        }
    }

    /**
     * Adds this fragment with no container view and names the back-stack entry with the same tag,
     * so a back press removes it again.
     */
    public void addToBackStackAs(String tag) {
        getFragmentManager()
                .beginTransaction()
                .add(this, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void showMONOLoadingView(FrameLayout frameLayout, int type) {
        ViewUtil.showMONOLoadingView(getActivity(), frameLayout, type);
    }

    public void stopMONOLoadingView(FrameLayout frameLayout) {
        ViewUtil.stopMONOLoadingView(frameLayout);
    }

    public void setMONOReloadingListener(FrameLayout frameLayout,
                                         View.OnClickListener onButtonClickListener) {
        ViewUtil.setMONOReloadingListener(getActivity(), frameLayout, onButtonClickListener);
    }

    public void showMONOReloadingView(FrameLayout frameLayout) {
        ViewUtil.showMONOReloadingButton(frameLayout);
    }

    public void hideMONOReloadingView(FrameLayout frameLayout) {
        ViewUtil.hideMONOReloadingButton(frameLayout);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // The platform dimension is looked up by name; a missing id or a zero size falls back to
        // 25dp.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        if (result == 0) {
            result = ViewUtil.dpToPx(25);
        }
        return result;
    }

    public static View getChildAtPosition(final AdapterView view, final int position) {
        // Example: first visible position 10 and position 12 give index 2, which is returned when
        // at least three children are laid out. Position 9 gives -1 and so null, as does any row
        // outside the visible range.
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

    public static void smoothScrollToPositionFromTop(final AbsListView view, final int position) {
        final View child = getChildAtPosition(view, position);
        // Skips the scroll when the row is already flush at the top, or when it lies lower but the
        // list cannot scroll down any further. An off-screen row (null child) always scrolls.
        if ((child == null || child.getTop() != 0) && (child == null || child.getTop() <= 0 || view.canScrollVertically(1))) {
            // A one-shot listener that replaces any existing one; once scrolling goes idle it
            // removes itself, so the list is left with no scroll listener.
            view.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView listView, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        listView.setOnScrollListener(null);

                        // Once scrolling stops, snap to the exact position
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(position);
                            }
                        });
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            // new Handler() uses the calling thread's looper, so this method must be called from a
            // thread with a looper, such as the main thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.smoothScrollToPositionFromTop(position, 0);
                }
            });
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to visible is handled; becoming invisible does nothing beyond the
        // superclass.
        if (isVisibleToUser) {
            MONOApplication.getInstance().setCurrentFragment(this);
            PIPVideoView pipVideoView = PIPVideoView.getInstance();
            if (pipVideoView != null) {
                pipVideoView.updateOnFragmentVisibleChanged(this);
            }

            // The three tab fragments refresh the dot from playback state, and the feed tab hides
            // it. Both casts require the host to be a FadeTabMonoActivity, and a detached fragment
            // returns before either cast.
            if (this instanceof ExploreTabFragment
                    || this instanceof CommunityTabFragment
                    || this instanceof UserTabFragment) {
                if (getActivity() == null) {
                    return;
                }
                ((FadeTabMonoActivity) getActivity()).updateDragMusicDot();
            } else if (this instanceof FeedTabFragment) {
                if (getActivity() == null) {
                    return;
                }
                ((FadeTabMonoActivity) getActivity()).hideDragMusicDot();
            }
        }
    }

}
