/*
 * Shows a lock-screen style player with a blurred backdrop, the cover, title and author, playback
 * progress, a volume slider and previous, next and play/pause controls. onCreate reads the music
 * stream's volume range, builds the views and hooks touch handling on the window's root view, so
 * that dragging right fades the content and a drag past half the screen closes the activity.
 * Between onStart and onStop the activity holds a time-tick receiver and a PlayerManager listener,
 * and it refreshes the track and state from PlayerController when it starts. Listener callbacks
 * post their view updates through MainThreadPoster.
 */
package com.torriro.eq.booster.offline.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.base.BaseActivity;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.util.AppUtil;
import com.torriro.eq.booster.offline.music.util.ImageLoader;
import com.torriro.eq.booster.offline.music.util.MainThreadPoster;
import com.torriro.eq.booster.offline.music.util.ScreenUtil;
import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.player.PlayerManager;

import java.text.SimpleDateFormat;

public class LockScreenActivity extends BaseActivity implements View.OnTouchListener, PlayerManager.PlayerListener
{

    private TextView titleView;

    private TextView subtitleView;

    private TextView currentTimeView;

    private TextView durationView;

    private ImageView blurBackgroundView;

    private ImageView playStateView;

    private ImageView coverView;

    private SeekBar progressSeekBar;

    private SeekBar volumeSeekBar;

    private AudioManager audioManager;

    /**
     * Top of the STREAM_MUSIC volume range, read once in onCreate; the volume slider converts to
     * and from it.
     */
    private int maxVolume;

    private ImageView backgroundView;

    private SimpleDateFormat timeFormat = null;

    /**
     * X position where the current touch went down; each move measures its rightward offset from
     * here.
     */
    private float touchStartX = 0.0f;

    /**
     * Read in onCreate; half of it is the drag distance that closes the screen.
     */
    private int screenWidth = 0;

    /**
     * Set once a drag passes the threshold, so the release that follows does not snap the view
     * back.
     */
    private boolean swiped = false;

    private Music currentMusic = null;

    public void onPrevious(View previousButton)
    {
        PlayerController.getInstance().previous();
    }

    public void onNext(View nextButton)
    {
        PlayerController.getInstance().next();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_screen);

        // The audio manager and maxVolume must be set before initContent, which scales the volume
        // slider with both.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        initContent();

        screenWidth = ScreenUtil.getScreenWidth(this);

        // Touches on the root view move and fade the whole window content.
        getWindow().getDecorView().setOnTouchListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // Registered here and unregistered in onStop; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay paired.
        registerReceiver(timeTickReceiver, intentFilter);

        refresh();
        PlayerManager.getInstance().addListener(this);

        if (currentMusic != null)
        {
            ImageLoader.loadImage(this, coverView, currentMusic.pic, R.mipmap.ic_cover_music);
        }

