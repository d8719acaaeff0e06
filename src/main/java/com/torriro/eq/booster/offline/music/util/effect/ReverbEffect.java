package com.torriro.eq.booster.offline.music.util.effect;

import android.media.audiofx.Virtualizer;

/**
 * The virtualizer, strength 0-1000. attach sets ten times the holder's virtualizer level (0-100).
 */
public final class ReverbEffect extends SessionEffect<Virtualizer> {
    private static ReverbEffect instance;

    private ReverbEffect() {
    }

    public static synchronized ReverbEffect getInstance() {
        if (instance == null) instance = new ReverbEffect();
        return instance;
    }

    @Override
    Virtualizer create(int sessionId) {
        return new Virtualizer(0, sessionId);
    }

    @Override
    void apply(Virtualizer virtualizer, EqualizerHolder holder) {
        virtualizer.setStrength((short) (holder.getVirtualizerLevel() * 10));
    }

    public void setStrength(short strength) {
        Virtualizer virtualizer = effect();
        if (virtualizer != null) virtualizer.setStrength(strength);
    }
}
