/*
 * Turns unsigned 8-bit samples into one line segment per neighbouring pair, with each sample
 * scaled to half the rect's height about its middle. When mirrored, it draws the same segments
 * again with the sign of that height flipped.
 */
package com.torriro.eq.booster.offline.music.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the waveform as a line across rect around its middle. mirrored also draws the line
 * flipped about the middle.
 */
public class WaveRenderer extends Renderer {
    private final boolean mirrored;
    private float[] points;

    public WaveRenderer(Paint paint, boolean mirrored) {
        super(paint);
        this.mirrored = mirrored;
    }

    @Override
    public void renderWaveform(Canvas canvas, byte[] bytes, Rect rect) {
        // Fewer than two samples make no segment.
        if (bytes.length < 2) return;
        // Each of the length - 1 segments takes four floats; the array is reused while the frame
        // length stays the same.
        if (points == null || points.length != (bytes.length - 1) * 4) {
            points = new float[(bytes.length - 1) * 4];
        }
        float mid = rect.top + rect.height() / 2f;
        float half = rect.height() / 2f;
        float step = rect.width() / (float) (bytes.length - 1);
        drawLine(canvas, bytes, rect.left, mid, step, half);
        // A negative half flips each point about mid: a sample of 0.5 is drawn half * 0.5 below
        // mid, then as far above it.
        if (mirrored) drawLine(canvas, bytes, rect.left, mid, step, -half);
    }

    private void drawLine(Canvas canvas, byte[] bytes, float left, float mid, float step, float half) {
        for (int i = 0; i < bytes.length - 1; ++i) {
            points[i * 4] = left + step * i;
            points[i * 4 + 1] = mid + sample(bytes[i]) * half;
            points[i * 4 + 2] = left + step * (i + 1);
            points[i * 4 + 3] = mid + sample(bytes[i + 1]) * half;
        }
        canvas.drawLines(points, paint);
    }

    /**
     * The sample from -1 to 1: unsigned byte 128 is 0.
     */
    private static float sample(byte b) {
        // For example, 0xFF gives 127 / 128, just under 1, and 0x00 gives -1.
        return ((b & 0xff) - 128) / 128f;
    }
}
