package com.torriro.eq.booster.offline.music.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the FFT as bars, evenly spaced bins from low to high frequency, each as high as its
 * magnitude in decibels. Bars rise from the bottom of rect, or when mirrored grow up and down from
 * its middle.
 */
public class FftRenderer extends Renderer {
    /**
     * The loudest bin, 128 * sqrt(2), is about 45 dB.
     */
    private static final float MAX_DB = 45f;
    private final int bars;
    private final boolean mirrored;
    private float[] points;

    public FftRenderer(Paint paint, int bars, boolean mirrored) {
        super(paint);
        this.bars = bars;
        this.mirrored = mirrored;
    }

    @Override
    public void renderFft(Canvas canvas, byte[] bytes, Rect rect) {
        int bins = bytes.length / 2 - 1;
        if (bins < 1 || bars < 1) return;
        if (points == null || points.length != bars * 4) points = new float[bars * 4];
        float width = rect.width() / (float) bars;
        float base = mirrored ? rect.top + rect.height() / 2f : rect.bottom;
        float room = mirrored ? rect.height() / 2f : rect.height();
        for (int i = 0; i < bars; ++i) {
            int bin = 1 + (int) ((long) i * bins / bars);
            float re = bytes[bin * 2];
            float im = bytes[bin * 2 + 1];
            float magnitude = re * re + im * im;
            float db = magnitude > 0 ? (float) (10 * Math.log10(magnitude)) : 0f;
            float height = room * Math.min(1f, db / MAX_DB);
            float x = rect.left + width * i + width / 2f;
            points[i * 4] = x;
            points[i * 4 + 1] = mirrored ? base + height : base;
            points[i * 4 + 2] = x;
            points[i * 4 + 3] = base - height;
        }
        canvas.drawLines(points, paint);
    }
}