        // backgroundView always gets the app's own blurred cover drawable through an
        // android.resource URI, while blurBackgroundView follows the current track in
        // updateSongInfo.
        Uri defaultPicUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.mipmap.ic_cover_music);
        ImageLoader.loadBlurredImage(this, backgroundView, defaultPicUri.toString());
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        unregisterReceiver(timeTickReceiver);
        PlayerManager.getInstance().removeListener(this);
    }

    @Override
    protected void initContent()
    {
        backgroundView = (ImageView) findViewById(R.id.background);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        blurBackgroundView = (ImageView) findViewById(R.id.blurBackground);
        coverView = (ImageView) findViewById(R.id.cover);
        progressSeekBar = (SeekBar) findViewById(R.id.progress_seekbar);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        durationView = (TextView) findViewById(R.id.duration);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);

        // Converts the stream volume to slider units with integer maths: volume 7 of 15 on a
        // slider with max 100 gives 7 * 100 / 15 = 46.
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * volumeSeekBar.getMax() / maxVolume);
        // The listener is attached after the initial setProgress above, so that first sync does
        // not write the volume back.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Converts back to the stream's range: slider 50 of 100 with a max volume of 15
                // gives 15 * 50 / 100 = 7; flag 0 shows no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * seekBar.getProgress() / seekBar.getMax(), 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // A seek is sent only while the play icon is selected, meaning playing; when
                // paused the slider moves but playback does not.
                if (playStateView != null && playStateView.isSelected())
                {
                    PlayerController.getInstance().seekTo(seekBar.getProgress());
                }
            }
        });

        // Assigned last in initContent, which is why the seek listener above checks for null.
        playStateView = (ImageView) findViewById(R.id.playState);
        playStateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PlayerController.getInstance().togglePlay();
            }
        });
    }

    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK))
            {
            }
        }
    };

    private void refresh()
    {
        currentMusic = PlayerController.getInstance().getCurrentMusic();
        updateSongInfo();

        // No null guard here, so getCurrentState() must return a non-null state when the activity
        // starts.
        if (PlayerController.getInstance().getCurrentState().equals("_music_playing_"))
        {
            playStateView.setSelected(true);
        }
        else
        {
            playStateView.setSelected(false);
        }
    }

    private void updateSongInfo() throws NullPointerException
    {
        if (currentMusic != null)
        {
            titleView.setText(currentMusic.title);
            subtitleView.setText(currentMusic.author);
            // Both images load from the track's pic: a blurred copy for the backdrop and a sharp
            // cover with ic_cover_music as the placeholder.
            ImageLoader.loadBlurredImage(blurBackgroundView.getContext(), blurBackgroundView, currentMusic.pic);
            ImageLoader.loadImage(this, coverView, currentMusic.pic, R.mipmap.ic_cover_music);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag released before the threshold puts the view back at full opacity and its
                // original position.
                if (!swiped)
                {
                    v.setAlpha(1);
                    v.setTranslationX(0);
                }
                break;

            case MotionEvent.ACTION_MOVE:
            {
                // Swiping right past half the screen width dismisses the lock screen
                float currentX = event.getX();
                // Only rightward movement is handled; dragging left leaves the view where the last
                // rightward move put it.
                if (currentX > touchStartX)
                {
                    float offsetX = currentX - touchStartX;

                    v.setTranslationX(offsetX);
                    // Opacity falls by 0.1 for every 100 px dragged: an offset of 300 px gives 1 -
                    // 0.3 = 0.7.
                    v.setAlpha(1 - offsetX / 1000);

                    // Integer half of the width: on a 1080 px wide screen the view closes after a
                    // drag of more than 540 px.
                    if (offsetX > screenWidth / 2)
                    {
                        swiped = true;
                        onBackPressed();
                        // Called right after the back press so the exit slides out to the right
                        // instead of using the default animation.
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    }
                    else
                    {
                        swiped = false;
                    }
                }
            }
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    @Override
    public void onProgress(final int progress, final int max)
    {
        MainThreadPoster.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressSeekBar != null)
                {
                    // The max is set before the progress because SeekBar clamps progress to its
                    // current max; both values go through AppUtil.formatTime for the two labels.
                    progressSeekBar.setMax(max);
                    progressSeekBar.setProgress(progress);
                }

                if (durationView != null)
                {
                    durationView.setText(AppUtil.formatTime(max));
                }

                if (currentTimeView != null)
                {
                    currentTimeView.setText(AppUtil.formatTime(progress));
                }
            }
        });
    }

    @Override
    public void onStateChanged(final String state)
    {
        MainThreadPoster.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Only "_music_playing_" selects the icon; any other state shows it as not
                // playing.
                if (state.equals("_music_playing_"))
                {
                    if (playStateView != null)
                    {
                        playStateView.setSelected(true);
                    }
                }
                else
                {
                    if (playStateView != null)
                    {
                        playStateView.setSelected(false);
                    }
                }
            }
        });
    }

    @Override
    public void onAudioSessionChanged(int sessionId)
    {

    }

    @Override
    public void onMusicChanged(final Music music)
    {
        MainThreadPoster.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Any exception from storing the track or updating the views is printed rather
                // than thrown on the main thread.
                try
                {
                    currentMusic = music;
                    updateSongInfo();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
