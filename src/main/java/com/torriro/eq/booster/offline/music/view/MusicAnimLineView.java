/*
 * Draws four vertical rounded bars of fixed size that rise and fall like a level meter while a
 * repeating ValueAnimator runs. The view measures itself from the stroke width, the bar spacing
 * and the maximum bar height, ignoring the parent's constraints. Each animator tick turns its
 * value into new top positions for the bars and redraws, while the bottoms stay at bottomY.
 * startAnimation builds a new animator if stopAnimation or detaching from the window has discarded
 * the old one.
 */
package com.torriro.eq.booster.offline.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torriro.eq.booster.offline.music.R;

/**
 * 音频播放动画
 */
public class MusicAnimLineView extends View {
    private Paint paint;

    // 线的宽度
    private float strokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_2);
    // 音频条形的间隔
    private int spacing = getResources().getDimensionPixelSize(R.dimen.dp_5);
    //动画持续时间
    private int duration = 300;
    private int color = getResources().getColor(R.color.A3);
    //音频线的最大高度
    private int barHeight = getResources().getDimensionPixelSize(R.dimen.dp_16);

    /**
     * The width fits four strokes and three gaps exactly. With a 4 px stroke and 10 px spacing it
     * is 46 px, and the last centre at 44 plus half a stroke reaches 46. Like the other field
     * initializers, this runs after the View superclass constructor, so getResources() is
     * available.
     */
    private int viewWidth = (int) (strokeWidth * 4 + spacing * 3);
    /**
     * The height leaves half a stroke above and below the bars for the round caps, and onDraw
     * shifts everything down by half a stroke to use that margin.
     */
    private int viewHeight = (int) (barHeight + strokeWidth);
    private int bar1Top, bar2Top, bar3Top, bar4Top;

    // Android 坐标系中,view的左上顶点是坐标原点，y轴向下递增, 每条音频水平方向中点
    private float bar1X, bar2X, bar3X, bar4X;
    // 底部Y轴
    private float bottomY = viewHeight - strokeWidth;

    private int animatedValue;

    private ValueAnimator animator;

    public MusicAnimLineView(Context context) {
        this(context, null);

        // This repeats what the delegated constructors already set. The initAnimator and initPaint
        // calls replace the animator and paint created there.
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_2);
        spacing = getResources().getDimensionPixelSize(R.dimen.dp_5);
        duration = 300;
        color = getResources().getColor(R.color.A3);
        barHeight = getResources().getDimensionPixelSize(R.dimen.dp_16);

        viewWidth = (int) (strokeWidth * 4 + spacing * 3);
        viewHeight = (int) (barHeight + strokeWidth);
        bottomY = viewHeight - strokeWidth;

        this.initAnimator(duration, ValueAnimator.INFINITE);
        this.initPaint();
    }

    public MusicAnimLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

        strokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_2);
        spacing = getResources().getDimensionPixelSize(R.dimen.dp_5);
        duration = 300;
        color = getResources().getColor(R.color.A3);
        barHeight = getResources().getDimensionPixelSize(R.dimen.dp_16);

        viewWidth = (int) (strokeWidth * 4 + spacing * 3);
        viewHeight = (int) (barHeight + strokeWidth);
        bottomY = viewHeight - strokeWidth;

        this.initAnimator(duration, ValueAnimator.INFINITE);
        this.initPaint();
    }

    public MusicAnimLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.initAnimator(duration, ValueAnimator.INFINITE);
        this.initPaint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        this.stopAnimation();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        // 初始化音频条形的4条横向坐标，其中心点为 strokeWidth/2
        bar1X = strokeWidth / 2f ;
        // Each centre is the previous one plus spacing plus one stroke width. With 4 px and 10 px
        // the centres are 2, 16, 30 and 44.
        bar2X = spacing + (3*strokeWidth / 2f) ;
        bar3X = spacing * 2 + (2 * strokeWidth) + (strokeWidth / 2f) ;
        bar4X = spacing * 3 + (3 * strokeWidth) + (strokeWidth / 2f) ;

        // 初始化四条线段顶部的Y坐标
        bar1Top = (int) (barHeight * 3f / 5f);
        bar2Top = (int) (barHeight * 1f / 5f) ;
        bar3Top = (int) (barHeight * 1f / 2f) ;
        bar4Top = (int) (strokeWidth / 2f) ;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制透明背景
        canvas.drawColor(Color.TRANSPARENT);

        //平移半个线宽,y轴向下的
        canvas.translate(0, strokeWidth / 2f);

        //画四条线段
        canvas.drawLine(bar1X, bar1Top, bar1X, bottomY, paint);
        canvas.drawLine(bar2X, bar2Top, bar2X, bottomY, paint);
        canvas.drawLine(bar3X, bar3Top, bar3X, bottomY, paint);
        canvas.drawLine(bar4X, bar4Top, bar4X, bottomY, paint);
    }

    /**
     * 初始化 属性动画
     *
     * @param duration    动画数值的最大值
     * @param repeatCount 重复次数
     */
    private void initAnimator(int duration, int repeatCount) {
        // The animated value runs from 0 to the duration argument, and the run time is
        // this.duration. Both are 300 here, and updateBars divides the value by half of duration.
        animator = ValueAnimator.ofInt(0, duration);
        animator.setDuration(this.duration);
        animator.setRepeatCount(repeatCount);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 不断重绘
                MusicAnimLineView.this.updateBars(animation);
            }
        });
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        if (animator == null) {
            this.initAnimator(duration, ValueAnimator.INFINITE);
        }

        animator.start();
    }

    /**
     * 暂停动画
     */
    public void pauseAnimation() {
        if (animator != null) {
            // Below KITKAT, cancel is used instead, and the bars keep the positions they were last
            // drawn at.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                animator.pause();
            } else {
                // API19以下没有 pause 的 API
                animator.cancel();
            }
        }
    }

    /**
     * 控制 四个竖条 的高度
     */
    private void updateBars(ValueAnimator animation) {
        animatedValue = (int) animation.getAnimatedValue();

        // 动画完成的比例
        float progress = animatedValue * 1.0f / (duration / 2);

        // The tops of bar1 and bar3 reach 0 at mid-cycle, so those bars stretch to full height.
        // With barHeight 32 and a 4 px stroke, bar1's top starts at int(19.2 - 2) = 17 and reaches
        // 0 at value 150.
        bar1Top = computeBarOffset(progress, barHeight * 3f / 5f -  strokeWidth / 2f);
        bar3Top = computeBarOffset(progress, barHeight * 1f / 2f +  strokeWidth / 2f );

        // bar2 and bar4 move the other way. bar2's top goes from barHeight/5 at the cycle ends to
        // 3*barHeight/5 at mid-cycle, and bar4's goes from 0 to barHeight/2, so these two shrink
        // while the others grow.
        bar2Top = (int) (barHeight * 3f / 5f - Math.abs(( 1 - progress) * 2 * barHeight / 5f));  // 绝对值
        bar4Top = (int) (barHeight * 1f / 2f - Math.abs(( 1 - progress) * 1 * barHeight / 2f));  // 绝对值

        // 重绘
        invalidate();
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        if (null != animator) {
            animator.cancel();
            // Dropping the reference makes the next startAnimation build a fresh animator.
            animator = null;
        }
    }

    /**
     * 返回 height * (1 - progress) 的绝对值
     */
    private int computeBarOffset(float progress, float height) {
        return (int) Math.abs(height * (1 - progress));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measured size is always viewWidth by viewHeight. The specs only reach super, and
        // this call replaces its result.
        setMeasuredDimension(viewWidth, viewHeight);
    }

}
