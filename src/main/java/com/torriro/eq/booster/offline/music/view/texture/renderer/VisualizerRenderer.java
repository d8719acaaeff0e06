/*
 * Connects a TextureView's surface lifecycle to a scene renderer. It keeps the newest waveform and
 * FFT frames and redraws both on every update, but only once a surface exists and the callback has
 * set a scene. The callback hears of the surface when it becomes available, or at setCallback if
 * it already exists, so the two may come in either order. Size changes go to the scene. A
 * destroyed surface is released, so later updates draw nothing until a new one arrives.
 */
package com.torriro.eq.booster.offline.music.view.texture.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.torriro.eq.booster.offline.music.view.texture.FftFrameData;
import com.torriro.eq.booster.offline.music.view.texture.WaveFrameData;
import com.torriro.eq.booster.offline.music.view.texture.surface.TextureSurfaceRenderer;

/**
 * Draws the latest frames on a TextureView's surface, through the scene its callback sets once the
 * surface is ready. Each new frame draws at most size of its values.
 */
public class VisualizerRenderer implements TextureView.SurfaceTextureListener {
    private final Context context;
    /**
     * Most bytes of each frame handed to the scene; the scene takes the smaller of this and the
     * frame's length.
     */
    private final int size;
    private VisualizerRendererCallback callback;
    private Surface surface;
    /**
     * Kept so that a callback set after the surface appeared still gets its size.
     */
    private int width;
    private int height;
    /**
     * Null until the first frame of its kind; the scene skips a null frame, so one kind can be
     * drawn before the other arrives.
     */
    private WaveFrameData waveform;
    private FftFrameData fft;

    public VisualizerRenderer(Context context, int size) {
        this.context = context;
        this.size = size;
    }

    /**
     * A surface that is ready already is announced to the callback at once.
     */
    public void setCallback(VisualizerRendererCallback callback) {
        this.callback = callback;
        if (surface != null) callback.onSurfaceReady(context, width, height);
    }

    public void updateWaveform(WaveFrameData frame) {
        waveform = frame;
        drawFrame();
    }

    public void updateFft(FftFrameData frame) {
        fft = frame;
        drawFrame();
    }

    private void drawFrame() {
        if (surface == null || callback == null) return;
        TextureSurfaceRenderer scene = callback.getScene();
        if (scene == null) return;
        Canvas canvas = surface.lockCanvas(null);
        // The finally block posts the frame and frees the lock even if draw throws; without it the
        // surface would stay locked.
        try {
            scene.draw(canvas, waveform, fft, size);
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // lockCanvas needs a Surface, so the texture is wrapped here; drawFrame returns early
        // until this is set.
        surface = new Surface(surfaceTexture);
        this.width = width;
        this.height = height;
        if (callback != null) callback.onSurfaceReady(context, width, height);
    }

    /**
     * The surface texture may be null: only the size is used.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        this.width = width;
        this.height = height;
        if (callback != null && callback.getScene() != null) callback.getScene().setSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself; nothing more
        // is drawn into it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
