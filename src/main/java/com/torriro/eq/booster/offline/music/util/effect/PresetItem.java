package com.torriro.eq.booster.offline.music.util.effect;

/**
 * An equalizer preset: its index in the equalizer and its upper-cased name.
 */
public final class PresetItem {
    public short index;
    public String name;
}
