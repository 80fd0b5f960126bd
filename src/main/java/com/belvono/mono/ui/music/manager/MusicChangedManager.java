/*
 * Keeps a set of callbacks and sends one "music changed" signal to all of them. instance() lazily
 * creates a shared manager, but the public constructor can also build separate managers, each with
 * its own set. Listeners are held in a HashSet, so adding the same object twice keeps one entry,
 * and the order of calls in musicChanged is unspecified.
 */
package com.belvono.mono.ui.music.manager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MusicChangedManager {
    public interface MusicChangedListener {
        void onMusicChanged();
    }

    private Set<MusicChangedListener> mListeners;

    private static MusicChangedManager sManager;
    public static MusicChangedManager instance() {
        if (sManager == null) {
            sManager = new MusicChangedManager();
        }
        return sManager;
    }

    public MusicChangedManager() {
        mListeners = new HashSet<>();
    }

    public void addListener(MusicChangedListener listener) {
        if (listener == null) return;
        mListeners.add(listener);
    }

    public void removeListener(MusicChangedListener listener) {
        if (listener == null) return;
        if (!mListeners.contains(listener)) return;
        Iterator<MusicChangedListener> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            MusicChangedListener musicChangedListener = iterator.next();
            if (musicChangedListener.equals(listener)) {
                iterator.remove();
            }
        }
    }

    public void musicChanged() {
        // Listeners run synchronously on the caller's thread. A listener that adds or removes
        // listeners inside onMusicChanged changes the set mid-loop, and the for-each then throws
        // ConcurrentModificationException.
        for (MusicChangedListener listener : mListeners) {
            listener.onMusicChanged();
        }
    }

    public void removeAllListener() {
        mListeners.clear();
    }
}
