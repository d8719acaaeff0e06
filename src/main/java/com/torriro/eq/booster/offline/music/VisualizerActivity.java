/*
 * Shows live visualizations of the player's audio session along with the current track's title and
 * author. An android Visualizer is attached to the session in onResume and again whenever
 * PlayerManager reports a new session. Its waveform and FFT captures go by displayMode either to
 * VisualizerView with a line renderer and a bar renderer (mode 0) or to a TextureView drawn by
 * VisualizerRenderer (mode 1). onLeft and onRight flip between the two modes. Visualizers are
 * cached per session id and all released in onDestroy.
 */
package com.torriro.eq.booster.offline.music;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.base.BaseActivity;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.util.MainThreadPoster;
import com.torriro.eq.booster.offline.music.util.ScreenUtil;
import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.player.PlayerManager;
import com.torriro.eq.booster.offline.music.view.texture.FftFrameData;
import com.torriro.eq.booster.offline.music.view.texture.WaveFrameData;
import com.torriro.eq.booster.offline.music.view.texture.renderer.VisualizerRendererCallback;
import com.torriro.eq.booster.offline.music.view.texture.renderer.VisualizerRenderer;
import com.torriro.eq.booster.offline.music.view.texture.surface.TextureSurfaceRenderer;
import com.torriro.eq.booster.offline.music.view.visualizer.VisualizerView;
import com.torriro.eq.booster.offline.music.view.visualizer.renderer.FftRenderer;
import com.torriro.eq.booster.offline.music.view.visualizer.renderer.WaveRenderer;

import java.util.HashMap;
import java.util.Map;

public class VisualizerActivity extends BaseActivity implements Visualizer.OnDataCaptureListener, PlayerManager.PlayerListener
{
    private VisualizerView visualizerView;
    private TextureView textureView;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * One Visualizer per audio session id; a session seen before reuses its instance instead of
     * creating another.
     */
    private Map<Integer, Visualizer> visualizers = new HashMap<>();
    private Visualizer currentVisualizer = null;
    private VisualizerRenderer textureRenderer;
    private VisualizerRendererCallback rendererCallback;
    /**
     * Set once the texture renderer is built; startTextureMode returns early after that, so
     * returning to mode 1 reuses the first renderer and its callback.
     */
    private boolean rendering = false;
    /**
     * 0 draws on visualizerView and 1 on textureView; the capture callbacks read this, and the -1
     * set in onDestroy matches neither branch.
     */
    private int displayMode = 0;
    /**
     * Limits the RECORD_AUDIO request to one per activity instance, even though onResume runs
     * again.
     */
    private boolean permissionRequested = false;

    public void onLeft(View view)
    {
        // Going from mode 0 to 1 hides visualizerView and drops its renderers before showing the
        // texture.
        if (displayMode == 0)
        {
            displayMode = 1;

            if (visualizerView != null)
            {
                visualizerView.setVisibility(View.GONE);
                visualizerView.clearRenderers();
            }

            if (textureView != null)
            {
                textureView.setVisibility(View.VISIBLE);
            }

            startTextureMode();
        }
        else if (displayMode == 1)
        {
            displayMode = 0;

            if (visualizerView != null)
            {
                visualizerView.setVisibility(View.VISIBLE);
                visualizerView.clearRenderers();
            }

            if (textureView != null)
            {
                textureView.setVisibility(View.GONE);
            }

            // Renderers were cleared just above, so setupPaints adds a single fresh pair instead
            // of adding to old ones.
            setupPaints(visualizerView);
        }
    }

    public void onRight(View view)
    {
        // Same toggle as onLeft.
        if (displayMode == 0)
        {
            displayMode = 1;

            if (visualizerView != null)
            {
                visualizerView.setVisibility(View.GONE);
                visualizerView.clearRenderers();
            }

            if (textureView != null)
            {
                textureView.setVisibility(View.VISIBLE);
            }

            startTextureMode();
        }
        else if (displayMode == 1)
        {
            displayMode = 0;

            if (visualizerView != null)
            {
                visualizerView.setVisibility(View.VISIBLE);
                visualizerView.clearRenderers();
            }

            if (textureView != null)
            {
                textureView.setVisibility(View.GONE);
            }

            setupPaints(visualizerView);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualize);

        initContent();
    }

    @Override
    protected void initContent()
    {
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        textureView = (TextureView) findViewById(R.id.textureView);

        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);

        //线条控制配置
        setupPaints(visualizerView);

        // Starts in mode 0, matching the renderers just added.
        displayMode = 0;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        try
        {
            // showMusicInfo throws NullPointerException when there is no current track; it is
            // ignored, and the title views keep their text.
            showMusicInfo(PlayerController.getInstance().getCurrentMusic());
        }
        catch (NullPointerException e)
        {

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        PlayerManager.getInstance().addListener(this);

        // Without RECORD_AUDIO nothing is linked. After the permission dialog closes, onResume
        // runs again and repeats this check, but asks only once per screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        {
            try
            {
                // With the permission held, links to the player's current session; a
                // RuntimeException that reaches here closes the screen.
                connectVisualizer(PlayerController.getInstance().getAudioSessionId());
                visualizerView.setStopped(false);
            }
            catch (RuntimeException e)
            {
                finish();
            }
        }
        else if (!permissionRequested)
        {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Paired with addListener in onResume, so session and track changes are not received while
        // paused.
        PlayerManager.getInstance().removeListener(this);

        visualizerView.setStopped(true);
    }

