/*
 * Runs the equalizer screen. A switch turns four shared audio effects on or off, five vertical
 * seekbars set equalizer band levels, two dials set bass boost and virtualizer strength, and ten
 * preset rows pick equalizer presets. The switch value is kept under a settings key and restored
 * in onCreate through applyState. When that value is on, applyState calls initEffects, which
 * builds the EqualizerHolder once, either loading saved values or copying the live equalizer
 * bands, and then wires the dials, seekbars and presets to it. Each control change writes into
 * that holder and into the matching effect, and onDestroy saves the holder.
 */
package com.torriro.eq.booster.offline.music;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.base.BaseActivity;
import com.torriro.eq.booster.offline.music.util.SettingsStore;
import com.torriro.eq.booster.offline.music.util.effect.BassBoostEffect;
import com.torriro.eq.booster.offline.music.util.effect.EqualizerBand;
import com.torriro.eq.booster.offline.music.util.effect.EqualizerEffect;
import com.torriro.eq.booster.offline.music.util.effect.EqualizerHolder;
import com.torriro.eq.booster.offline.music.util.effect.PresetItem;
import com.torriro.eq.booster.offline.music.util.effect.PresetReverbEffect;
import com.torriro.eq.booster.offline.music.util.effect.VirtualizerEffect;
import com.torriro.eq.booster.offline.music.view.croller.CrollerListener;
import com.torriro.eq.booster.offline.music.view.croller.CrollerView;
import com.torriro.eq.booster.offline.music.view.vertical.SeekbarListener;
import com.torriro.eq.booster.offline.music.view.vertical.VerticalSeekbar;

import java.util.ArrayList;

