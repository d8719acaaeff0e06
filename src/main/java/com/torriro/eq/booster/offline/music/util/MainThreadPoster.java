package com.torriro.eq.booster.offline.music.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread through one shared Handler of the main looper.
 */
public final class MainThreadPoster {
    private static MainThreadPoster instance;
    private static Handler handler;

    private MainThreadPoster() {

    }

    public static MainThreadPoster getInstance() {
        if (instance == null) {
            synchronized (MainThreadPoster.class) {
                instance = new MainThreadPoster();
            }
        }

        return instance;
    }

    /**
     * The Handler is created on the first call, bound to the main looper whatever thread calls.
     */
    public static Handler getHandler() {
        if (handler == null) {
            synchronized (MainThreadPoster.class) {
                handler = new Handler(Looper.getMainLooper());
            }
        }

        return handler;
    }

    /**
     * Queues the task on the main thread, even when called from it.
     */
    public void post(Runnable task) {
        getHandler().post(task);
    }
}
