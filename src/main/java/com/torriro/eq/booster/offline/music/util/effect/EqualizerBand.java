package com.torriro.eq.booster.offline.music.util.effect;

/**
 * One equalizer band as its seekbar shows it: progress counts up from minLevel, so the band level
 * is minLevel + progress. name is the centre frequency label.
 */
public final class EqualizerBand {
    private String name;
    private int minLevel;
    private int maxLevel;
    private int range;
    private int progress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
