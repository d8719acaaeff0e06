/*
 * Draws a circular progress ring: a faint full circle as the track and, over it, an arc whose
 * sweep is progress divided by max times 360 degrees, starting at the top and running clockwise.
 * onMeasure records the view size and takes the radius from the shorter side, and draw uses those
 * values, so the ring stays centred inside a non-square view. The setters only store the value and
 * ask for a redraw.
 */
package com.torriro.eq.booster.offline.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torriro.eq.booster.offline.music.util.ScreenUtil;

public class CircleProgress extends View {

    // View的大小
    private int width = 0;
    private int height = 0;

    //画笔
    private Paint paint = null;

    //进度最大值
    private int max = 100;

    //当前进度
    private int progress = 100;

    // 填充的宽度
    private int strokeWidth = 2;

    //半径
    private int radius = 0;

    private RectF arcRect = null;

    public CircleProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // The radius comes from the shorter side so the ring fits. A 200 by 120 view gives radius
        // 60, and the ring is drawn at radius 60 minus strokeWidth.
        int shortSide = width > height ? height : width;
        // 半径
        radius = shortSide / 2;
        arcRect = null;

        setMeasuredDimension(width, height);
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);// 设置空心
            // strokeWidth is both the paint's stroke width and the inset subtracted from the
            // radius in draw, so the two stay equal.
            strokeWidth = ScreenUtil.dpToPx(getContext(), 2);
            paint.setStrokeWidth(strokeWidth);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        paint.setColor(Color.parseColor("#96ffffff"));// 这里是设置背景圆环的颜色
        // 画透明白色圈，这里画空心圆是需要处理好与新画的圆的衔接(把半径和strokeWidth处理好)，否则对后续设置的透明度造成影响
        canvas.drawCircle(width / 2, height / 2, radius - strokeWidth, paint);

        // 画有颜色的圈，大小通过所设置的进度进行比例缩放，这里缩放的大小因为是空心的关系要和strokeWidth结合进行
        paint.setColor(Color.parseColor("#00ffff"));// 这里是当前进度的颜色

        // 所占的比例
        float percent = (progress * 1.0f / max);

        // For example, max 100 and progress 25 give percent 0.25 and a sweep of 90 degrees, while
        // progress equal to max gives a full circle. The float multiply keeps the ratio from being
        // truncated to 0 by integer division.
        float sweepAngle = percent * 360f;

        // 绘制 RectF
        if (arcRect == null) {
            // Insetting by strokeWidth gives the arc the same radius as the background circle
            // (radius - strokeWidth), so the two strokes overlap exactly. The rect is built on the
            // first draw after each measure, from the size at that moment.
            arcRect = new RectF(
                    width / 2 - radius + strokeWidth,
                    height / 2 - radius + strokeWidth,
                    width / 2 + radius - strokeWidth,
                    height / 2 + radius - strokeWidth
            );
        }

        // 参数2：开始的角度，参数3：扫过的角度，参数4：是否包含圆心
        canvas.drawArc(arcRect, -90f, sweepAngle, false, paint);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;

        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Neither setter clamps its value. drawArc treats a sweep of 360 degrees or more as a full
        // circle.
        this.progress = progress;

        invalidate();
    }
}
