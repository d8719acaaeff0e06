package com.torriro.eq.booster.offline.music.player;

import android.os.RemoteException;

import com.torriro.eq.booster.offline.music.Bridge;
import com.torriro.eq.booster.offline.music.IMusicPlayListener;
import com.torriro.eq.booster.offline.music.bean.Music;

import java.util.List;

/**
 * UI-side access to the player service through the Bridge that BridgeService hands over. Without a
 * bridge, or when a call fails, commands do nothing, the state is "_music_stopped_" and there is
 * no music and no list.
 */
public final class PlayerController {
    private static PlayerController instance;
    private Bridge bridge = null;

    private PlayerController() {

    }

    public static PlayerController getInstance() {
        if (instance == null) {
            synchronized (PlayerController.class) {
                instance = new PlayerController();
            }
        }

        return instance;
    }

    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public void clearBridge() {
        this.bridge = null;
    }

    public void addPlayListener(IMusicPlayListener listener) {
        try {
            if (bridge != null)
                bridge.addPlayListener(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void removePlayListener(IMusicPlayListener listener) {
        try {
            if (bridge != null)
                bridge.removePlayListener(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setPlaylist(List<Music> musics) {
        try {
            if (bridge != null)
                bridge.setPlaylist(musics);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The play queue, or null before the bridge connects.
     */
    public List<Music> getPlayingList() {
        try {
            if (bridge != null)
                return bridge.getPlaylist();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plays the track at index of the playlist.
     */
    public void play(int index) {
        try {
            if (bridge != null)
                bridge.setPlayIndex(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void previous() {
        try {
            if (bridge != null)
                bridge.previous();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void next() {
        try {
            if (bridge != null)
                bridge.next();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses while playing, resumes while paused, and replays the current track when stopped.
     */
    public void togglePlay() {
        try {
            if (bridge != null)
                bridge.togglePlay();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (bridge != null)
                bridge.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void seekTo(int time) {
        try {
            if (bridge != null)
                bridge.seekTo(time);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public Music getCurrentMusic() {
        try {
            if (bridge != null)
                return bridge.getCurrentMusic();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One of "_music_playing_", "_music_paused_" or "_music_stopped_".
     */
    public String getCurrentState() {
        try {
            if (bridge != null)
                return bridge.getCurrentState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "_music_stopped_";
    }

    public void setPlayMode(String mode) {
        try {
            if (bridge != null)
                bridge.setPlayMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the track from the play queue.
     */
    public void removeMusic(Music music) {
        try {
            if (bridge != null)
                bridge.removeMusic(music);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void clearPlayingList() {
        try {
            if (bridge != null)
                bridge.clear();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the track right after the current one.
     */
    public void playNext(Music music) {
        try {
            if (bridge != null)
                bridge.playNext(music);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the track at the end of the play queue.
     */
    public void addToQueue(Music music) {
        try {
            if (bridge != null)
                bridge.addToQueue(music);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The active player's audio session id, or -1 without a bridge.
     */
    public int getAudioSessionId() {
        try {
            if (bridge != null)
                return bridge.getAudioSessionId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Fade-in and fade-out length in ms for both players.
     */
    public void setFadeDuration(long duration) {
        try {
            if (bridge != null)
                bridge.setFadeDuration(duration);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
