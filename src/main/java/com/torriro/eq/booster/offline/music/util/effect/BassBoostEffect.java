/*
 * Singleton SessionEffect that creates a BassBoost on a session and sets its strength from the
 * holder's bass level or directly through setStrength.
 */
package com.torriro.eq.booster.offline.music.util.effect;

import android.media.audiofx.BassBoost;

/**
 * The bass boost, strength 0-1000. attach sets ten times the holder's bass level (0-100).
 */
public final class BassBoostEffect extends SessionEffect<BassBoost> {
    private static BassBoostEffect instance;

    private BassBoostEffect() {
    }

    public static synchronized BassBoostEffect getInstance() {
        if (instance == null) instance = new BassBoostEffect();
        return instance;
    }

    @Override
    BassBoost create(int sessionId) {
        // The first argument is the priority, 0 here; the second is the session the effect
        // attaches to.
        return new BassBoost(0, sessionId);
    }

    @Override
    void apply(BassBoost bassBoost, EqualizerHolder holder) {
        // Level 0-100 times 10 gives 0-1000; for example level 35 becomes strength 350.
        bassBoost.setStrength((short) (holder.getBassLevel() * 10));
    }

    public void setStrength(short strength) {
        BassBoost bassBoost = effect();
        if (bassBoost != null) bassBoost.setStrength(strength);
    }
}
