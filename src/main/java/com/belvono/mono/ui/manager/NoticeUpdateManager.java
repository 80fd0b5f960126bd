/*
 * Singleton that fetches the unread notice count for a signed-in user and passes it to every
 * registered UpdateListener. Listeners are kept in a set, so adding the same one twice registers
 * it once. update starts a request only when the user is not anonymous and no request is in
 * flight. isUpdating is reset on success and on failure before listeners are told, so a listener
 * can start a new update.
 */
package com.belvono.mono.ui.manager;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.persistence.AppUserContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoticeUpdateManager {
    private static NoticeUpdateManager manager;
    private Set<UpdateListener> mListeners = new HashSet<>();
    /**
     * True while a request is outstanding; it blocks overlapping requests.
     */
    private boolean isUpdating;

    public static NoticeUpdateManager instance() {
        if (manager == null) {
            manager = new NoticeUpdateManager();
        }
        return manager;
    }

    public void addListener(UpdateListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * Null or unregistered listeners are ignored. Removal goes through the iterator and matches by
     * equals.
     */
    public void removeListener(UpdateListener listener) {
        if (listener == null || !mListeners.contains(listener)) {
            return;
        }
        Iterator<UpdateListener> iterator = mListeners.iterator();
        UpdateListener registeredListener;
        while (iterator.hasNext()) {
            registeredListener = iterator.next();
            if (registeredListener.equals(listener)) {
                iterator.remove();
            }
        }
    }

    public void update() {
        if (!AppUserContext.sharedContext().isAnonymityUser() && !isUpdating) {
            request();
        }
    }

    private void request() {
        isUpdating = true;
        ApiClient.init().noticeUnReadNum()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (num) -> {
                            isUpdating = false;
                            requestSuccess(num.unread_num);
                        },
                        new ErrorHandlerProxy((ex) -> {
                            isUpdating = false;
                            requestFailed();
                        })
                );
    }

    /**
     * Checks anonymity again, since the user may have become anonymous while the request ran; in
     * that case listeners get nothing.
     */
    private void requestSuccess(int unreadNum) {
        if (AppUserContext.sharedContext().isAnonymityUser()) {
            return;
        }
        notifyListenersUpdateCompleted(unreadNum);
    }

    private void requestFailed() {
        notifyListenersUpdateFailed();
    }

    /**
     * Listeners are called in the HashSet's iteration order, which is unspecified.
     */
    private void notifyListenersUpdateCompleted(int unreadNum) {
        for (UpdateListener listener : mListeners) {
            listener.onNoticeUpdated(unreadNum);
        }
    }

    private void notifyListenersUpdateFailed() {
        if (mListeners.isEmpty()) {
            return;
        }
        for (UpdateListener listener : mListeners) {
            listener.onNoticeUpdateFailed();
        }
    }

    public interface UpdateListener {
        void onNoticeUpdated(int unreadNum);

        void onNoticeUpdateFailed();
    }
}
