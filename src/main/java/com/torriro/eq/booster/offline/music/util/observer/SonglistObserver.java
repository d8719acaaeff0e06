package com.torriro.eq.booster.offline.music.util.observer;

import java.util.ArrayList;

/**
 * Tells its listeners that the songlists changed, so lists that show them can reload.
 */
public final class SonglistObserver {
    private static SonglistObserver instance = null;
    private final ArrayList<SonglistListener> listeners = new ArrayList<SonglistListener>();

    /**
     * Called after a songlist or its songs changed.
     */
    public interface SonglistListener {
        void onSonglistsChanged();
    }

    private SonglistObserver() {
    }

    public static synchronized SonglistObserver getInstance() {
        if (instance == null) {
            instance = new SonglistObserver();
        }
        return instance;
    }

    public void addListener(SonglistListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SonglistListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        for (SonglistListener listener : listeners) {
            listener.onSonglistsChanged();
        }
    }
}
