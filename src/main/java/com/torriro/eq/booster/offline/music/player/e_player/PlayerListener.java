/*
 * Callback contract through which a FadePlayer reports session, progress, track and state changes
 * to its owner.
 */
package com.torriro.eq.booster.offline.music.player.e_player;

public interface PlayerListener<K>
{

    public void onAudioSessionChanged(int sessionId);

    public void onProgress(int progress, int duration);

    public void onMusicChanged(K music);

    public void onStateChanged(String state);
}
