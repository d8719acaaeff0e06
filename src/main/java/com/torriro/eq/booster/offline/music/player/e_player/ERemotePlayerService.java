/*
 * Android Service that owns two FadePlayer instances, a PlaylistController that switches between
 * them, and four audio effects attached to the current audio session. Clients call in through the
 * Bridge.Stub binder, and most calls are forwarded to the controller when it exists. Player events
 * travel the other way: FadePlayer calls playerListener, which records the state and hands each
 * event to broadcastEvent for every registered IMusicPlayListener. onCreate must build the players
 * before the binder does anything useful, and onDestroy releases players, controller, callbacks
 * and effects.
 */
package com.torriro.eq.booster.offline.music.player.e_player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.torriro.eq.booster.offline.music.Bridge;
import com.torriro.eq.booster.offline.music.IMusicPlayListener;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.player.PlayNannyService;
import com.torriro.eq.booster.offline.music.util.MainThreadPoster;
import com.torriro.eq.booster.offline.music.util.SettingsStore;
import com.torriro.eq.booster.offline.music.util.effect.BassBoostEffect;
import com.torriro.eq.booster.offline.music.util.effect.EqualizerEffect;
import com.torriro.eq.booster.offline.music.util.effect.EqualizerHolder;
import com.torriro.eq.booster.offline.music.util.effect.PresetReverbEffect;
import com.torriro.eq.booster.offline.music.util.effect.VirtualizerEffect;

import java.util.ArrayList;
import java.util.List;

public class ERemotePlayerService extends Service {


    /**
     * Binder calls run on the binder thread pool. Each method checks playlistController for null,
     * so calls that arrive after releasePlayers has cleared it do nothing and return their
     * default.
     */
    private Bridge.Stub binder = new Bridge.Stub() {
        @Override
        public void setPlaylist(List<Music> musicList) throws RemoteException {
            // The cast relies on the list arriving as an ArrayList; any other List implementation
            // would throw ClassCastException here.
            if (playlistController != null)
                playlistController.setPlaylist((ArrayList<Music>) musicList);
        }

        @Override
        public List<Music> getPlaylist() throws RemoteException {
            if (playlistController != null)
                return playlistController.getPlaylist();
            // Clients receive null when the controller is absent, not an empty list.
            return null;
        }

        @Override
        public void setPlayIndex(int position) throws RemoteException {
            if (playlistController != null)
                playlistController.playAt(position);
        }

        @Override
        public void previous() throws RemoteException {
            if (playlistController != null)
                playlistController.playPrevious();
        }

        @Override
        public void next() throws RemoteException {
            if (playlistController != null)
                playlistController.playNext();
        }

        @Override
        public void togglePlay() throws RemoteException {
            // Decides from the cached playerState, not from the players: playing pauses, paused
            // resumes, and stopped replays the controller's current index through setPlayIndex.
            // Any other state string does nothing.
            if (playerState != null) {
                if (playerState.equals("_music_playing_")) {
                    if (playlistController != null)
                        playlistController.pause();
                } else if (playerState.equals("_music_paused_")) {
                    if (playlistController != null)
                        playlistController.play();
                } else if (playerState.equals("_music_stopped_")) {
                    if (playlistController != null)
                        setPlayIndex(playlistController.getIndex());
                }
            }
        }

        @Override
        public void seekTo(int position) throws RemoteException {
            if (playlistController != null)
                playlistController.seekTo(position);
        }

        @Override
        public void stop() throws RemoteException {
            if (playlistController != null)
                playlistController.stop();
        }

        @Override
        public Music getCurrentMusic() throws RemoteException {
            // Exceptions thrown by the controller are logged, and the caller gets null as if
            // nothing were playing.
            try {
                if (playlistController != null)
                    return playlistController.getCurrentMusic();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getCurrentState() throws RemoteException {
            return playerState;
        }


        @Override
        public void setPlayMode(String mode) throws RemoteException {
            if (playlistController != null)
                playlistController.setPlayMode(mode);
        }

        @Override
        public void removeMusic(Music music) throws RemoteException {
            if (playlistController != null)
                playlistController.removeMusic(music);
        }

        @Override
        public void clear() throws RemoteException {
            if (playlistController != null)
                playlistController.clearPlaylist();
        }

        @Override
        public void playNext(Music music) throws RemoteException {
            if (playlistController != null)
                playlistController.addNext(music);
        }

        @Override
        public void addToQueue(Music music) throws RemoteException {
            if (playlistController != null)
                playlistController.addMusic(music);
        }

        @Override
        public void addMusics(List<Music> musics) throws RemoteException {
            if (playlistController != null)
                playlistController.addMusicList(musics);
        }

        @Override
        public int getAudioSessionId() throws RemoteException {
            // -1 matches the value FadePlayer returns when it has no MediaPlayer.
            if (playlistController != null)
                return playlistController.getAudioSessionId();
            return -1;
        }

        @Override
        public void setFadeDuration(long fadeDuration) throws RemoteException {
            if (playlistController != null)
                playlistController.setFadeDuration(fadeDuration);
        }

        @Override
        public List<String> getMusicPaths() throws RemoteException {
            return null;
        }

        @Override
        public void addPlayListener(IMusicPlayListener listener) throws RemoteException {
            // RemoteCallbackList is keyed by the listener's binder and drops a listener on its own
            // when that client's process dies.
            if (listener != null) {
                callbacks.register(listener);
            }
        }

        @Override
        public void removePlayListener(IMusicPlayListener listener) throws RemoteException {
            if (listener != null) {
                callbacks.unregister(listener);
            }
        }
    };

    /**
     * Set to null in releasePlayers, which runs from onDestroy.
     */
    private RemoteCallbackList<IMusicPlayListener> callbacks = new RemoteCallbackList<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPlayers();
        MainThreadPoster.getHandler();
        // Started as a separate service beside this one each time the service is created.
        startService(new Intent(this, PlayNannyService.class));
    }

    //播放器
    private FadePlayer leftPlayer = null;
    private FadePlayer rightPlayer = null;
    private FadePlayer[] fadePlayers = null;

    private PlaylistController playlistController = null;
    private EqualizerHolder equalizerHolder = null;


    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayers();
    }

