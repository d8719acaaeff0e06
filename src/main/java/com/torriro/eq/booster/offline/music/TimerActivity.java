/*
 * Lets the user pick a sleep timer of off, 10, 20, 30 or 60 minutes, or type a custom number of
 * minutes, and applies the choice to the SleepTimer singleton when onConfirm runs. initContent
 * wires six option views to selectOption and preselects the option that matches the timer's
 * current duration. selectedOption is the state shared by the click handlers and applyTimer. While
 * the screen is started, inputWatcher keeps the typed value between 1 and 720.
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
import com.torriro.eq.booster.offline.music.util.SleepTimer;

public class TimerActivity extends BaseActivity
{
    /**
     * Positions match selectedOption: 0 is off, 1 to 4 are the fixed minutes, and 5 is the custom
     * entry.
     */
    private int[] optionIds = new int[]{
            R.id.layoutNotOpen, R.id.layoutTimer_10, R.id.layoutTimer_20, R.id.layoutTimer_30, R.id.layoutTimer_60, R.id.tagCustom
    };

    /**
     * There are only five images: the custom option at index 5 has none, and selectOption toggles
     * the visibility of its own view instead.
     */
    private int[] optionImageIds = new int[]{
            R.id.layoutNotOpen_image, R.id.layoutTimer_10_image, R.id.layoutTimer_20_image,
            R.id.layoutTimer_30_image, R.id.layoutTimer_60_image
    };

    private EditText timerInput;
    private ImageView[] optionImages = new ImageView[5];
    private View[] optionViews = new View[6];
    /**
     * Written by selectOption and read by applyTimer when the user confirms.
     */
    private int selectedOption = 0;

    private TextWatcher inputWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            try
            {
                // Clamps the typed minutes: "0" becomes "1", "800" becomes "720", and text that is
                // not a number, including an empty field, becomes "1". Each setText runs this
                // watcher again, but the new text is already in range, so it stops there.
                int value = Integer.valueOf(editable.toString());

                if (value < 1)
                {
                    timerInput.setText("1");
                }
                else if (value > 720)
                {
                    timerInput.setText("720");
                }
            }
            catch (Exception e)
            {
                timerInput.setText("1");
            }
        }
    };

    //保存按钮
    public void onConfirm(View view)
    {
        // The choice is applied before finish, so it takes effect even though the screen closes
        // right after.
        applyTimer();
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        initContent();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The watcher is added here and removed in onStop, so text set in initContent during
        // onCreate is not clamped.
        timerInput.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (timerInput != null)
        {
            timerInput.removeTextChangedListener(inputWatcher);
        }
    }

    @Override
    protected void onDestroy()
    {
        inputWatcher = null;
        super.onDestroy();
    }

    @Override
    protected void initContent()
    {
        timerInput = (EditText) findViewById(R.id.editText);

        for (int i = 0; i < optionImageIds.length; i++)
        {
            optionImages[i] = (ImageView) findViewById(optionImageIds[i]);
        }

        for (int i = 0; i < optionIds.length; i++)
        {
            optionViews[i] = findViewById(optionIds[i]);

            // Captured per loop pass so that each listener selects its own index.
            final int index = i;

            optionViews[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    selectOption(index);

                    if (timerInput != null)
                    {
                        timerInput.clearFocus();
                    }
                }
            });
        }

        // Tapping the input field selects the custom option, index 5.
        timerInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectOption(5);
            }
        });

        // Marks off first; the lines below then move the selection if the timer already has a
        // duration.
        selectOption(0);

        // Converts the duration from milliseconds to whole minutes, dropping any remainder. For
        // example, 1,800,000 ms gives 30 and selects option 3, while a 45-minute timer puts "45"
        // in the field and selects custom.
        int minutes = (int) (SleepTimer.getInstance().getDuration() / 60 / 1000);

        if (minutes == 0)
        {
            selectOption(0);
        }
        else if (minutes == 10)
        {
            selectOption(1);
        }
        else if (minutes == 20)
        {
            selectOption(2);
        }
        else if (minutes == 30)
        {
            selectOption(3);
        }
        else if (minutes == 60)
        {
            selectOption(4);
        }
        else
        {
            timerInput.setText("" + minutes);
            selectOption(5);
        }
    }

    private void selectOption(int index)
    {
        selectedOption = index;

        // Only the chosen option shows its marker: for 0 to 4 the image at that index becomes
        // visible, for 5 the custom view itself is shown, and all others are set to GONE.
        for (int i = 0; i < optionViews.length; i++)
        {
            if (index == i)
            {
                if (i == 5)
                {
                    optionViews[5].setVisibility(View.VISIBLE);
                }
                else
                {
                    optionImages[i].setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (i == 5)
                {
                    optionViews[5].setVisibility(View.GONE);
                }
                else
                {
                    optionImages[i].setVisibility(View.GONE);
                }
            }
        }
    }

    private void applyTimer()
    {
        // Each timed case first cancels, then sets the duration in milliseconds, then starts, so a
        // running timer is replaced by the new one.
        switch (selectedOption)
        {
            case 0:
                SleepTimer.getInstance().cancel();
                break;
            case 1:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setDuration(10 * 60 * 1000);
                SleepTimer.getInstance().start();
                break;
            case 2:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setDuration(20 * 60 * 1000);
                SleepTimer.getInstance().start();
                break;
            case 3:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setDuration(30 * 60 * 1000);
                SleepTimer.getInstance().start();
                break;
            case 4:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setDuration(60 * 60 * 1000);
                SleepTimer.getInstance().start();
                break;
            case 5:
                try
                {
                    // If the field does not parse, the timer is left unchanged, and 0 only cancels
                    // it. For example, "90" sets 90 * 60 * 1000 = 5,400,000 ms; the 720 cap keeps
                    // the product at most 43,200,000, well within int range.
                    int minutes = Integer.valueOf(timerInput.getText().toString());
                    if (minutes == 0)
                    {
                        SleepTimer.getInstance().cancel();
                        break;
                    }

                    SleepTimer.getInstance().cancel();
                    SleepTimer.getInstance().setDuration(minutes * 60 * 1000);
                    SleepTimer.getInstance().start();
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }

                break;
        }
    }
}
