package com.torriro.eq.booster.offline.music.player;

import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.util.MainThreadPoster;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the player events that BridgeService receives to the registered screens and adapters. The
 * events come on a binder thread and are delivered on the main thread.
 */
public final class PlayerManager {
    private static PlayerManager instance;
    private final CopyOnWriteArrayList<PlayerListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Receives player events on the main thread.
     */
    public interface PlayerListener {
        /**
         * state is one of "_music_playing_", "_music_paused_" or "_music_stopped_".
         */
        void onStateChanged(String state);

        /**
         * Position and duration of the current track, in ms.
         */
        void onProgress(int progress, int duration);

        void onMusicChanged(Music music);

        /**
         * The player now plays on the audio session with this id.
         */
        void onAudioSessionChanged(int sessionId);
    }

    private PlayerManager() {

    }

    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                instance = new PlayerManager();
            }
        }

        return instance;
    }

    /**
     * A listener already added is not added twice, so one removeListener always detaches it.
     */
    public void addListener(PlayerListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Carries the audio session id (IMusicPlayListener.onAudioSessionChanged).
     */
    public void notifyAudioSessionChanged(final int sessionId) {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListener listener : listeners) {
                    listener.onAudioSessionChanged(sessionId);
                }
            }
        });
    }

    /**
     * Carries the state string (IMusicPlayListener.onStateChanged).
     */
    public void notifyStateChanged(final String state) {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListener listener : listeners) {
                    listener.onStateChanged(state);
                }
            }
        });
    }

    public void notifyProgressChanged(final int progress, final int duration) {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListener listener : listeners) {
                    listener.onProgress(progress, duration);
                }
            }
        });
    }

    public void notifyMusicChanged(final Music music) {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListener listener : listeners) {
                    listener.onMusicChanged(music);
                }
            }
        });
    }
}
