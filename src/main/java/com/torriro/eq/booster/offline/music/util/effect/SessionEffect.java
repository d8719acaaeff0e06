package com.torriro.eq.booster.offline.music.util.effect;

import android.media.audiofx.AudioEffect;

/**
 * One audio effect of the process. attach creates it on an audio session and applies what a
 * holder holds. Until it is attached, the first call that needs it creates it on the output mix
 * (session 0).
 */
public abstract class SessionEffect<E extends AudioEffect> {
    private E effect = null;

    abstract E create(int sessionId);

    /**
     * Sets the effect from the holder's saved values.
     */
    abstract void apply(E effect, EqualizerHolder holder);

    public void attach(EqualizerHolder holder, int sessionId) {
        release();
        effect = create(sessionId);
        apply(effect, holder);
    }

    /**
     * Applies the holder to the effect as it runs now.
     */
    public void apply(EqualizerHolder holder) {
        E current = effect();
        if (current != null) apply(current, holder);
    }

    public void release() {
        if (effect != null) {
            effect.release();
            effect = null;
        }
    }

    public void setEnabled(boolean enabled) {
        E current = effect();
        if (current != null) current.setEnabled(enabled);
    }

    /**
     * The running effect, created on session 0 when none is. Null when the device refuses it.
     */
    E effect() {
        if (effect == null) {
            try {
                effect = create(0);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return effect;
    }
}
