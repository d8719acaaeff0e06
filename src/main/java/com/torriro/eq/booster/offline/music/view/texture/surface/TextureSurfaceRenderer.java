/*
 * Builds the texture scene once: a mirrored wave line and 32 mirrored FFT bars in one colour,
 * drawn into a rectangle from the origin to the given size. setSize keeps that rectangle in step
 * with the surface. draw clears the whole canvas, then cuts each frame down to size bytes before
 * handing it on.
 */
package com.torriro.eq.booster.offline.music.view.texture.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.torriro.eq.booster.offline.music.util.ScreenUtil;
import com.torriro.eq.booster.offline.music.view.texture.FftFrameData;
import com.torriro.eq.booster.offline.music.view.texture.WaveFrameData;
import com.torriro.eq.booster.offline.music.view.visualizer.renderer.FftRenderer;
import com.torriro.eq.booster.offline.music.view.visualizer.renderer.WaveRenderer;

import java.util.Arrays;

/**
 * The texture mode's scene: clears the surface, then draws the wave line and the FFT bars as the
 * view mode does.
 */
public class TextureSurfaceRenderer {
    private final Rect rect = new Rect();
    private final WaveRenderer waveRenderer;
    private final FftRenderer fftRenderer;

    public TextureSurfaceRenderer(Context context, int width, int height) {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(ScreenUtil.dpToPx(context, 1));
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.argb(255, 222, 92, 143));
        waveRenderer = new WaveRenderer(linePaint, true);

        Paint barPaint = new Paint();
        barPaint.setStrokeWidth(ScreenUtil.dpToPx(context, 3));
        barPaint.setAntiAlias(true);
        // LIGHTEN keeps, per channel, the lighter of the bar colour and the pixels already beneath
        // it.
        barPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        barPaint.setColor(Color.argb(255, 222, 92, 143));
        fftRenderer = new FftRenderer(barPaint, 32, true);

        setSize(width, height);
    }

    public void setSize(int width, int height) {
        rect.set(0, 0, width, height);
    }

    /**
     * Draws at most size values of each frame; a frame not yet captured is left out.
     */
    public void draw(Canvas canvas, WaveFrameData waveform, FftFrameData fft, int size) {
        // CLEAR sets every pixel to transparent, so no part of an earlier frame stays under the
        // new lines.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (waveform != null) {
            // A copy of at most size bytes: with size 256, a 1024-byte capture gives its first 256
            // bytes and a 128-byte capture all 128.
            waveRenderer.renderWaveform(canvas, Arrays.copyOf(waveform.bytes, Math.min(size, waveform.bytes.length)), rect);
        }
        if (fft != null) {
            // Only the first size bytes of the FFT reach the bars, and these are its lowest bins:
            // with size 256 the FftRenderer sees 256 / 2 - 1 = 127 bins, whatever the capture
            // size.
            fftRenderer.renderFft(canvas, Arrays.copyOf(fft.bytes, Math.min(size, fft.bytes.length)), rect);
        }
    }
}
