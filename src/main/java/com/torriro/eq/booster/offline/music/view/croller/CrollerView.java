/*
 * Custom view that draws a circular knob and maps drags to an integer progress. setProgress clamps
 * a value into 0 to max and redraws; onDraw turns progress into an arc sweep and an indicator
 * line. onTouchEvent, only while selectedStatus is true, feeds each touch point to followTouch,
 * which turns the angle back into progress and tells the listener. The listener hears start and
 * stop around each drag, and a change call only when the progress really moves.
 */
package com.torriro.eq.booster.offline.music.view.croller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A knob from 0 to max that turns with a drag round its centre. The dial runs clockwise over 270
 * degrees from the lower left (135 degrees, 0) to the lower right (45 degrees, max); a touch in
 * the gap below leaves the progress as it is. While the equalizer switch is off the knob is grey
 * and ignores touches.
 */
public class CrollerView extends View {
    /**
     * Canvas angles grow clockwise from three o'clock, so 135 is the lower left and 135 + 270 =
     * 405, which is 45, the lower right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final int ACTIVE_COLOR = Color.argb(255, 222, 92, 143);
    private static final int INACTIVE_COLOR = Color.argb(255, 150, 150, 150);

    private int max = 100;
    private int progress = 0;
    private boolean selectedStatus = false;
    private CrollerListener listener;

    /**
     * The paints are made once and reused by every onDraw; only the progress and indicator colours
     * change per draw.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public CrollerView(Context context) {
        this(context, null);
    }

    public CrollerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke widths are given in dp and scaled by density, so 4 dp is 12 px at density 3.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.argb(60, 150, 150, 150));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(Color.argb(255, 40, 40, 48));
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(3 * density);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setListener(CrollerListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps to 0 to max, so 130 becomes 100 and -5 becomes 0; unlike a drag, this does not
        // call the listener.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    /**
     * Shows the equalizer switch: on draws the knob in colour and lets it turn.
     */
    public void setIsSelectedStatus(boolean selectedStatus) {
        this.selectedStatus = selectedStatus;
        invalidate();
    }

    /**
     * Drops the listener so later drags no longer call back; the view itself keeps drawing and
     * turning.
     */
    public void release() {
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke width is taken off so the arc's stroke stays inside the view's bounds.
        float radius = Math.min(cx, cy) - trackPaint.getStrokeWidth();
        // Skips drawing until the view is big enough to hold the arc.
        if (radius <= 0) return;
        int color = selectedStatus ? ACTIVE_COLOR : INACTIVE_COLOR;
        progressPaint.setColor(color);
        indicatorPaint.setColor(color);

        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // The share of the dial that is filled: progress 50 of max 100 sweeps 135 degrees.
        float sweep = SWEEP_ANGLE * progress / max;
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);

        float knobRadius = radius * 0.75f;
        canvas.drawCircle(cx, cy, knobRadius, knobPaint);
        // The indicator points at the end of the progress arc; a sweep of 135 gives angle 270,
        // straight up.
        double angle = Math.toRadians(START_ANGLE + sweep);
        // The line runs from 45% to 85% of the knob radius.
        float inner = knobRadius * 0.45f;
        float outer = knobRadius * 0.85f;
        canvas.drawLine(cx + (float) (inner * Math.cos(angle)), cy + (float) (inner * Math.sin(angle)),
                cx + (float) (outer * Math.cos(angle)), cy + (float) (outer * Math.sin(angle)), indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while off declines the gesture, so this view receives none of its later
        // events.
        if (!selectedStatus) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag once it has started here.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTracking(progress);
                // The first touch already moves the knob to the touched angle, so a tap jumps the
                // value.
                followTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                followTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point is applied before onStopTracking, so the listener gets the final
                // value.
                followTouch(event.getX(), event.getY());
                if (listener != null) listener.onStopTracking(progress);
                return true;
        }
        // Any other action goes to the default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * Turns the knob to the angle of (x, y) round the centre; y grows downwards, so angles run
     * clockwise from the right.
     */
    private void followTouch(float x, float y) {
        double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Shifts the angle so 0 is the dial start, with +720 keeping the operand positive before
        // %; a touch straight below the centre (90 degrees) gives (90 - 135 + 720) % 360 = 315.
        double fromStart = (degrees - START_ANGLE + 720) % 360;
        // Values past 270 fall in the gap between 45 and 135 degrees, such as 315 above, and leave
        // the progress unchanged.
        if (fromStart > SWEEP_ANGLE) return;
        // Rounds to the nearest step: a touch straight right of the centre (0 degrees) gives 225 /
        // 270 * 100 = 83.3, so 83.
        int value = (int) Math.round(fromStart / SWEEP_ANGLE * max);
        // Only a real change redraws and notifies, so moves within one step send no callback.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) listener.onProgressChanged(progress);
        }
    }
}
