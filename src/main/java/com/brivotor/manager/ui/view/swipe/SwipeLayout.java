package com.brivotor.manager.ui.view.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

/**
 * The last child (surface) is dragged sideways to show a bottom view added with addDrag.
 * LayDown: the bottom view stays under the surface; PullOut: it moves in beside the surface.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode {LayDown, PullOut}

    public enum DragEdge {Left, Right}

    private final ViewDragHelper dragHelper;
    private final Map<DragEdge, View> bottomViews = new EnumMap<>(DragEdge.class);
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge currentEdge;
    private int surfaceOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getSurfaceView() && !bottomViews.isEmpty();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // the edge is chosen by the drag direction while the surface is closed
                if (surfaceOffset == 0 && dx != 0) {
                    DragEdge edge = dx < 0 ? DragEdge.Right : DragEdge.Left;
                    if (bottomViews.containsKey(edge)) currentEdge = edge;
                }
                if (currentEdge == null) return getPaddingLeft();
                int range = bottomViews.get(currentEdge).getWidth();
                int min = currentEdge == DragEdge.Right ? -range : 0;
                int max = currentEdge == DragEdge.Right ? 0 : range;
                return getPaddingLeft() + Math.max(min, Math.min(max, left - getPaddingLeft()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return getPaddingTop();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                surfaceOffset = left - getPaddingLeft();
                layoutBottomViews();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int range = currentEdge == null ? 0 : bottomViews.get(currentEdge).getWidth();
                int sign = currentEdge == DragEdge.Right ? -1 : 1;
                boolean open = xvel * sign > dragHelper.getMinVelocity()
                        || (xvel * sign >= 0 && Math.abs(surfaceOffset) > range / 2);
                dragHelper.settleCapturedViewAt(getPaddingLeft() + (open ? sign * range : 0), getPaddingTop());
                invalidate();
            }
        });
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void addDrag(DragEdge dragEdge, View child) {
        bottomViews.put(dragEdge, child);
        requestLayout();
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null) surface.offsetLeftAndRight(surfaceOffset);
        layoutBottomViews();
    }

    private void layoutBottomViews() {
        View surface = getSurfaceView();
        for (Map.Entry<DragEdge, View> entry : bottomViews.entrySet()) {
            View view = entry.getValue();
            boolean right = entry.getKey() == DragEdge.Right;
            int left;
            if (showMode == ShowMode.LayDown) {
                left = right ? getWidth() - getPaddingRight() - view.getWidth() : getPaddingLeft();
            } else {
                left = right ? surface.getRight() : surface.getLeft() - view.getWidth();
            }
            view.offsetLeftAndRight(left - view.getLeft());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }
}
