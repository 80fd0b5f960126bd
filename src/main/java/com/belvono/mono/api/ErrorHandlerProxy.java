/*
 * Wraps an RxJava error callback so an HTTP 401 from Retrofit first starts session recovery, after
 * which the throwable goes on to the wrapped handler. For an anonymous user it opens the login
 * screen; otherwise it re-registers the device and, when that completes, logs out, clears page and
 * file caches and the playlist data, and asks a user who was known before to log in again.
 * Recovery needs a foreground activity and runs at most once per 500 ms for each proxy instance.
 */
package com.belvono.mono.api;

import android.app.Activity;

import com.belvono.mono.app.Foreground;
import com.belvono.mono.app.WelcomeVideoActivity;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.persistence.AppPageCachePreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.persistence.FileCacheUtil;
import com.belvono.mono.ui.music.manager.PlaylistDataHelper;
import com.belvono.mono.ui.spalsh.SplashScreenActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ToastUtil;

import retrofit2.adapter.rxjava.HttpException;

import rx.functions.Action1;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class ErrorHandlerProxy implements Action1<Throwable> {
    /**
     * May be null, in which case the proxy does only the 401 handling.
     */
    private Action1<Throwable> mHandler;
    /**
     * Time of the last handled 401 in milliseconds; it starts at 0, so the first 401 always passes
     * the 500 ms check.
     */
    private long mLastErrorTime;

    public ErrorHandlerProxy(Action1<Throwable> handler) {
        mHandler = handler;
    }

    @Override
    public void call(Throwable throwable) {
        if (throwable != null && throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            if (httpException.code() == 401) {
                try {
                    Activity activity = Foreground.get().getTopActivity();
                    if (activity != null) {
                        long currentTime = System.currentTimeMillis();
                        // Ignores 401s that arrive within 500 ms of the last handled one: with
                        // 401s at 1000 ms and 1300 ms only the first is handled, so parallel calls
                        // that share this proxy and fail together start a single re-registration.
                        if (currentTime - mLastErrorTime >= 500) {
                            mLastErrorTime = currentTime;
                            AppUserContext appUserContext = AppUserContext.sharedContext();
                            if (appUserContext != null) {
                                User user = appUserContext.user();
                                if (user != null && user.is_anonymous) {
                                    showLogin(activity);
                                } else {
                                    // Captured before registerDevice because its callback runs
                                    // later; with no user there is no toast and no login screen,
                                    // only the clean-up.
                                    final boolean userWasNull = (user == null);
                                    // re-register device, if unauthorized
                                    appUserContext.registerDevice(() -> {
                                        try {
                                            AppContentPreference.sharedContext().logout();
                                            AppPageCachePreference.clearPageContentCache();
                                            FileCacheUtil.clearAll();
                                            PlaylistDataHelper.getHelper().removeAllData();
                                            if (!userWasNull) {
                                                ToastUtil.showMessage(activity, "登录状态已过期,请重新登录");
                                                showLogin(activity);
                                            }
                                        } catch (Throwable throwable12) {
                                        }
                                    }, activity);
                                }
                            }
                        }
                    }
                } catch (Throwable throwable1) {
                    throwable1.printStackTrace();
                }
            }
        }

        // Runs whether or not recovery ran, and also for null and non-HTTP throwables.
        if (mHandler != null) {
            mHandler.call(throwable);
        }
    }

    /**
     * Skips the splash, welcome video and login screens, so login is not opened on top of them.
     */
    private void showLogin(Activity activity) {
        if (!(activity instanceof SplashScreenActivity) && !(activity instanceof WelcomeVideoActivity) && !(activity instanceof LoginActivity)) {
            LoginActivity.launchLoginActivity(activity);
        }
    }
}
