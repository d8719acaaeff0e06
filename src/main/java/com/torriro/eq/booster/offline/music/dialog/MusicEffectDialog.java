/*
 * Activity that shows six sound-effect tiles and an on/off switch, and applies the chosen preset
 * to both an EqualizerHolder and the shared PresetReverbEffect. SettingsStore keeps the state
 * between visits: a boolean for whether effects are on, and a string holding the chosen preset
 * number, 1 to 6. onCreate binds and repaints the views from those values, enables the reverb to
 * match and attaches the equalizer, which onDestroy releases. Tile taps only act while the switch
 * is on.
 */
package com.torriro.eq.booster.offline.music.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.util.SettingsStore;
import com.torriro.eq.booster.offline.music.util.effect.EqualizerHolder;
import com.torriro.eq.booster.offline.music.util.effect.PresetReverbEffect;

public final class MusicEffectDialog extends AppCompatActivity {
    private TextView effectText;
    private ImageView noneImage;
    private LinearLayout topMenu;
    /**
     * The six tile arrays run in parallel: index i in each belongs to the same tile, and that
     * tile's preset number is i + 1.
     */
    private LinearLayout[] itemLayouts = new LinearLayout[6];
    private TextView[] itemTexts = new TextView[6];
    private ImageView[] itemImages = new ImageView[6];
    /**
     * View ids in tile order; initViews looks each one up into the array of the same index.
     */
    private int[] itemIds = new int[]{R.id.virtual, R.id.rotate, R.id.bass, R.id.vocal, R.id.tone_high, R.id.tone_low};
    private int[] itemTextIds = new int[]{R.id.virtual_text, R.id.rotate_text, R.id.bass_text, R.id.vocal_text, R.id.tone_high_text, R.id.tone_low_text};
    private int[] itemImageIds = new int[]{R.id.virtual_imgae, R.id.rotate_image, R.id.bass_image, R.id.vocal_image, R.id.tone_high_image, R.id.tone_low_image};
    /**
     * Created once by initEqualizer and released in onDestroy.
     */
    private EqualizerHolder equalizer = null;
    /**
     * Y of the last press, kept so the release can be compared with it; both are in the touched
     * view's coordinates.
     */
    private float downY;
    private float upY;

    class ItemClickListener implements View.OnClickListener {
        /**
         * Tile index 0 to 5; the preset applied is one higher.
         */
        final int position;

        ItemClickListener(int i) {
            this.position = i;
        }

        @Override
        public void onClick(View view) {
            try {
                // While the switch is off the tap does nothing. While it is on, the tile is
                // highlighted, its name fills the label, and its preset is applied and stored;
                // tapping tile 2 applies and stores preset 3.
                if (SettingsStore.getBoolean(MusicEffectDialog.this, "_KEY_MUSICEFFECT_DIALOG_", false)) {
                    MusicEffectDialog.this.selectItem(this.position);
                    MusicEffectDialog.this.onChangeMusicEffect(this.position);
                } else {
                    return;
                }
            } catch (Exception e) {
                // A failure while highlighting is only printed, and the preset below is still
                // applied.
                e.printStackTrace();
            }
            MusicEffectDialog.this.applyPreset(this.position + 1);
        }
    }

