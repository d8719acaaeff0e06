package com.torriro.eq.booster.offline.music.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one capture of the Visualizer into rect. A renderer draws the waveform, the FFT or both;
 * the one it does not draw stays a no-op.
 */
public abstract class Renderer {
    protected final Paint paint;

    protected Renderer(Paint paint) {
        this.paint = paint;
    }

    /**
     * bytes are unsigned 8-bit samples, 128 being silence.
     */
    public void renderWaveform(Canvas canvas, byte[] bytes, Rect rect) {
    }

    /**
     * bytes are the Visualizer's FFT: real DC and Nyquist first, then real and imaginary parts of
     * each bin in turn.
     */
    public void renderFft(Canvas canvas, byte[] bytes, Rect rect) {
    }
}
