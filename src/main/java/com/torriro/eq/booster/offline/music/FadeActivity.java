/*
 * Lets the user choose how long music fades: off, one of four fixed durations, or a custom number
 * of seconds. The choice is tracked as an option index from 0 to 5, where 5 is the custom field.
 * initContent restores the option from the stored millisecond value, clicks change it through
 * selectOption, and onConfirm stores it in milliseconds and passes it to the player controller
 * before closing. A text watcher attached only between onStart and onStop clamps the custom field.
 */
package com.torriro.eq.booster.offline.music;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torriro.eq.booster.offline.music.base.BaseActivity;
import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.util.SettingsStore;

public class FadeActivity extends BaseActivity {
    private EditText secondsInput;
    /**
     * Six rows: off, four fixed durations and, last, the custom entry. There are only five marker
     * images because the custom view at the end is itself shown or hidden.
     */
    private int[] optionLayoutIds = new int[]{
            R.id.layoutNotOpen,
            R.id.layoutTimer_10,
            R.id.layoutTimer_20,
            R.id.layoutTimer_30,
            R.id.layoutTimer_60,
            R.id.tagCustom};
    private int[] optionImageIds = new int[]{
            R.id.layoutNotOpen_image,
            R.id.layoutTimer_10_image,
            R.id.layoutTimer_20_image,
            R.id.layoutTimer_30_image,
            R.id.layoutTimer_60_image
    };
    private ImageView optionImages[] = new ImageView[5];
    private View optionLayouts[] = new View[6];
    /**
     * Index into the rows above; saveFadeDuration maps it to milliseconds.
     */
    private int selectedOption = 0;
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // keep the custom duration between 1 and 20 seconds
            try {
                // Setting the text re-enters this watcher, but the clamped value passes the
                // checks, so it stops after one extra round. A value of 35 becomes "20" and 0
                // becomes "1". Empty or non-numeric text throws and becomes "1", so the field
                // cannot be left empty while the watcher is attached.
                int number = Integer.valueOf(s.toString());
                if (number < 1) {
                    secondsInput.setText("1");
                } else if (number > 20) {
                    secondsInput.setText("20");
                }
            } catch (Exception e) {
                secondsInput.setText("1");
            }

        }
    };

    /**
     * Saves before finishing, so leaving the screen any other way keeps the previously stored
     * duration.
     */
    public void onConfirm(View view) {

        saveFadeDuration();
        finish();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.torriro.eq.booster.offline.music.R.layout.activity_fade);
        initContent();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Added here and removed in onStop, so the clamp runs only while the screen is visible.
        // Text set in initContent, which runs earlier, is not clamped.
        secondsInput.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (secondsInput != null) secondsInput.removeTextChangedListener(inputWatcher);
    }

    @Override
    protected void onDestroy() {
        inputWatcher = null;
        super.onDestroy();
    }

    @Override
    protected void initContent() {
        secondsInput = (EditText) findViewById(R.id.editText);
        for (int i = 0; i < optionImageIds.length; ++i) {
            optionImages[i] = (ImageView) findViewById(optionImageIds[i]);
        }
        for (int i = 0; i < optionLayoutIds.length; ++i) {
            optionLayouts[i] = findViewById(optionLayoutIds[i]);
            final int j = i;
            optionLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(j);
                    // Picking a listed option takes focus off the custom field.
                    if (secondsInput != null) secondsInput.clearFocus();
                }
            });
        }
        secondsInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the field itself selects the custom option.
                selectOption(5);
            }
        });
        // The value is stored in milliseconds, and integer division drops any fraction. For
        // example, 4000 gives 4 and option 2, while 7000 gives 7, which matches no fixed option
        // and is shown in the custom field.
        int timeSeconds = SettingsStore.getInt(this, "_key_music_fade_duration_", 0) / 1000;
        if (timeSeconds == 0) {
            selectOption(0);
        } else if (timeSeconds == 2) {
            selectOption(1);
        } else if (timeSeconds == 4) {
            selectOption(2);
        } else if (timeSeconds == 6) {
            selectOption(3);
        } else if (timeSeconds == 10) {
            selectOption(4);
        } else {
            secondsInput.setText("" + timeSeconds);
            selectOption(5);
        }
    }

    /**
     * Shows the marker of the chosen option and hides the others. For index 5 the view at
     * optionLayouts[5] is shown, so any other choice hides it.
     */
    private void selectOption(int index) {
        selectedOption = index;
        for (int i = 0; i < optionLayouts.length; ++i) {
            if (index == i) {
                if (i == 5) {
                    optionLayouts[5].setVisibility(View.VISIBLE);
                } else {
                    optionImages[i].setVisibility(View.VISIBLE);
                }
            } else {
                if (i == 5) {
                    optionLayouts[5].setVisibility(View.GONE);
                } else {
                    optionImages[i].setVisibility(View.GONE);
                }
            }
        }
    }

    private void saveFadeDuration() {
        // Each case stores and applies the same millisecond value, so the setting and the player
        // stay in step.
        switch (selectedOption) {
            case 0:
                SettingsStore.put(this, "_key_music_fade_duration_", 0);
                PlayerController.getInstance().setFadeDuration(0);
                break;
            case 1:
                SettingsStore.put(this, "_key_music_fade_duration_", 2000);
                PlayerController.getInstance().setFadeDuration(2000);
                break;
            case 2:
                SettingsStore.put(this, "_key_music_fade_duration_", 4000);
                PlayerController.getInstance().setFadeDuration(4000);
                break;
            case 3:
                SettingsStore.put(this, "_key_music_fade_duration_", 6000);
                PlayerController.getInstance().setFadeDuration(6000);
                break;
            case 4:
                SettingsStore.put(this, "_key_music_fade_duration_", 10000);
                PlayerController.getInstance().setFadeDuration(10000);
                break;
            case 5:
                try {
                    // Non-numeric text is caught and nothing is saved, and 0 is treated as off.
                    // For example, 8 seconds is stored as 8000.
                    int seconds = Integer.valueOf(secondsInput.getText().toString());
                    if (seconds == 0) {
                        SettingsStore.put(this, "_key_music_fade_duration_", 0);
                        PlayerController.getInstance().setFadeDuration(0);
                        break;
                    }
                    int milliseconds = seconds * 1000;
                    SettingsStore.put(this, "_key_music_fade_duration_", milliseconds);
                    PlayerController.getInstance().setFadeDuration(milliseconds);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
