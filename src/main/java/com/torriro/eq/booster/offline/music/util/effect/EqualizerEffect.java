/*
 * Singleton SessionEffect wrapping an Equalizer. apply writes the holder's saved bands into it,
 * and the other methods set band levels or read and pick presets on the running equalizer, doing
 * nothing or returning 0 or an empty name when effect() yields no equalizer.
 */
package com.torriro.eq.booster.offline.music.util.effect;

import android.media.audiofx.Equalizer;

/**
 * The equalizer: band levels and presets. attach sets every band the holder holds.
 */
public final class EqualizerEffect extends SessionEffect<Equalizer> {
    private static EqualizerEffect instance;

    private EqualizerEffect() {
    }

    public static synchronized EqualizerEffect getInstance() {
        if (instance == null) instance = new EqualizerEffect();
        return instance;
    }

    @Override
    Equalizer create(int sessionId) {
        return new Equalizer(0, sessionId);
    }

    @Override
    void apply(Equalizer equalizer, EqualizerHolder holder) {
        // The loop runs over the device's bands, not the holder's; bands the holder lacks come
        // back null from getBand and are skipped.
        for (short i = 0; i < equalizer.getNumberOfBands(); ++i) {
            EqualizerBand band = holder.getBand(i);
            if (band != null) {
                // Progress counts up from minLevel, so minLevel -1500 with progress 900 sets level
                // -600.
                equalizer.setBandLevel(i, (short) (band.getMinLevel() + band.getProgress()));
            }
        }
    }

    public Equalizer getEqualizer() {
        return effect();
    }

    public void setBandLevel(short band, short level) {
        Equalizer equalizer = effect();
        if (equalizer != null) equalizer.setBandLevel(band, level);
    }

    public short getPresetCount() {
        Equalizer equalizer = effect();
        // With no equalizer the count is 0, so a loop over the presets runs no times.
        return equalizer == null ? 0 : equalizer.getNumberOfPresets();
    }

    public String getPresetName(short preset) {
        Equalizer equalizer = effect();
        return equalizer == null ? "" : equalizer.getPresetName(preset);
    }

    public void usePreset(short preset) {
        Equalizer equalizer = effect();
        if (equalizer != null) equalizer.usePreset(preset);
    }
}
