package com.torriro.eq.booster.offline.music.util.effect;

import android.content.Context;
import android.media.audiofx.Equalizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The saved equalizer state: the bands in equalizer order, the preset name and id, and the bass
 * and virtualizer levels (0-100). It is kept in a plain properties file of the app's files dir,
 * read afresh on every load so the player's process sees what the screens saved.
 */
public final class EqualizerHolder {
    private static final String FILE_NAME = "equalizer.properties";

    private List<EqualizerBand> bands = new ArrayList<>();
    private String preset = "";
    private int presetId = 0;
    private int bassLevel = 0;
    private int virtualizerLevel = 0;
    private boolean attached = false;

    /**
     * Reads the saved state. Throws when nothing has been saved yet.
     */
    public void load(Context context) throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(new File(context.getFilesDir(), FILE_NAME));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        preset = properties.getProperty("preset", "");
        presetId = Integer.parseInt(properties.getProperty("presetId", "0"));
        bassLevel = Integer.parseInt(properties.getProperty("bassLevel", "0"));
        virtualizerLevel = Integer.parseInt(properties.getProperty("virtualizerLevel", "0"));
        int count = Integer.parseInt(properties.getProperty("bands", "0"));
        bands = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            EqualizerBand band = new EqualizerBand();
            band.setName(properties.getProperty("band." + i + ".name"));
            band.setMinLevel(Integer.parseInt(properties.getProperty("band." + i + ".min")));
            band.setMaxLevel(Integer.parseInt(properties.getProperty("band." + i + ".max")));
            band.setRange(Integer.parseInt(properties.getProperty("band." + i + ".range")));
            band.setProgress(Integer.parseInt(properties.getProperty("band." + i + ".progress")));
            bands.add(band);
        }
    }

    public void save(Context context) {
        Properties properties = new Properties();
        properties.setProperty("preset", preset == null ? "" : preset);
        properties.setProperty("presetId", String.valueOf(presetId));
        properties.setProperty("bassLevel", String.valueOf(bassLevel));
        properties.setProperty("virtualizerLevel", String.valueOf(virtualizerLevel));
        properties.setProperty("bands", String.valueOf(bands.size()));
        for (int i = 0; i < bands.size(); ++i) {
            EqualizerBand band = bands.get(i);
            properties.setProperty("band." + i + ".name", band.getName() == null ? "" : band.getName());
            properties.setProperty("band." + i + ".min", String.valueOf(band.getMinLevel()));
            properties.setProperty("band." + i + ".max", String.valueOf(band.getMaxLevel()));
            properties.setProperty("band." + i + ".range", String.valueOf(band.getRange()));
            properties.setProperty("band." + i + ".progress", String.valueOf(band.getProgress()));
        }
        try {
            OutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME));
            try {
                properties.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts over from the defaults (no bands, levels 0, preset 0) and reads the saved state.
     * Throws when nothing is saved, leaving the defaults.
     */
    public void init(Context context) throws IOException {
        bands = new ArrayList<>();
        preset = "";
        presetId = 0;
        bassLevel = 0;
        virtualizerLevel = 0;
        load(context);
    }

    /**
     * Reads the saved state and applies it to the four effects of this process. Throws when
     * nothing is saved, and then applies nothing.
     */
    public void attach(Context context) throws IOException {
        init(context);
        EqualizerEffect.getInstance().apply(this);
        BassBoostEffect.getInstance().apply(this);
        VirtualizerEffect.getInstance().apply(this);
        PresetReverbEffect.getInstance().apply(this);
        attached = true;
    }

    /**
     * Saves what changed since attach, so the player applies it on its next audio session.
     */
    public void release(Context context) {
        if (attached) {
            save(context);
            attached = false;
        }
    }

    /**
     * Applies equalizer preset id and remembers it, with its name and the band levels it sets.
     */
    public void usePreset(int id) {
        EqualizerEffect effect = EqualizerEffect.getInstance();
        effect.usePreset((short) id);
        presetId = id;
        preset = effect.getPresetName((short) id).toUpperCase();
        Equalizer equalizer = effect.getEqualizer();
        for (int i = 0; i < bands.size() && i < equalizer.getNumberOfBands(); ++i) {
            EqualizerBand band = bands.get(i);
            band.setProgress(equalizer.getBandLevel((short) i) - band.getMinLevel());
        }
    }

    /**
     * Replaces the band with the same name, or adds the band after the others.
     */
    public void updateBand(EqualizerBand band) {
        for (int i = 0; i < bands.size(); ++i) {
            String name = bands.get(i).getName();
            if (name != null && name.equals(band.getName())) {
                bands.set(i, band);
                return;
            }
        }
        bands.add(band);
    }

    /**
     * The band at index, or null past the last one.
     */
    public EqualizerBand getBand(int index) {
        return index < bands.size() ? bands.get(index) : null;
    }

    public String getPreset() {
        return preset;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public int getPresetId() {
        return presetId;
    }

    public int getBassLevel() {
        return bassLevel;
    }

    public void setBassLevel(int bassLevel) {
        this.bassLevel = bassLevel;
    }

    public int getVirtualizerLevel() {
        return virtualizerLevel;
    }

    public void setVirtualizerLevel(int virtualizerLevel) {
        this.virtualizerLevel = virtualizerLevel;
    }
}
