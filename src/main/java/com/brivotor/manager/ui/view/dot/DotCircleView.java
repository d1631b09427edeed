/*
 * Draws a row of equal dots centred in the view, one per page, with the dot at index darker.
 * initView sets the count and remeasures, while dotIndex only repaints.
 */
package com.brivotor.manager.ui.view.dot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one dot per page, the current page's dot dark.
 */
public class DotCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float space;
    private int count;
    private int index;

    public DotCircleView(Context context) {
        this(context, null);
    }

    public DotCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        space = 8 * density;
    }

    public void initView(int count) {
        this.count = count;
        index = 0;
        // The width depends on count, so the view must be measured again as well as redrawn.
        requestLayout();
        invalidate();
    }

    public void dotIndex(int index) {
        this.index = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at density 2, with radius 6px and space 16px, three dots need 3*12 + 2*16 =
        // 68px plus padding, and 12px of height. resolveSize lets the parent's exact or maximum
        // size win.
        int width = (int) Math.ceil(count * 2 * radius + Math.max(count - 1, 0) * space) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // the dots are centred in the view
        float step = 2 * radius + space;
        // The row is count*step - space wide. With 68px in a 100px view, the first centre is at 16
        // + 6 = 22px.
        float x = (getWidth() - (count * step - space)) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // An index outside 0..count-1 leaves every dot light.
            paint.setColor(i == index ? 0xFF666666 : 0xFFCCCCCC);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
