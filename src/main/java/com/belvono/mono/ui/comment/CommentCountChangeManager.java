/*
 * Broadcasts a comment count change, keyed by a long id, to every registered listener. The
 * listeners live in a HashSet on an instance that is created lazily and then shared. Callers
 * register with addListener, and changeCount calls each listener's countChanged in the set's
 * iteration order. Null listeners are ignored, and an equal listener is stored only once.
 */
package com.belvono.mono.ui.comment;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CommentCountChangeManager {

    private static CommentCountChangeManager manager;

    private Set<ChangedListener> mListeners = new HashSet<>();

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static CommentCountChangeManager instance() {
        if (manager == null) {
            manager = new CommentCountChangeManager();
        }
        return manager;
    }

    public void addListener(ChangedListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * The contains check skips the iteration when the listener was never added; the loop then
     * removes the entry that equals it.
     */
    public void removeListener(ChangedListener listener) {
        if (listener != null
                && mListeners.contains(listener)) {
            Iterator<ChangedListener> iterator = mListeners.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(listener)) {
                    iterator.remove();
                }
            }
        }
    }

    public void changeCount(long id, int count) {
        if (mListeners.isEmpty()) {
            return;
        }

        for (ChangedListener listener:mListeners) {
            listener.countChanged(id, count);
        }
    }

    public interface ChangedListener {
        void countChanged(long id, int count);
    }

}
