package com.torriro.eq.booster.offline.music.util;

import android.os.SystemClock;

import com.torriro.eq.booster.offline.music.player.PlayerController;

/**
 * Stops playback once the set duration has passed. The duration stays set while the timer runs and
 * goes back to 0 when it is cancelled or runs out.
 */
public final class SleepTimer {
    private static SleepTimer instance;
    private long duration = 0;
    private long startTime = 0;
    private boolean running = false;

    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            running = false;
            duration = 0;
            PlayerController.getInstance().stop();
        }
    };

    private SleepTimer() {

    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                instance = new SleepTimer();
            }
        }

        return instance;
    }

    /**
     * Length in ms that the next start() counts down.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        running = true;
        MainThreadPoster.getHandler().postDelayed(stopTask, duration);
    }

    public void cancel() {
        MainThreadPoster.getHandler().removeCallbacks(stopTask);
        running = false;
        duration = 0;
    }

    /**
     * Ms left until playback stops, or 0 when no timer runs.
     */
    public long getRemainingTime() {
        if (!running) {
            return 0;
        }
        return Math.max(0, duration - (SystemClock.elapsedRealtime() - startTime));
    }
}
