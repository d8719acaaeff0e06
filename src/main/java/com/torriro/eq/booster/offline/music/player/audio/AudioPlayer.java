/*
 * Wraps one MediaPlayer and reports its lifecycle through a PlaybackCallback. load checks the
 * path, creates or resets the player, installs its listeners, picks a source and prepares it
 * asynchronously, so playback starts on its own once preparation finishes. The other controls do
 * nothing until a player exists. pause, stop, seekTo and the position and duration getters also
 * act only while it is playing.
 */
package com.torriro.eq.booster.offline.music.player.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

public final class AudioPlayer {
    /**
     * Created by the first reset, which load calls, so it stays null until a valid path is loaded;
     * every other method checks for null.
     */
    private MediaPlayer mediaPlayer = null;

    public PlaybackCallback listener = null;


    public AudioPlayer(PlaybackCallback listener) {
        super();
        this.listener = listener;
    }


    /**
     * The first call creates the player. Later calls stop it if it is playing and return it to the
     * idle state, which a new setDataSource needs.
     */
    public void reset() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
    }

    public void load(final Context context, final String path) {
        // A null path and an empty path both report onError and return before the player is
        // created or reset.
        if (path == null) {

            if (listener != null) {
                listener.onError();
            }
            return;
        }

        if (path.equals("")) {

            if (listener != null) {
                listener.onError();
            }
            return;
        }
        reset();

        // Returning false makes MediaPlayer also call the completion listener set below, so one
        // error can reach the callback as onError followed by onCompleted.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onError();
                }
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });

        // Playback begins only here, after prepareAsync finishes, so onStarted is reported once
        // the source is ready rather than when load returns.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (listener != null) {
                    listener.onStarted();
                }
            }
        });
        try {

            // remote streams are played through the caching proxy
            if (path.toLowerCase().startsWith("http")) {
                // The check ignores case, so "HTTP" and "https" addresses also take this branch;
                // any other path is opened as a local file.
                mediaPlayer.setDataSource(CacheProvider.getCache(context).a(path));
            }

            else {
                // try-with-resources closes the stream once setDataSource has taken its
                // descriptor.
                try (FileInputStream fis = new FileInputStream(path)) {
                    mediaPlayer.setDataSource(fis.getFD());
                }
            }


            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * onStarted is sent right after start without checking the prior state; if start throws
     * IllegalStateException, the callback is skipped.
     */
    public void play() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                if (listener != null) {
                    listener.onStarted();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        if (mediaPlayer != null
                && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) {
                listener.onPaused();
            }
        }
    }

    public void stop() {
        if (mediaPlayer != null
                && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();

            if (listener != null) {
                listener.onStopped();
            }
        }
    }

    public void seekTo(int time) {

        if (mediaPlayer != null
                && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(time);
        }
    }


    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Returns 0 while paused or stopped, not the last position; getDuration below behaves the same
     * way.
     */
    public int getPosition() {
        if (mediaPlayer != null)
        {
            if(mediaPlayer.isPlaying())
            {
                return mediaPlayer.getCurrentPosition();
            }
        }
        return 0;
    }

    public int getDuration() {
        if (mediaPlayer != null)
        {
            if(mediaPlayer.isPlaying())
            {
                return mediaPlayer.getDuration();
            }
        }
        return 0;
    }

    public int getAudioSessionId()
    {
        if(mediaPlayer!=null)
        {
            return mediaPlayer.getAudioSessionId();
        }
        // -1 means no player exists yet, because load has not succeeded.
        return -1;
    }
}
