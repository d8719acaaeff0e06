/*
 * Draws a tab indicator bar that follows a ViewPager. The view's width is split evenly into one
 * block per adapter page, and only the block for the selected page is filled. Binding a pager
 * reads the page count and current item, then registers a page-change listener that updates the
 * selected index, notifies an optional OnIndexSelectedListener and redraws. detach removes that
 * listener and drops both references.
 */
package com.torriro.eq.booster.offline.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.torriro.eq.booster.offline.music.R;

/**
 * Tab栏
 */
public class Indicator extends View {

    private int width; // 指示块按宽度平均分配
    private int height;
    private ViewPager viewPager = null;
    /**
     * This is the page count read from the adapter when a pager is bound. It stays zero until
     * then, and a zero count makes draw skip the block.
     */
    private int count = 0;
    private int currentIndex = 0;
    private Paint paint = null;
    private Indicator.OnIndexSelectedListener listener = null;

    /**
     * Only page selection is handled here and scroll offsets are ignored, so the block jumps to
     * the new page instead of sliding with the swipe.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position; // 记录方块的位置

            if (listener != null) {
                listener.onIndexSelected(position);
            }

            // 在下标切换了之后，invalidate触发重绘
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    public Indicator(Context context) {
        super(context);

        this.initPaint();
    }

    public Indicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.initPaint();
    }

    public Indicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    public void setListener(OnIndexSelectedListener newListener) {
        this.listener = newListener;
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true); // 抗锯齿
            paint.setColor(getResources().getColor(R.color.A3));
        }
    }

    /**
     * 绑定 ViewPager
     *
     * @param vp 要绑定的 ViewPager，不能为 null
     */
    public void setViewPager(ViewPager vp) {
        if (vp == null) {
            throw new IllegalArgumentException("ViewPager can not be null !!!");
        }

        // A pager bound before stops calling into this view, so the listener is added once.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = vp;

        // The pager must already have an adapter when it is bound. count is read only here, so
        // pages added later do not change the block width.
        count = viewPager.getAdapter().getCount();
        currentIndex = viewPager.getCurrentItem();

        // VP添加页面切换监听
        vp.addOnPageChangeListener(pageChangeListener);

        invalidate();
    }

    public void detach() {
        listener = null;

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        // count and currentIndex are kept, so a detached indicator still draws the last selected
        // block.
        viewPager = null;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (count == 0) {
            return;
        }

        // 绘制指示块
        int singleBlockWidth = width / count;
        int startX = currentIndex * singleBlockWidth;
        int endX = startX + singleBlockWidth;
        canvas.drawRect(startX, 0, endX, height, paint); // 长方形
    }
}
