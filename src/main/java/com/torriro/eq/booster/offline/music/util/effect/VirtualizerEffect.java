/*
 * Singleton SessionEffect wrapping a Virtualizer whose strength is set from the holder's
 * virtualizer level, or directly through setStrength on the running effect.
 */
package com.torriro.eq.booster.offline.music.util.effect;

import android.media.audiofx.Virtualizer;

/**
 * The virtualizer, strength 0-1000. attach sets ten times the holder's virtualizer level (0-100).
 */
public final class VirtualizerEffect extends SessionEffect<Virtualizer> {
    private static VirtualizerEffect instance;

    private VirtualizerEffect() {
    }

    public static synchronized VirtualizerEffect getInstance() {
        if (instance == null) instance = new VirtualizerEffect();
        return instance;
    }

    @Override
    Virtualizer create(int sessionId) {
        return new Virtualizer(0, sessionId);
    }

    @Override
    void apply(Virtualizer virtualizer, EqualizerHolder holder) {
        // Level 0-100 times 10 gives 0-1000; for example level 60 becomes strength 600.
        virtualizer.setStrength((short) (holder.getVirtualizerLevel() * 10));
    }

    /**
     * effect() first creates the virtualizer on session 0 when none runs, and the call is skipped
     * when that fails.
     */
    public void setStrength(short strength) {
        Virtualizer virtualizer = effect();
        if (virtualizer != null) virtualizer.setStrength(strength);
    }
}
