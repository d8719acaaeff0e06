/*
 * Shows a splash screen that zooms its background image, logs two retention events to Firebase
 * Analytics and obtains storage and audio permissions, then opens LocalMusicActivity two seconds
 * later. The launch is a Runnable posted on MainThreadPoster's handler; scheduleLaunch replaces
 * any pending copy, and onDestroy removes it. trackDailyUsers keeps the first-open time and two
 * sent flags in SettingsStore, so each event is logged at most once per install.
 */
package com.torriro.eq.booster.offline.music;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.android.client.b;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torriro.eq.booster.offline.music.util.MainThreadPoster;
import com.torriro.eq.booster.offline.music.util.SettingsStore;

public class SplashActivity extends AppCompatActivity
{
    private ImageView backgroundView;
    /**
     * Opens the local music screen and finishes the splash, so pressing back from there does not
     * return to it.
     */
    private Runnable launchRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            startActivity(new Intent(SplashActivity.this, LocalMusicActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        b.a(this);

        backgroundView = (ImageView) findViewById(R.id.background);

        trackDailyUsers();

        try
        {
            // A failed animation is printed, and the permission check and launch still go ahead.
            startLogoAnimation();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //检查权限
        checkPermissions();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        b.b(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        b.c();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        b.a();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        b.b();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Leaving the splash (back) drops its pending launch.
        MainThreadPoster.getHandler().removeCallbacks(launchRunnable);
    }

    private void checkPermissions()
    {
        // When all three permissions are already granted, the launch is scheduled at once.
        // Otherwise a request with code 1 is made, and the launch waits for
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        {
            scheduleLaunch();
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Launches when request 1 returns, whatever its results are, even none from an interrupted
        // request.
        if (requestCode != 1)
        {
            return;
        }

        scheduleLaunch();
    }

    private void scheduleLaunch()
    {
        //启动LocalMusicActivity
        MainThreadPoster.getHandler().removeCallbacks(launchRunnable);
        // The 2000 ms delay matches the duration of the logo animation.
        MainThreadPoster.getHandler().postDelayed(launchRunnable, 2000);
    }

    /**
     * 检测日活
     */
    private void trackDailyUsers()
    {
        // A stored value of 0 means this is the first open; the time is saved and nothing is
        // logged this time.
        long value = SettingsStore.getLong(this, "openData", 0);

        if (value == 0)
        {
            SettingsStore.put(this, "openData", System.currentTimeMillis());
            return;
        }

        // Whole hours since the first open, truncated, so 30.9 hours gives 30. The bounds are
        // exclusive: the second-day event fires for 25 to 47 whole hours and the seventh-day event
        // for 169 to 191, and each flag stops it repeating.
        int hours = (int) ((System.currentTimeMillis() - value) / 1000 / 60 / 60);

        if (hours > 24 && hours < 48)
        {
            //首次打开后24到48小时之间
            boolean secd = SettingsStore.getBoolean(this, "secd_daily_user", false);

            if (!secd)
            {
                //没有上传这个参数
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                firebaseAnalytics.logEvent("secd_daily_user", null);

                SettingsStore.put(this, "secd_daily_user", true);
            }
        }
        else if (hours > 168 && hours < 192)
        {
            //一周之后（168小时 168 + 24 - 192小时）
            boolean sevd = SettingsStore.getBoolean(this, "sevd_daily_user", false);

            if (!sevd)
            {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                firebaseAnalytics.logEvent("sevd_daily_user", null);

                SettingsStore.put(this, "sevd_daily_user", true);
            }
        }
    }

    private void startLogoAnimation() throws Exception
    {
        // Scales the background from 1.0 to 1.3 on both axes at once, over 2000 ms.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(backgroundView, View.SCALE_X, 1.0f, 1.3f);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(backgroundView, View.SCALE_Y, 1.0f, 1.3f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(xAnimator).with(yAnimator);
        animatorSet.setDuration(2000);
        animatorSet.start();
    }
}
