/*
 * A GridView that measures itself at the full height of all its rows instead of a fixed, scrolling
 * height, so it can sit inside another scrolling container. Only measurement changes; the
 * constructors just pass through to GridView.
 */
package com.brivotor.manager.ui.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid take the full height of its content instead of scrolling
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        // The height limit above is Integer.MAX_VALUE >> 2 because a MeasureSpec keeps its mode in
        // the top two bits, so only a value shifted into the lower 30 bits fits as a size. With
        // AT_MOST at that bound, GridView measures every row.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
