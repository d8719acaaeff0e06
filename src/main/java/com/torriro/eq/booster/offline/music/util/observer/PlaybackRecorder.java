package com.torriro.eq.booster.offline.music.util.observer;

import java.util.ArrayList;

/**
 * Tells its listeners that the songlists changed, so lists that show them can reload.
 */
public final class PlaybackRecorder {
    private static PlaybackRecorder instance = null;
    private final ArrayList<PlaybackListener> listeners = new ArrayList<PlaybackListener>();

    /**
     * Called after a songlist or its songs changed.
     */
    public interface PlaybackListener {
        void onRecordChanged();
    }

    private PlaybackRecorder() {
    }

    public static synchronized PlaybackRecorder getInstance() {
        if (instance == null) {
            instance = new PlaybackRecorder();
        }
        return instance;
    }

    public void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        for (PlaybackListener listener : listeners) {
            listener.onRecordChanged();
        }
    }
}
