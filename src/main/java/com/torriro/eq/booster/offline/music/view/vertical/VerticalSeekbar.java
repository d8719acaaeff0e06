/*
 * Draws a vertical track with a coloured fill from the bottom up to a round thumb, whose height
 * shows progress as a share of max, and turns touches into progress while active. Drawing and
 * touch share top() and bottom(), the range of the thumb's centre, so a drag sets exactly the
 * value whose thumb sits under the finger. Only drags notify the listener; setProgress and setMax
 * just redraw.
 */
package com.torriro.eq.booster.offline.music.view.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider from 0 at the bottom to max at the top. While inactive it is grey and ignores
 * touches.
 */
public class VerticalSeekbar extends View {
    private static final int ACTIVE_COLOR = Color.argb(255, 222, 92, 143);
    private static final int INACTIVE_COLOR = Color.argb(255, 150, 150, 150);

    private int max = 100;
    private int progress = 0;
    private boolean active = false;
    private SeekbarListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also insets both track ends, so the whole thumb circle stays inside the padding.
     */
    private final float thumbRadius;

    public VerticalSeekbar(Context context) {
        this(context, null);
    }

    public VerticalSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.argb(60, 150, 150, 150));
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setStyle(Paint.Style.FILL);
    }

    public void setListener(SeekbarListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    public void release() {
        listener = null;
    }

    private float top() {
        return getPaddingTop() + thumbRadius;
    }

    private float bottom() {
        return getHeight() - getPaddingBottom() - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float top = top();
        float bottom = bottom();
        // A view shorter than the thumb's diameter plus padding has no track to draw.
        if (bottom <= top) return;
        // An empty range (max 0) draws the thumb at the bottom.
        float fraction = max > 0 ? Math.max(0f, Math.min(1f, progress / (float) max)) : 0f;
        // Example: height 200, no padding, density 1 gives top 8 and bottom 192; progress 1500 of
        // max 3000 puts the thumb at 192 - 184 * 0.5 = 100.
        float y = bottom - (bottom - top) * fraction;
        int color = active ? ACTIVE_COLOR : INACTIVE_COLOR;
        progressPaint.setColor(color);
        thumbPaint.setColor(color);
        canvas.drawLine(x, top, x, bottom, trackPaint);
        // Track first, then the fill from thumb to bottom over it, then the thumb on top of both.
        canvas.drawLine(x, y, x, bottom, progressPaint);
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the gesture goes on to the views
        // beneath.
        if (!active) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the vertical drag once the finger is
                // down.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                followTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                followTouch(event.getY());
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the value of the last move.
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sets the progress under y, counted up from the bottom of the track.
     */
    private void followTouch(float y) {
        float top = top();
        float bottom = bottom();
        if (bottom <= top) return;
        // Points above top or below bottom clamp to max or 0. Example with top 8, bottom 192 and
        // max 3000: y 100 gives (192 - 100) / 184 = 0.5, which rounds to 1500.
        float fraction = Math.max(0f, Math.min(1f, (bottom - y) / (bottom - top)));
        int value = Math.round(fraction * max);
        // Only a changed value redraws and notifies, so moves within one step do not repeat the
        // callback.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) listener.onProgressChanged(progress);
        }
    }
}
