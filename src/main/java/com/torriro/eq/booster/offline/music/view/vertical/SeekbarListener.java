package com.torriro.eq.booster.offline.music.view.vertical;

/**
 * Told of every progress a drag on the seekbar sets.
 */
public interface SeekbarListener {
    public void onProgressChanged(int progress);
}
