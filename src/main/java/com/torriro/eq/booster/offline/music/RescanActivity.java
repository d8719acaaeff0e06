/*
 * Scans storage for music with a MusicScanTask and shows progress: a rotating circle, the count of
 * files found and the path being scanned. A scan starts as soon as the activity is created. One
 * text view acts as a start/stop button, and its tag "on" or "off" records whether a scan is
 * running. The ScanCallback checks storage permissions before starting, posts each scanned file's
 * path and count to the main thread, and resets the button and the animation when the scan
 * finishes. onDestroy stops any running scan.
 */
package com.torriro.eq.booster.offline.music;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.base.BaseActivity;
import com.torriro.eq.booster.offline.music.mediascan.ScanCallback;
import com.torriro.eq.booster.offline.music.mediascan.MusicScanTask;
import com.torriro.eq.booster.offline.music.util.MainThreadPoster;

import java.util.concurrent.Executors;

public class RescanActivity extends BaseActivity
{

    private TextView scanPathView;

    private TextView resultNumView;

    private TextView scanStateView;

    private ImageView scanCircle;

    /**
     * Replaced by each startRotation call; stopRotation cancels whichever animator was created
     * last.
     */
    private ObjectAnimator rotateAnimator;

    /**
     * Null when no scan has been started or after stopScan.
     */
    private MusicScanTask scanTask = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rescan);

        initContent();

        // No tap is needed; the scan begins as soon as the screen opens.
        startScan();
    }

    @Override
    protected void onDestroy()
    {
        // A NullPointerException from stopScan is printed here so super.onDestroy still runs.
        try
        {
            stopScan();
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void initContent()
    {
        scanCircle = (ImageView) findViewById(R.id.scan_circle);
        scanPathView = (TextView) findViewById(R.id.scanPath);
        resultNumView = (TextView) findViewById(R.id.resultNum);
        scanStateView = (TextView) findViewById(R.id.scanState);
        // The tag is the only record of whether a scan is running: "off" here and in onFinish and
        // stopScan, "on" once the callback's onStart runs.
        scanStateView.setTag("off");

        scanStateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap stops a running scan or starts a new one; any other tag value does
                // nothing.
                if (scanStateView.getTag().equals("on"))
                {
                    try
                    {
                        stopScan();
                    } catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (scanStateView.getTag().equals("off"))
                {
                    startScan();
                }
            }
        });
    }

    private void startRotation()
    {
        // Rotates 0 to 360 degrees over 3000 ms and repeats until cancelled, so one full turn
        // every 3 seconds.
        rotateAnimator = ObjectAnimator.ofFloat(scanCircle, "rotation", 0f, 360f);
        rotateAnimator.setDuration(3000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.start();
    }

    private void stopRotation()
    {
        rotateAnimator.cancel();
        // Cancelling leaves the circle at whatever angle it reached, so it is reset to a fixed -90
        // degrees.
        scanCircle.setRotation(-90);
    }

    private void startScan()
    {
        startRotation();

        scanTask = new MusicScanTask(new ScanCallback()
        {
            @Override
            public boolean canStart()
            {
                // Both read and write storage permissions must be granted; if either is missing,
                // both are requested with request code 1 and false is returned.
                if (ActivityCompat.checkSelfPermission(RescanActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(RescanActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    return true;
                }

                // The handler below only calls super, so nothing in this activity restarts the
                // scan once the user answers the request.
                ActivityCompat.requestPermissions(RescanActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }

            @Override
            public void onStart()
            {
                scanStateView.setTag("on");
                scanStateView.setText(R.string.stop_scan);

                if (resultNumView != null)
                {
                    resultNumView.setText("0");
                }
            }

            @Override
            public void onFileScanned(final String path, final int count)
            {
                try
                {
                    MainThreadPoster.getInstance().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (resultNumView != null)
                            {
                                resultNumView.setText(count + "");
                            }

                            if (scanPathView != null)
                            {
                                // Shortens the path by replacing the storage root:
                                // "/storage/emulated/0/Music/a.mp3" becomes ".../Music/a.mp3".
                                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                String pathText = path.replace(rootPath, "...");
                                scanPathView.setText(String.format(getString(R.string.scanning), pathText));
                            }
                        }
                    });
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish()
            {
                scanStateView.setText(R.string.start_scan);
                scanStateView.setTag("off");
                stopRotation();
            }
        });

        // Each scan runs on a fresh cached thread pool with no parameters.
        scanTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    /**
     * Resets the count, the button text, the tag and the circle whether or not a task existed; a
     * NullPointerException from a missing view reaches the caller, and both callers catch it.
     */
    private void stopScan() throws NullPointerException
    {
        if (scanTask != null)
        {
            scanTask.cancel(true);
        }
        scanTask = null;
        resultNumView.setText("0");
        scanStateView.setText(R.string.start_scan);
        scanStateView.setTag("off");
        stopRotation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
