package com.melteno.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of listeners; each listener is added once, and may be removed while being notified.
 */
public class Event<T> {

    public interface Action<T> {
        void run(T listener);
    }

    private final List<T> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(T listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(T listener) {
        mListeners.remove(listener);
    }

    public void notifyListeners(Action<T> action) {
        for (T listener : mListeners) action.run(listener);
    }
}
