/*
 * A MediaPlayer wrapper that fades volume in on start and out on stop using ValueAnimators posted
 * to the main-thread handler. It reports state strings, one-second progress, audio session and
 * track changes to a PlayerListener, and leaves end-of-track handling to subclasses through
 * onCompleted. The usual order is init or reset, then load(path); the asynchronous prepare calls
 * start, and pause or stop follow. stop does not halt the MediaPlayer at once: the fade-out's end
 * callback stops it unless start has set playing again, so the playing flag is the switch shared
 * by the control methods and the animator callbacks.
 */
package com.torriro.eq.booster.offline.music.player.e_player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.animation.LinearInterpolator;

import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.util.MainThreadPoster;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public abstract class FadePlayer
{

    /**
     * The requested state, not MediaPlayer's own. The fade-in start callback plays only if it is
     * true, and the fade-out end callback stops only if it is false.
     */
    private boolean playing = false;


    protected MediaPlayer mediaPlayer = null;

    /**
     * Milliseconds. With the default 0 both animators finish at once, so the volume jumps straight
     * to its end value.
     */
    protected long fadeDuration = 0;

    protected PlayerListener listener = null;

    /**
     * init runs here while listener is still null, so the first session id is not reported;
     * callers read it with getAudioSessionId.
     */
    public FadePlayer()
    {
        init();
    }


    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }


    /**
     * A new player is set to full volume on the music stream. An existing one is stopped, its
     * callbacks are cleared, it is reset to idle and set back to full volume, since a fade may
     * have left it lower. Either way, the current session id is then reported.
     */
    public void init()
    {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            try {
                // stop throws IllegalStateException in states such as idle; the exception is
                // logged so the reset below still runs.
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
			this.mediaPlayer.setOnPreparedListener(null);
			this.mediaPlayer.setOnErrorListener(null);
			this.mediaPlayer.setOnCompletionListener(null);
			this.mediaPlayer.reset();
			this.mediaPlayer.setVolume(1.0f, 1.0f);
        }

        if (listener != null) {
            listener.onAudioSessionChanged(this.mediaPlayer.getAudioSessionId());
        }
    }

    public void start() throws NullPointerException
    {
        // playing is set before the fade-in is posted. That way a fade-out cancelled by the
        // fade-in sees true at its end callback and leaves the player running; the MediaPlayer
        // itself starts in the fade-in's start callback on the main thread.
        this.playing = true;
        MainThreadPoster.getHandler().post(this.fadeInTask);

        if (listener != null) {
            listener.onStateChanged("_music_playing_");
        }
        startProgress();
    }


    /**
     * Expects the player to be idle, i.e. after init or reset. A missing file reports the player
     * stopped.
     */
    public void load(final String path) throws NullPointerException
    {
        // Returning false makes MediaPlayer also call the completion listener, so both paths lead
        // to onCompleted.
        this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                onCompleted();
                return false;
            }
        });


        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onCompleted();
            }
        });


        // Preparation ends by calling start, which runs the fade-in and reports the playing state.
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                start();
            }
        });

        // The stream is closed once prepareAsync has been queued.
        try (FileInputStream fis = new FileInputStream(path)) {
            this.mediaPlayer.setDataSource(fis.getFD());

            this.mediaPlayer.prepareAsync();
        }

        catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            if (listener != null) {
                listener.onStateChanged("_music_stopped_");
            }
        } catch (java.lang.RuntimeException exc) {

            onCompleted();
            exc.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void pause() throws NullPointerException
    {
        // Pausing has no fade: progress reports end and the player pauses at once.
        stopProgress();
        this.mediaPlayer.pause();

        if (listener != null) {
            listener.onStateChanged("_music_paused_");
        }
    }


    public void stop(boolean notify) throws NullPointerException
    {
        stopProgress();
        try {
            // Callbacks are detached so a late prepare, error or completion cannot restart this
            // player or trigger onCompleted after stop.
            this.mediaPlayer.setOnPreparedListener(null);
            this.mediaPlayer.setOnErrorListener(null);
            this.mediaPlayer.setOnCompletionListener(null);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        // playing must be false before the fade-out ends, because its end callback stops the
        // MediaPlayer only in that case.
        this.playing = false;
        MainThreadPoster.getHandler().post(this.fadeOutTask);

        // With notify false, the player fades out without reporting the stopped state.
        if (notify) {
            if (listener != null) {
                listener.onStateChanged("_music_stopped_");
            }
        }
    }

    public void seekTo(int time)
    {
        // Seeks are ignored unless the player is playing, including while it is paused.
        if (this.mediaPlayer != null
                && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.seekTo(time);

        }
    }

    public void reset() {
        // Same as init: reuses the current MediaPlayer when one exists and reports its session
        // again.
        init();
    }

    public void setFadeDuration(long fadeDuration) {
        this.fadeDuration = fadeDuration;
    }


    public int getAudioSessionId()
    {
        if(this.mediaPlayer!=null)
        {
            return this.mediaPlayer.getAudioSessionId();
        }
        return -1;
    }

    /**
     * Progress reports stop, and after this mediaPlayer is null. Most methods then throw
     * NullPointerException until init runs again.
     */
    public void release()
    {
        stopProgress();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }


    public void notifyMusicChanged(Music music)
    {
        if (listener != null) {
            listener.onMusicChanged(music);
        }
    }


    protected abstract void onCompleted();


	/**
	 * Kept after it finishes; fadeIn replaces it with a new animator on each start.
	 */
	private ValueAnimator fadeInAnimator = null;
    private Runnable fadeInTask = new Runnable() {
		@Override
		public void run() {

            // A fade-in or fade-out that is still running is cancelled. A finished animator is
            // kept and later replaced.
            if(fadeOutAnimator!=null && fadeOutAnimator.isRunning())
            {
                fadeOutAnimator.cancel();
            }
            if(fadeInAnimator!=null)
            {
                if(fadeInAnimator.isRunning())
                {
                    fadeInAnimator.cancel();
                    fadeInAnimator = null;
                }
            }
			// Builds and starts a new animator; cancelling a running fade-out first also fires its
			// end callback, which sees playing already true.
			fadeIn();
        }
    };

	private ValueAnimator fadeOutAnimator = null;
    private Runnable fadeOutTask = new Runnable() {
		@Override
		public void run() {

            if(fadeInAnimator!=null && fadeInAnimator.isRunning())
            {
                fadeInAnimator.cancel();
            }
            if(fadeOutAnimator!=null)
            {
                if(fadeOutAnimator.isRunning())
                {
                    fadeOutAnimator.cancel();
                    fadeOutAnimator = null;
                }
            }
			// Builds and starts a new animator.
			fadeOut();
        }
    };

	private void fadeOut() {
		// Goes linearly from 1.0 to 0.0 over fadeDuration; for example, with 2000 ms the volume is
		// 0.75 at 500 ms.
		this.fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        this.fadeOutAnimator.setInterpolator(new LinearInterpolator());
        this.fadeOutAnimator.setDuration(this.fadeDuration);
        this.fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {

				float value = (Float) animator.getAnimatedValue();
				try {
					setVolume(value, value);
				} catch (Exception error) {
					// setVolume throws once release has cleared mediaPlayer; cancelling ends the
					// fade instead of failing on every frame.
					animator.cancel();
				}
			}
		});
        this.fadeOutAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
                try {
                    // only stop if playback was not restarted during the fade
                    if (mediaPlayer.isPlaying()) {
                        if (!playing) {
                            mediaPlayer.stop();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
        this.fadeOutAnimator.start();
	}

	private void fadeIn() {

        // Goes linearly from 0.0 to 1.0 over fadeDuration.
        this.fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.fadeInAnimator.setInterpolator(new LinearInterpolator());
        this.fadeInAnimator.setDuration(this.fadeDuration);
        this.fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {

				float value = (Float) animator.getAnimatedValue();
                try {
                    setVolume(value, value);
                } catch (Exception error) {
                    animator.cancel();
                }
			}
		});

        this.fadeInAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {


				// If stop ran after start but before this callback, playing is false and the
				// player is not started.
				if (playing) {
					mediaPlayer.start();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
        this.fadeInAnimator.start();
	}


	private void setVolume(float leftVolume, float rightVolume) throws NullPointerException
    {
        // Throws NullPointerException after release; both update listeners catch it and cancel
        // their animation.
        this.mediaPlayer.setVolume(leftVolume, rightVolume);
	}


	/**
	 * Reports position and duration, then reposts itself one second later, so the reports continue
	 * until stopProgress removes the pending task.
	 */
	private Runnable progressTask = new Runnable() {
        @Override
        public void run() {

            if (listener != null) {
                // release calls stopProgress before clearing mediaPlayer, so no further run reads
                // a null player.
                listener.onProgress(mediaPlayer.getCurrentPosition(),
                        mediaPlayer.getDuration());
            }
            MainThreadPoster.getHandler().postDelayed(progressTask, 1000);
        }
    };

	private void startProgress()
	{
        // Removing any pending run first keeps a single one-second chain even when start is called
        // repeatedly.
        stopProgress();
        MainThreadPoster.getHandler().post(this.progressTask);
	}

	private void stopProgress()
	{
        MainThreadPoster.getHandler().removeCallbacks(progressTask);
	}
}
