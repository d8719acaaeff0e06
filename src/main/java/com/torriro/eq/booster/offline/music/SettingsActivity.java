/*
 * Settings screen whose buttons open the rescan, fade and privacy policy screens. onStart fills in
 * the version label and the fade state each time the screen becomes visible, so a duration changed
 * in FadeActivity shows on return.
 */
package com.torriro.eq.booster.offline.music;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.base.BaseActivity;
import com.torriro.eq.booster.offline.music.util.SettingsStore;
import com.torriro.eq.booster.offline.music.view.PrivacyPolicyActivity;

public class SettingsActivity extends BaseActivity
{

    private TextView fadeStateView;

    private TextView versionView;

    public void onScan(View scan)
    {
        startActivity(new Intent(this, RescanActivity.class));
    }

    public void onFade(View fade)
    {
        startActivity(new Intent(this, FadeActivity.class));
    }

    public void onPolicy(View policy)
    {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void onStart()
    {
        Log.e("qwehquiwe", "enter===");
        super.onStart();

        // Views are looked up in onStart rather than in initContent, which is empty.
        versionView = (TextView) findViewById(R.id.version);
        fadeStateView = (TextView) findViewById(R.id.fadeState);

        versionView.setText("1.0");
        showFadeState();
    }

    @Override
    protected void initContent()
    {

    }

    private void showFadeState()
    {
        // Duration is stored in milliseconds with 0 as the default; 0 or less shows not_open,
        // otherwise whole seconds are shown, so 3500 becomes 3.
        int duration = SettingsStore.getInt(this, "_key_music_fade_duration_", 0);
        Log.e("qwehquiwe", "duration" + duration);
        if (duration <= 0)
        {
            fadeStateView.setText(R.string.not_open);
        }
        else
        {
            fadeStateView.setText(String.format(getString(R.string.fade_time), duration / 1000));
        }
    }
}