public class EqualizerActivity extends BaseActivity {
    private ImageView switchImage;
    private CrollerView bassCroller;
    private CrollerView virtualizerCroller;
    private TextView bassProgressText;
    private TextView virtualizerProgressText;
    /**
     * Band view ids, parallel to seekbars and tagIds: entry i shows equalizer band i and its
     * frequency label.
     */
    private int[] seekbarIds = new int[]{
            R.id.vseek_1,
            R.id.vseek_2,
            R.id.vseek_3,
            R.id.vseek_4,
            R.id.vseek_5};
    private VerticalSeekbar[] seekbars = new VerticalSeekbar[5];
    private int[] tagIds = new int[]{
            R.id.tag_1,
            R.id.tag_2,
            R.id.tag_3,
            R.id.tag_4,
            R.id.tag_5};
    /**
     * Preset rows in display order. Position i is also the index into presetImages, presetTexts
     * and the preset list built in setupPresets, so these arrays must keep the same order.
     */
    private int[] presetIds = new int[]{
            R.id.normal,
            R.id.classic,
            R.id.dance,
            R.id.flat,
            R.id.folk,
            R.id.heavymeta,
            R.id.hiphop,
            R.id.jazz,
            R.id.popular,
            R.id.rock};
    private int[] presetImageIds = new int[]{
            R.id.normal_image,
            R.id.classic_image,
            R.id.dance_image,
            R.id.flat_image,
            R.id.folk_image,
            R.id.heavymeta_image,
            R.id.hiphop_image,
            R.id.jazz_image,
            R.id.popular_image,
            R.id.rock_image
    };
    private int[] presetTextIds = new int[]{
            R.id.normal_text,
            R.id.classic_text,
            R.id.dance_text,
            R.id.flat_text,
            R.id.folk_text,
            R.id.heavymeta_text,
            R.id.hiphop_text,
            R.id.jazz_text,
            R.id.popular_text,
            R.id.rock_text
    };
    /**
     * Filled in setupPresets rather than initContent, so it holds nulls until effects are first
     * switched on; highlightPreset reads only its length.
     */
    private LinearLayout[] presetLayouts = new LinearLayout[10];
    private ImageView[] presetImages = new ImageView[10];
    private TextView[] presetTexts = new TextView[10];
    private TextView[] tagTexts = new TextView[5];
    /**
     * Stays null until effects are first switched on. After that initEffects reuses it, so loaded
     * or edited values last for the life of the activity.
     */
    private EqualizerHolder effectData = null;
    private boolean active = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        // Views must be found before restoreState, because applyState touches the switch, seekbars
        // and dials.
        initContent();
        restoreState();
        setupSwitch();
    }

    @Override
    protected void onDestroy() {
        // If effects were never switched on, effectData is still null, save throws, the exception
        // is caught and nothing is stored.
        try {
            effectData.save(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            // This try is separate, so a failed save does not stop the views from being released.
            if (bassCroller != null) bassCroller.release();
            if (virtualizerCroller != null) virtualizerCroller.release();
            for (int i = 0; i < seekbars.length; ++i) {
                seekbars[i].release();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    protected void initContent() {
        switchImage = (ImageView) findViewById(R.id.switchState);
        bassCroller = (CrollerView) findViewById(R.id.croller);
        virtualizerCroller = (CrollerView) findViewById(R.id.croller_viltualizer);
        bassProgressText = (TextView) findViewById(R.id.progressBassBoot);
        virtualizerProgressText = (TextView) findViewById(R.id.progress_viltualizer);
        for (int i = 0; i < seekbarIds.length; ++i) {
            seekbars[i] = (VerticalSeekbar) findViewById(seekbarIds[i]);
        }
        for (int i = 0; i < tagIds.length; ++i) {
            tagTexts[i] = (TextView) findViewById(tagIds[i]);
        }
        for (int i = 0; i < presetImageIds.length; ++i) {
            presetImages[i] = (ImageView) findViewById(presetImageIds[i]);
        }
        for (int i = 0; i < presetTextIds.length; ++i) {
            presetTexts[i] = (TextView) findViewById(presetTextIds[i]);
        }


    }

    /**
     * Colours and selects only the preset at activeIndex. Any index outside 0..9 clears all ten.
     */
    private void highlightPreset(int activeIndex) {
        for (int i = 0; i < presetLayouts.length; ++i) {
            if (activeIndex == i) {
                presetTexts[i].setTextColor(getResources().getColor(R.color.A3));
                presetImages[i].setSelected(true);
            } else {
                presetTexts[i].setTextColor(getResources().getColor(R.color.A2));
                presetImages[i].setSelected(false);
            }
        }
    }


    private void setupSwitch() {
        // The switch view's selected state is the on/off value: a click flips it, stores the new
        // value and applies it.
        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    SettingsStore.put(EqualizerActivity.this, "_key_equalizer_", false);
                    switchImage.setSelected(false);
                    applyState(false);
                    // Turning off also clears the preset highlight. Turning on restores it through
                    // applyState, initEffects and setupPresets.
                    for (int i = 0; i < presetImageIds.length; ++i) {
                        presetImages[i].setSelected(false);
                    }
                    for (int i = 0; i < presetTextIds.length; ++i) {
                        presetTexts[i].setTextColor(getResources().getColor(R.color.A2));
                    }
                } else {
                    SettingsStore.put(EqualizerActivity.this, "_key_equalizer_", true);
                    switchImage.setSelected(true);
                    applyState(true);
                }
            }
        });
    }

    private void restoreState() {
        // Defaults to off when nothing is stored, so a first launch shows every control inactive.
        boolean state = SettingsStore.getBoolean(this, "_key_equalizer_", false);
        applyState(state);
    }

    /**
     * Pushes one on/off value to the switch, seekbars, dials and the four effect singletons. Only
     * the on path builds and wires the effect data; when off, the controls keep whatever listeners
     * they already had.
     */
    private void applyState(boolean state) {
        switchImage.setSelected(state);
        for (int i = 0; i < seekbars.length; ++i) {
            seekbars[i].setActive(state);
        }
        Log.e("daljsdja", "state=" + state);
        bassCroller.setIsSelectedStatus(state);
        virtualizerCroller.setIsSelectedStatus(state);
        EqualizerEffect.getInstance().setEnabled(state);
        BassBoostEffect.getInstance().setEnabled(state);
        PresetReverbEffect.getInstance().setEnabled(state);
        VirtualizerEffect.getInstance().setEnabled(state);
        if (state) {
            initEffects();
        }
    }

    private void initEffects() {
        // load throws when nothing usable is stored, and the catch then fills effectData from the
        // equalizer itself. This works because effectData is assigned before load is tried, so
        // setupBand can update it.
        if (effectData == null) {
            effectData = new EqualizerHolder();
            try {
                effectData.load(this);
                Log.e("easd", "effectData.getPresent()=" + effectData.getPresetId() + " " + effectData.getPreset());
            } catch (Exception e) {
                // nothing stored yet: take the bands from the running equalizer
                syncBandLevels();
                Log.e("easd", "effectData.getPresent()=" + effectData.getPresetId() + " " + effectData.getPreset());
                e.printStackTrace();
            }
        }
        // Runs on every switch-on, rebinding all listeners and reapplying the remembered preset
        // and bands to the effects.
        setupBassCroller();
        setupVirtualizerCroller();
        applySavedBands();
        setupPresets();
    }


    /**
     * Copies the running equalizer's band levels into the seekbars, labels and effectData. It is
     * used when nothing is stored and after a preset is picked, since a preset changes every band
     * level. It does nothing when no equalizer is available.
     */
    private void syncBandLevels() {
        Equalizer equalizer = EqualizerEffect.getInstance().getEqualizer();
        if (equalizer == null) return;
        short min = equalizer.getBandLevelRange()[0];
        short max = equalizer.getBandLevelRange()[1];
        short bands = equalizer.getNumberOfBands();
        int current = 0;
        int hz = 0;
        for (short i = 0; i < bands; ++i) {
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz: a centre of 60000
            // mHz becomes 60.
            hz = equalizer.getCenterFreq(i) / 1000;
            current = equalizer.getBandLevel(i);
            Log.e("jkashdsjka", "current=" + current + " " + hz);
            // Band i is shown on seekbar i and label i.
            setupBand(i, min, max, current, formatFrequency(hz), tagTexts[i], seekbars[i]);
        }
    }

    private void setupBand(final int index, short min, short max, int current, String name, final TextView tagView, final VerticalSeekbar seekbar) {

        EqualizerBand band = new EqualizerBand();
        band.setMinLevel(min);
        band.setMaxLevel(max);
        // With min -1500 and max 1500 the range is 3000, level 300 maps to progress 1800 and level
        // -300 to 1200.
        band.setRange(max - min);
        // seekbar progress counts up from the lowest band level
        band.setProgress(current - min);
        band.setName(name);
        bindBand(band, index, tagView, seekbar);
        if (effectData != null) {
            effectData.updateBand(band);
        }
    }

    /**
     * Shows a band on a seekbar and label. Moving the seekbar writes the new progress into the
     * band and into effectData, then sets the live band level as min plus progress. A null band,
     * such as one that was never saved, leaves the seekbar as it was.
     */
    private void bindBand(final EqualizerBand band, final int index, final TextView tagView, final VerticalSeekbar seekbar) {
        if (band == null) return;
        tagView.setText(band.getName());
        seekbar.setMax(band.getRange());
        seekbar.setProgress(band.getProgress());
        seekbar.setListener(new SeekbarListener() {
            @Override
            public void onProgressChanged(int progress) {
                if (effectData != null) {
                    band.setProgress(progress);
                    effectData.updateBand(band);
                }
                // Turns progress back into a level in millibels: with min -1500, a progress of
                // 1000 sets -500.
                EqualizerEffect.getInstance().setBandLevel((short) index, (short) (band.getMinLevel() + progress));
            }

        });
    }

    /**
     * Float arithmetic adds a decimal: 60 gives "60.0Hz" and 14000 gives "14.0KHz".
     */
    private String formatFrequency(float frequency) {
        return frequency >= 1000f ? (frequency / 1000f) + "KHz" : frequency + "Hz";
    }


    private void setupBassCroller() {
        // Shows the stored percentage on the dial; effectData must already exist when this runs.
        bassProgressText.setText(effectData.getBassLevel() + "%");
        bassCroller.setProgress(effectData.getBassLevel());
        bassCroller.setListener(new CrollerListener() {

            @Override
            public void onStartTracking(int i) {


            }

            @Override
            public void onStopTracking(int i) {


            }

            @Override
            public void onProgressChanged(int i) {
                bassProgressText.setText(i + "%");
                effectData.setBassLevel(i);
                // The dial percentage is scaled by ten: 50 gives strength 500, and 100 reaches
                // 1000, the top of the platform's strength range.
                BassBoostEffect.getInstance().setStrength((short) (i * 10f));
            }
        });

    }

    private void setupVirtualizerCroller() {
        virtualizerProgressText.setText(effectData.getVirtualizerLevel() + "%");
        virtualizerCroller.setProgress(effectData.getVirtualizerLevel());
        virtualizerCroller.setListener(new CrollerListener() {

            @Override
            public void onStartTracking(int i) {
            }

            @Override
            public void onStopTracking(int i) {
            }

            @Override
            public void onProgressChanged(int i) {
                virtualizerProgressText.setText(i + "%");
                effectData.setVirtualizerLevel(i);
                // Same scaling as bass boost: percent times ten.
                VirtualizerEffect.getInstance().setStrength((short) (i * 10f));
            }
        });

    }

    /**
     * Lists the equalizer's presets with upper-case names and finds the one whose name matches the
     * stored preset. It then wires a click handler to each of the ten preset rows and reapplies
     * the matched preset.
     */
    private void setupPresets() {
        String current = "";
        try {
            current = effectData.getPreset();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        final String currentActivePreset = current;
        final ArrayList<PresetItem> presets = new ArrayList<>();
        short count = EqualizerEffect.getInstance().getPresetCount();
        // Stays 0 when no preset name matches, so in that case the first preset is applied and
        // highlighted.
        int activeIndex = 0;
        try {
            for (short i = 0; i < count; ++i) {
                // Names are upper-cased here and the stored name is taken from these items, so
                // both sides of the comparison use the same case.
                String name = EqualizerEffect.getInstance().getPresetName(i).toUpperCase();
                PresetItem item = new PresetItem();
                item.index = i;
                item.name = name;
                if (name.equals(currentActivePreset)) {
                    activeIndex = i;
                }
                presets.add(item);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < presetIds.length; ++i) {
            presetLayouts[i] = (LinearLayout) findViewById(presetIds[i]);
            final int position = i;
            presetLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the stored switch value with a default of true, so clicks do nothing
                    // while effects are switched off. A row past the end of presets throws in get;
                    // that is caught and the selection stays unchanged.
                    if (SettingsStore.getBoolean(EqualizerActivity.this, "_key_equalizer_", true))
                        try {
                            PresetItem item = presets.get(position);
                            EqualizerEffect.getInstance().usePreset(item.index);
                            syncBandLevels();
                            effectData.setPreset(item.name);
                            highlightPreset(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            });
            // Reapplies the remembered preset each time the effects are enabled, then the saved
            // band levels that the seekbars show, which the user may have moved since.
            if (activeIndex == i) {
                PresetItem item = presets.get(i);
                EqualizerEffect.getInstance().usePreset(item.index);
                EqualizerEffect.getInstance().apply(effectData);
                effectData.setPreset(item.name);
                highlightPreset(i);
            }
        }
    }

    /**
     * Rebinds the five stored bands to the seekbars; five matches the sizes of the seekbar and
     * label arrays.
     */
    private void applySavedBands() {
        for (int i = 0; i < 5; ++i) {
            bindBand(effectData.getBand(i), i, tagTexts[i], seekbars[i]);
        }
    }
}
