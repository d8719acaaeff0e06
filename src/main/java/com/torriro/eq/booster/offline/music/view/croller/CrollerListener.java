package com.torriro.eq.booster.offline.music.view.croller;

/**
 * Told of a drag on the knob, each time with the knob's progress.
 */
public interface CrollerListener {
    public void onStartTracking(int progress);

    public void onStopTracking(int progress);

    public void onProgressChanged(int progress);
}
