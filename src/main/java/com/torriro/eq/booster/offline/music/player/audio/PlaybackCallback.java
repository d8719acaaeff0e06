package com.torriro.eq.booster.offline.music.player.audio;

/**
 * Receives the life cycle events of an AudioPlayer.
 */
public interface PlaybackCallback {

    public void onStarted();

    public void onPaused();

    public void onStopped();

    public void onCompleted();

    /**
     * Sent for a null or empty path and for a MediaPlayer error; onCompleted follows the latter.
     */
    public void onError();
}
