package com.torriro.eq.booster.offline.music.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.torriro.eq.booster.offline.music.view.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its renderers over the latest waveform and FFT that the linked Visualizer captured. While
 * stopped it draws nothing.
 */
public class VisualizerView extends View {
    private final List<Renderer> renderers = new ArrayList<>();
    private final Rect rect = new Rect();
    private Visualizer visualizer;
    private byte[] waveform;
    private byte[] fft;
    private boolean stopped = false;

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the visualizer to its largest capture size and has it send both the waveform and the
     * FFT to listener as often as it can, then enables it.
     */
    public void link(Visualizer visualizer, Visualizer.OnDataCaptureListener listener) {
        this.visualizer = visualizer;
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(listener, Visualizer.getMaxCaptureRate(), true, true);
        visualizer.setEnabled(true);
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
    }

    public void clearRenderers() {
        renderers.clear();
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        invalidate();
    }

    public void updateWaveform(byte[] bytes) {
        waveform = bytes.clone();
        postInvalidate();
    }

    public void updateFft(byte[] bytes) {
        fft = bytes.clone();
        postInvalidate();
    }

    /**
     * Stops and frees the linked visualizer.
     */
    public void release() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stopped) return;
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers) {
            if (waveform != null) renderer.renderWaveform(canvas, waveform, rect);
            if (fft != null) renderer.renderFft(canvas, fft, rect);
        }
    }
}
