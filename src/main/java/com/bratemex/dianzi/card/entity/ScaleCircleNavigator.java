/*
 * A View that MagicIndicator drives through IPagerNavigator. Page callbacks write a scale per dot
 * into scales and invalidate. onDraw turns each scale into a radius between minRadius and
 * maxRadius and a colour blended from normal to selected. setCircleCount must run before use,
 * since it allocates scales and selects dot 0; notifyDataSetChanged then re-measures. Dots sit
 * symmetrically around the view's horizontal centre, and a touch picks the dot nearest to where
 * the finger lifts.
 */
package com.bratemex.dianzi.card.entity;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * MagicIndicator 的圆点导航：一页一个点，当前页的点放大并着选中色，滑动时在相邻两点间过渡；
 * 点击时回调离点击处最近的点。
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {
    private final int minRadius;
    private final int maxRadius;
    private final int circleSpacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int circleCount;
    private int normalCircleColor = Color.LTGRAY;
    private int selectedCircleColor = Color.GRAY;
    /** 每个点的放大比例，0 为普通大小，1 为选中大小 */
    private float[] scales = new float[0];
    private OnCircleClickListener circleClickListener;

    public ScaleCircleNavigator(Context context) {
        super(context);
        minRadius = QMUIDisplayHelper.dp2px(context, 3);
        maxRadius = QMUIDisplayHelper.dp2px(context, 5);
        circleSpacing = QMUIDisplayHelper.dp2px(context, 8);
    }

    public int getCircleCount() {
        return circleCount;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        // Reallocating resets every scale, so scroll progress is lost and dot 0 is selected again;
        // a count of 0 leaves an empty array and nothing to draw.
        scales = new float[circleCount];
        if (circleCount > 0) scales[0] = 1f;
    }

    public int getNormalCircleColor() {
        return normalCircleColor;
    }

    public void setNormalCircleColor(int normalCircleColor) {
        this.normalCircleColor = normalCircleColor;
        invalidate();
    }

    public int getSelectedCircleColor() {
        return selectedCircleColor;
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        this.selectedCircleColor = selectedCircleColor;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        this.circleClickListener = listener;
    }

    private float circleX(int index) {
        // Each slot has room for a full-size dot plus the gap. With 3 dots, a step of 18 and a
        // width of 100, dot 0 sits at 50 + (0 - 1) * 18 = 32, dot 1 at 50 and dot 2 at 68. For 2
        // dots the offsets are -0.5 and 0.5 steps, so the pair straddles the centre.
        float step = maxRadius * 2 + circleSpacing;
        return getWidth() / 2f + (index - (circleCount - 1) / 2f) * step;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits every dot at full size plus a gap between neighbours: 3 dots of radius 10 with a
        // gap of 16 need 60 + 32 = 92 px before padding. Math.max keeps a zero count from
        // subtracting a gap, and resolveSize lets the parent's constraints override the result.
        int width = circleCount * maxRadius * 2 + Math.max(circleCount - 1, 0) * circleSpacing
                + getPaddingLeft() + getPaddingRight();
        int height = maxRadius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            float scale = scales[i];
            // The same scale drives colour and radius, so a dot halfway through a swipe (0.5) gets
            // the midway colour and the midway size.
            paint.setColor((Integer) argbEvaluator.evaluate(scale, normalCircleColor, selectedCircleColor));
            canvas.drawCircle(circleX(i), cy, minRadius + (maxRadius - minRadius) * scale, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener or no dots, touches fall back to default View handling.
        if (circleClickListener == null || circleCount == 0) return super.onTouchEvent(event);
        // Only the lift triggers a click, but returning true below also consumes ACTION_DOWN,
        // which is what lets the UP event arrive here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            for (int i = 1; i < circleCount; i++) {
                // A strict less-than keeps the lower index on a tie, e.g. a touch exactly between
                // dots 1 and 2 picks 1.
                if (Math.abs(circleX(i) - event.getX()) < Math.abs(circleX(nearest) - event.getX())) {
                    nearest = i;
                }
            }
            circleClickListener.onClick(nearest);
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Positions outside the dot range are ignored instead of indexing past scales, e.g.
        // callbacks that arrive before setCircleCount.
        if (position < 0 || position >= circleCount) return;
        for (int i = 0; i < circleCount; i++) scales[i] = 0f;
        // Splits full size between the current and next dot: at position 1 with offset 0.25, dot 1
        // gets 0.75 and dot 2 gets 0.25. On the last page there is no next dot, so only its own
        // scale shrinks.
        scales[position] = 1f - positionOffset;
        if (position + 1 < circleCount) scales[position + 1] = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (position < 0 || position >= circleCount) return;
        // Leaves exactly one full-size dot and clears any partial scales left over from scrolling.
        for (int i = 0; i < circleCount; i++) scales[i] = i == position ? 1f : 0f;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        // requestLayout because a new count changes the measured width; invalidate to redraw the
        // dots.
        requestLayout();
        invalidate();
    }

    public interface OnCircleClickListener {
        void onClick(int index);
    }
}