    /**
     * Both players share playerListener and advance the playlist when a track completes.
     * setListener runs after each FadePlayer constructor, so the session change that init reports
     * during construction is never delivered; the effects are therefore attached explicitly to
     * rightPlayer's session below.
     */
    private void initPlayers() {
        this.leftPlayer = new FadePlayer() {
            @Override
            protected void onCompleted() {
                if (playlistController != null) {
                    playlistController.playNext();
                }
            }
        };
        this.leftPlayer.setListener(this.playerListener);

        this.rightPlayer = new FadePlayer() {
            @Override
            protected void onCompleted() {
                if (playlistController != null) {
                    playlistController.playNext();
                }
            }
        };
        this.rightPlayer.setListener(this.playerListener);

        try {
            // If an effect is not supported, the exception is logged and the players and
            // controller are still created.
            this.initEffects(this.rightPlayer.getAudioSessionId());
        } catch (UnsupportedOperationException uoe) {
            uoe.printStackTrace();
        }

        this.fadePlayers = new FadePlayer[]{
                this.leftPlayer, this.rightPlayer
        };
        // The controller receives the pair in left, right order.
        this.playlistController = new PlaylistController();
        this.playlistController.setPlayers(this.fadePlayers);
    }


    private void releasePlayers() {
        // All steps share one try block, so an exception at any step skips the rest of the release
        // sequence.
        try {
            this.leftPlayer.setListener(null);
            this.leftPlayer.release();
            this.leftPlayer = null;

            this.rightPlayer.setListener(null);
            this.rightPlayer.release();
            this.rightPlayer = null;

            this.playlistController.release();
            this.playlistController = null;

            this.callbacks = null;

            //关闭特效
            BassBoostEffect.getInstance().release();
            EqualizerEffect.getInstance().release();
            PresetReverbEffect.getInstance().release();
            VirtualizerEffect.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Starts as stopped and changes only through onStateChanged, so togglePlay acts on the last
     * state a player reported.
     */
    private String playerState = "_music_stopped_";

    private PlayerListener playerListener = new PlayerListener<Music>() {


        @Override
        public void onStateChanged(String state) {
            playerState = state;
            broadcastEvent(0, state, -1, -1, null, -1);
        }

        @Override
        public void onProgress(int progress, int duration) {
            broadcastEvent(1, null, progress, duration, null, -1);
        }

        @Override
        public void onMusicChanged(Music music) {
            broadcastEvent(2, null, -1, -1, music, -1);
        }

        @Override
        public void onAudioSessionChanged(int sessionId) {
            // Each new MediaPlayer session from FadePlayer.init gets all four effects reattached
            // before clients hear of the new session id.
            try {
                initEffects(sessionId);
            } catch (UnsupportedOperationException ex) {
                ex.printStackTrace();
            }

            broadcastEvent(3, null, -1, -1, null, sessionId);
        }
    };

    /**
     * Sends an event to every registered listener.
     *
     * @param type 0 state change, 1 progress, 2 music change, 3 audio session change
     */
    private synchronized void broadcastEvent(int type, String state, int progress, int duration, Music music, int sessionId) {
        // RemoteCallbackList allows only one broadcast at a time, and synchronized keeps
        // concurrent callers from nesting begin and finish. A RemoteException from one listener is
        // logged and the loop moves on to the next. For example, type 1 with progress 5000 and
        // duration 180000 calls onProgressChanged(5000, 180000) on each listener, and the other
        // arguments are ignored.
        final int N = callbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                if (type == 0) {
                    callbacks.getBroadcastItem(i).onStateChanged(state);
                } else if (type == 1) {
                    callbacks.getBroadcastItem(i).onProgressChanged(progress, duration);
                } else if (type == 2) {
                    callbacks.getBroadcastItem(i).onMusicChanged(music);
                } else if (type == 3) {
                    callbacks.getBroadcastItem(i).onAudioSessionChanged(sessionId);
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    private void initEffects(int audioSessionId) throws UnsupportedOperationException {
        // The holder is created once but init runs on every call; its exceptions are logged so the
        // effects can still be attached.
        if (this.equalizerHolder == null) {
            this.equalizerHolder = new EqualizerHolder();
        }
        try {
            this.equalizerHolder.init(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //关闭特效
        BassBoostEffect.getInstance().release();
        EqualizerEffect.getInstance().release();
        PresetReverbEffect.getInstance().release();
        VirtualizerEffect.getInstance().release();

        BassBoostEffect.getInstance().attach(this.equalizerHolder, audioSessionId);
        EqualizerEffect.getInstance().attach(this.equalizerHolder, audioSessionId);
        PresetReverbEffect.getInstance().attach(this.equalizerHolder, audioSessionId);
        VirtualizerEffect.getInstance().attach(this.equalizerHolder, audioSessionId);


        // The four effects are switched on or off together from one stored flag, which defaults to
        // on when it has never been saved.
        boolean equalizer = SettingsStore.getBoolean(this, "_key_equalizer_", true);

        BassBoostEffect.getInstance().setEnabled(equalizer);
        EqualizerEffect.getInstance().setEnabled(equalizer);
        PresetReverbEffect.getInstance().setEnabled(equalizer);
        VirtualizerEffect.getInstance().setEnabled(equalizer);
    }

}