    @Override
    protected void onDestroy()
    {
        // Set first, so capture callbacks that arrive during teardown match neither mode.
        displayMode = -1;

        if (visualizerView != null)
        {
            visualizerView.clearRenderers();
            visualizerView.release();
        }

        if (visualizers != null)
        {
            for (Visualizer visualizer : visualizers.values())
            {
                // Releases every cached Visualizer, not only currentVisualizer.
                visualizer.release();
            }
            visualizers.clear();

            visualizers = null;
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1)
        {
            // An interrupted request returns empty arrays, and that is reported the same way as a
            // refusal. A grant shows nothing here, because linking happens in onResume.
            if (permissions.length != 1 || grantResults.length != 1)
            {
                showToast(R.string.permission_not_allowed);
                return;
            }

            if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                showToast(R.string.permission_not_allowed);
            }
        }
    }

    private void setupPaints(VisualizerView visualizerView)
    {
        try
        {
            Paint linePaint = new Paint();
            // Waveform line: 1 dp stroke, antialiased, in the same opaque color as the bars below.
            linePaint.setStrokeWidth(ScreenUtil.dpToPx(this, 1));
            linePaint.setAntiAlias(true);
            linePaint.setColor(Color.argb(255, 222, 92, 143));
            //线条
            WaveRenderer waveRenderer = new WaveRenderer(linePaint, true);
            visualizerView.addRenderer(waveRenderer);

            Paint barPaint = new Paint();
            barPaint.setStrokeWidth(ScreenUtil.dpToPx(this, 3));
            barPaint.setAntiAlias(true);
            // LIGHTEN keeps the lighter color where bars overlap what is already drawn.
            barPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

            barPaint.setColor(Color.argb(255, 222, 92, 143));
            FftRenderer barRenderer = new FftRenderer(barPaint, 32, true);
            visualizerView.addRenderer(barRenderer);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    private void startTextureMode()
    {
        try
        {
            if (rendering)
            {
                return;
            }

            rendering = true;

            // Largest capture size the device allows, capped at 512; the renderer gets half of it,
            // so a maximum of 1024 becomes 512 and then 256.
            int captureSize = Visualizer.getCaptureSizeRange()[1];
            if (captureSize > 512)
            {
                captureSize = 512;
            }

            textureRenderer = new VisualizerRenderer(this, captureSize / 2);
            textureView.setSurfaceTextureListener(textureRenderer);

            // Each layout change passes the view's current size to the renderer, with a null
            // SurfaceTexture.
            textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    textureRenderer.onSurfaceTextureSizeChanged(null, view.getWidth(), view.getHeight());
                }
            });

            textureView.requestLayout();

            rendererCallback = new VisualizerRendererCallback()
            {
                @Override
                public void onSurfaceReady(Context context, int width, int height)
                {
                    // Once the surface is ready, a TextureSurfaceRenderer of its size is installed
                    // as the scene, and the options menu is rebuilt.
                    setScene(new TextureSurfaceRenderer(context, width, height));
                    invalidateOptionsMenu();
                }
            };

            textureRenderer.setCallback(rendererCallback);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    private void connectVisualizer(int id)
    {
        try
        {
            // A cached visualizer is linked again rather than rebuilt. A new one is stored only
            // after link succeeds, so a failed link leaves nothing cached for that session.
            if (visualizers.containsKey(id))
            {
                currentVisualizer = visualizers.get(id);
                visualizerView.link(currentVisualizer, this);
            }
            else
            {
                currentVisualizer = new Visualizer(id);
                visualizerView.link(currentVisualizer, this);
                visualizers.put(id, currentVisualizer);
            }

            // Reapplies the current mode, so each reconnect leaves one line renderer and one bar
            // renderer in mode 0.
            updateDisplayMode(displayMode);
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
    }

    private void updateDisplayMode(int mode)
    {
        // setupPaints adds renderers each time, so clearing first stops them stacking over
        // repeated reconnects.
        visualizerView.clearRenderers();

        if (mode == 0)
        {
            visualizerView.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.GONE);
            setupPaints(visualizerView);
        }
        else if (mode == 1)
        {
            visualizerView.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);
            startTextureMode();
        }
    }

    @Override
    public void onStateChanged(String message)
    {

    }

    @Override
    public void onMusicChanged(final Music music)
    {
        // Player callbacks are posted to MainThreadPoster's handler before they touch views; a
        // null track is caught and ignored.
        MainThreadPoster.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    showMusicInfo(music);
                }
                catch (NullPointerException e)
                {

                }
            }
        });
    }

    @Override
    public void onAudioSessionChanged(final int sessionId)
    {
        MainThreadPoster.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // connectVisualizer reuses a cached Visualizer when this session id was seen
                // before.
                connectVisualizer(sessionId);
            }
        });
    }

    private void showMusicInfo(Music music) throws NullPointerException
    {
        titleView.setText(music.title);
        subtitleView.setText(music.author);
    }

    @Override
    public void onProgress(int progress, int total)
    {

    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i)
    {
        // Captures are routed by displayMode. Mode 1 wraps the bytes as frame data with offset 0
        // and half the array length, so 512 bytes give a length of 256.
        if (displayMode == 0)
        {
            if (visualizerView != null)
            {
                visualizerView.updateWaveform(bytes);
            }
        }
        else if (displayMode == 1)
        {
            if (textureRenderer != null) textureRenderer.updateWaveform(new WaveFrameData(bytes, 0, bytes.length / 2));
        }
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i)
    {
        // FFT captures use the same routing and half-length framing as the waveform captures.
        if (displayMode == 0)
        {
            if (visualizerView != null)
            {
                visualizerView.updateFft(bytes);
            }
        }
        else if (displayMode == 1)
        {
            if (textureRenderer != null) textureRenderer.updateFft(new FftFrameData(bytes, 0, bytes.length / 2));
        }
    }
}