    class NoneClickListener implements View.OnClickListener {
        NoneClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Turning the switch off disables and resets the effects, the label and every tile,
            // then stores false. Turning it on enables the effect, marks the switch and stores
            // true, and presets stay unchanged until a tile is chosen.
            if (SettingsStore.getBoolean(MusicEffectDialog.this, "_KEY_MUSICEFFECT_DIALOG_", false)) {
                MusicEffectDialog.this.setEffectEnabled(false);
                MusicEffectDialog.this.noneImage.setSelected(false);
                MusicEffectDialog.this.noneImage.setTag("off");
                // Preset 0 is applied but not stored, so the last chosen tile number stays in
                // SettingsStore and is highlighted again on a later visit once effects are back
                // on.
                MusicEffectDialog.this.applyPreset(0);
                MusicEffectDialog.this.effectText.setText("");
                for (int i = 0; i < 6; i++) {
                    MusicEffectDialog.this.itemTexts[i].setTextColor(Color.parseColor("#e6000000"));
                    MusicEffectDialog.this.itemImages[i].setSelected(false);
                    MusicEffectDialog.this.itemLayouts[i].setBackgroundResource(R.mipmap.bg_grey);
                }
                // These loops deselect the images again and give every name the A2 colour, which
                // replaces the colour set in the loop above.
                for (int i = 0; i < MusicEffectDialog.this.itemImages.length; i++) {
                    MusicEffectDialog.this.itemImages[i].setSelected(false);
                }
                for (int i = 0; i < MusicEffectDialog.this.itemTexts.length; i++) {
                    MusicEffectDialog.this.itemTexts[i].setTextColor(MusicEffectDialog.this.getResources().getColor(R.color.A2));
                }
                SettingsStore.put(MusicEffectDialog.this, "_KEY_MUSICEFFECT_DIALOG_", false);
                return;
            }
            MusicEffectDialog.this.setEffectEnabled(true);
            MusicEffectDialog.this.noneImage.setSelected(true);
            SettingsStore.put(MusicEffectDialog.this, "_KEY_MUSICEFFECT_DIALOG_", true);
        }
    }

    // Closes the screen on a touch above the menu or a downward swipe.
    class SwipeTouchListener implements View.OnTouchListener {
        SwipeTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // A press above the top of the menu closes the screen at once.
                case MotionEvent.ACTION_DOWN:
                    MusicEffectDialog.this.downY = event.getY();
                    if (MusicEffectDialog.this.downY < MusicEffectDialog.this.topMenu.getY()) {
                        MusicEffectDialog.this.finish();
                        MusicEffectDialog.this.overridePendingTransition(0, R.anim.popup_window_exit);
                        break;
                    }
                    break;
                // Any release lower than the press closes the screen, even after a one-pixel drag.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    MusicEffectDialog.this.upY = event.getY();
                    if (MusicEffectDialog.this.upY > MusicEffectDialog.this.downY) {
                        MusicEffectDialog.this.finish();
                        MusicEffectDialog.this.overridePendingTransition(0, R.anim.popup_window_exit);
                        break;
                    }
                    break;
            }
            // Returning true claims the whole gesture, so the up or cancel event arrives after the
            // down event.
            return true;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views must exist before initViews repaints them. restoreState may attach
        // the equalizer, leaving initEqualizer a no-op; otherwise initEqualizer attaches it here.
        // Either way it is attached once, whether or not effects are on.
        setContentView(R.layout.music_effect);
        initViews();
        restoreState();
        initEqualizer();
    }

    private void onChangeMusicEffect(int position) {
        // Wraps the tile's visible name in double quotes, so a name Bass shows as "Bass".
        this.effectText.setText("\"" + this.itemTexts[position].getText() + "\"");
    }

    private void initViews() {
        int index = 0;
        this.noneImage = (ImageView) findViewById(R.id.none_image);
        this.topMenu = (LinearLayout) findViewById(R.id.top_menu);
        this.effectText = (TextView) findViewById(R.id.getMusicEffect);
        for (int i = 0; i < this.itemImages.length; i++) {
            this.itemImages[i] = (ImageView) findViewById(this.itemImageIds[i]);
        }
        for (int i = 0; i < this.itemTexts.length; i++) {
            this.itemTexts[i] = (TextView) findViewById(this.itemTextIds[i]);
        }
        for (int i = 0; i < this.itemIds.length; i++) {
            this.itemLayouts[i] = (LinearLayout) findViewById(this.itemIds[i]);
            // Each tile listener keeps its own index, so a tap knows which preset to apply.
            this.itemLayouts[i].setOnClickListener(new ItemClickListener(i));
        }
        this.noneImage.setOnClickListener(new NoneClickListener());
        findViewById(R.id.whole).setOnTouchListener(new SwipeTouchListener());
        // Repaints from stored state. With effects on, the switch is marked and the tile matching
        // the stored preset is highlighted; a stored value outside 1 to 6, including the default
        // -1, highlights nothing.
        if (SettingsStore.getBoolean(this, "_KEY_MUSICEFFECT_DIALOG_", false)) {
            this.noneImage.setSelected(true);
            // The preset number is stored as text; "3", for example, highlights the tile at index
            // 2.
            index = Integer.parseInt(SettingsStore.getString(this, "0", "-1"));
            if (index != -1 && index >= 1 && index <= 6) {
                this.itemTexts[index - 1].setTextColor(Color.parseColor("#ffffff"));
                this.itemLayouts[index - 1].setBackgroundResource(R.mipmap.bg_blue);
                this.itemImages[index - 1].setSelected(true);
                this.effectText.setText("\"" + this.itemTexts[index - 1].getText() + "\"");
                return;
            }
            return;
        }
        this.noneImage.setSelected(false);
        for (int i = 0; i < this.itemImages.length; i++) {
            this.itemImages[i].setSelected(false);
        }
        // index is still 0 here because only the branch for effects on changes it, so this walks
        // all six names.
        while (index < this.itemTexts.length) {
            this.itemTexts[index].setTextColor(getResources().getColor(R.color.A2));
            index++;
        }
    }

    private void restoreState() {
        // Matches the reverb to the stored switch state; when it is on, this also attaches the
        // equalizer.
        setEffectEnabled(SettingsStore.getBoolean(this, "_KEY_MUSICEFFECT_DIALOG_", false));
    }

    private void setEffectEnabled(boolean enable) {
        // Turning off only disables the reverb; the equalizer stays attached until onDestroy.
        PresetReverbEffect.getInstance().setEnabled(enable);
        if (enable) {
            initEqualizer();
        }
    }

    private void initEqualizer() {
        // The null check makes attachment happen once. A failed attach is printed and the object
        // is kept, so it is not retried.
        if (this.equalizer == null) {
            this.equalizer = new EqualizerHolder();
            try {
                this.equalizer.attach(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Highlights tile selectid (white text, blue background, selected image and layout) and resets
     * every other tile to grey; a value outside 0 to 5 leaves all six grey.
     */
    private void selectItem(int selectid) throws Exception {
        for (int j = 0; j < this.itemLayouts.length; j++) {
            if (j == selectid) {
                this.itemLayouts[j].setSelected(true);
                this.itemTexts[j].setTextColor(Color.parseColor("#ffffff"));
                this.itemLayouts[j].setBackgroundResource(R.mipmap.bg_blue);
                this.itemImages[j].setSelected(true);
            } else {
                this.itemTexts[j].setTextColor(Color.parseColor("#e6000000"));
                this.itemLayouts[j].setSelected(false);
                this.itemLayouts[j].setBackgroundResource(R.mipmap.bg_grey);
                this.itemImages[j].setSelected(false);
            }
        }
        for (int i = 0; i < this.itemImages.length; i++) {
            if (i == selectid) {
                this.itemLayouts[i].setSelected(true);
            } else {
                this.itemLayouts[i].setSelected(false);
            }
        }
    }

    private void applyPreset(int position) {
        // 0 resets both effects to preset 0 without storing anything. 1 to 6 apply that preset to
        // both and store the number under the key initViews reads, and any other value is ignored.
        // A failure is printed and skips the rest of that case, so a preset whose equalizer call
        // throws is not stored.
        switch (position) {
            case 0:
                try {
                    this.equalizer.usePreset(0);
                    PresetReverbEffect.getInstance().setPreset((short) 0);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                try {
                    this.equalizer.usePreset(1);
                    PresetReverbEffect.getInstance().setPreset((short) 1);
                    Log.e("adwqdq", PresetReverbEffect.getInstance().getPreset() + "");
                    SettingsStore.put(this, "0", "1");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 2:
                try {
                    this.equalizer.usePreset(2);
                    PresetReverbEffect.getInstance().setPreset((short) 2);
                    Log.e("adwqdq", PresetReverbEffect.getInstance().getPreset() + "");
                    SettingsStore.put(this, "0", "2");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 3:
                try {
                    this.equalizer.usePreset(3);
                    PresetReverbEffect.getInstance().setPreset((short) 3);
                    Log.e("adwqdq", PresetReverbEffect.getInstance().getPreset() + "");
                    SettingsStore.put(this, "0", "3");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 4:
                try {
                    this.equalizer.usePreset(4);
                    PresetReverbEffect.getInstance().setPreset((short) 4);
                    Log.e("adwqdq", PresetReverbEffect.getInstance().getPreset() + "");
                    SettingsStore.put(this, "0", "4");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 5:
                try {
                    this.equalizer.usePreset(5);
                    PresetReverbEffect.getInstance().setPreset((short) 5);
                    Log.e("adwqdq", PresetReverbEffect.getInstance().getPreset() + "");
                    SettingsStore.put(this, "0", "5");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 6:
                try {
                    this.equalizer.usePreset(6);
                    PresetReverbEffect.getInstance().setPreset((short) 6);
                    Log.e("adwqdq", PresetReverbEffect.getInstance().getPreset() + "");
                    SettingsStore.put(this, "0", "6");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit animation as the touch-to-close paths.
        overridePendingTransition(0, R.anim.popup_window_exit);
    }

    @Override
    protected void onDestroy() {
        try {
            // A null equalizer here throws NullPointerException, which is printed so onDestroy
            // still reaches super.
            this.equalizer.release(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
