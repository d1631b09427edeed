/*
 * An ImageView that clips its drawing to a rounded rectangle. onDraw rebuilds the clip path from
 * the current size and the two corner radii, then lets ImageView draw inside it.
 */
package com.brivotor.manager.ui.view.ImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose corners are clipped round; 4dp radius unless set.
 */
public class RoundAngleImageView extends ImageView {

    private int roundWidth;
    private int roundHeight;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 4dp in px. Example: at density 3 this is 12px.
        roundWidth = roundHeight = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Corner radii in px.
     */
    public void setRoundWidthHeight(int roundWidth, int roundHeight) {
        this.roundWidth = roundWidth;
        this.roundHeight = roundHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // Reset on each draw, or every draw would add another rectangle to the path.
        path.reset();
        path.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        // Restore drops the clip, so later drawing on the canvas is not cut.
        canvas.restore();
    }
}
