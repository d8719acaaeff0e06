package com.torriro.eq.booster.offline.music.util.effect;

import android.media.audiofx.PresetReverb;

/**
 * The preset reverb; its "strength" is the reverb preset, 0 (none) to 6. attach sets the
 * holder's preset id.
 */
public final class VirtualizerEffect extends SessionEffect<PresetReverb> {
    private static VirtualizerEffect instance;

    private VirtualizerEffect() {
    }

    public static synchronized VirtualizerEffect getInstance() {
        if (instance == null) instance = new VirtualizerEffect();
        return instance;
    }

    @Override
    PresetReverb create(int sessionId) {
        return new PresetReverb(0, sessionId);
    }

    @Override
    void apply(PresetReverb reverb, EqualizerHolder holder) {
        reverb.setPreset((short) holder.getPresetId());
    }

    public void setStrength(short preset) {
        PresetReverb reverb = effect();
        if (reverb != null) reverb.setPreset(preset);
    }

    public short getStrength() {
        PresetReverb reverb = effect();
        return reverb == null ? 0 : reverb.getPreset();
    }
}
