/*
 * Singleton SessionEffect wrapping a PresetReverb whose preset is set from the holder's preset id
 * on attach or apply, or read and set directly on the running effect.
 */
package com.torriro.eq.booster.offline.music.util.effect;

import android.media.audiofx.PresetReverb;

/**
 * The preset reverb; its preset runs from 0 (none) to 6. attach sets the
 * holder's preset id.
 */
public final class PresetReverbEffect extends SessionEffect<PresetReverb> {
    private static PresetReverbEffect instance;

    private PresetReverbEffect() {
    }

    public static synchronized PresetReverbEffect getInstance() {
        if (instance == null) instance = new PresetReverbEffect();
        return instance;
    }

    @Override
    PresetReverb create(int sessionId) {
        return new PresetReverb(0, sessionId);
    }

    @Override
    void apply(PresetReverb reverb, EqualizerHolder holder) {
        // The holder's equalizer preset id is used as the reverb preset, narrowed from int to
        // short with no range check.
        reverb.setPreset((short) holder.getPresetId());
    }

    public void setPreset(short preset) {
        PresetReverb reverb = effect();
        if (reverb != null) reverb.setPreset(preset);
    }

    public short getPreset() {
        PresetReverb reverb = effect();
        // Reports preset 0 when no reverb could be created.
        return reverb == null ? 0 : reverb.getPreset();
    }
}
