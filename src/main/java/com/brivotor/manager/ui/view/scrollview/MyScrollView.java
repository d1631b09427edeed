package com.brivotor.manager.ui.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * ScrollView reporting its scroll position, reaching top or bottom, and the scroll state
 * (AbsListView.OnScrollListener.SCROLL_STATE_*).
 */
public class MyScrollView extends ScrollView {

    private static final int IDLE_CHECK_DELAY = 50;

    private OnMyScrollListener listener;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private int lastScrollY;

    /**
     * After the finger lifts: idle once the position stops changing.
     */
    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            if (lastScrollY == getScrollY()) {
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, IDLE_CHECK_DELAY);
            }
        }
    };

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMyScrollListener(OnMyScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                removeCallbacks(idleCheck);
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                    lastScrollY = getScrollY();
                    postDelayed(idleCheck, IDLE_CHECK_DELAY);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) return;
        listener.onScroll(this, t);
        View child = getChildAt(0);
        if (t <= 0) {
            listener.onScrollToTop();
        } else if (child != null && t + getHeight() >= child.getHeight() + getPaddingTop() + getPaddingBottom()) {
            listener.onScrollToBottom();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(idleCheck);
        super.onDetachedFromWindow();
    }

    private void setScrollState(int state) {
        if (scrollState == state) return;
        scrollState = state;
        if (listener != null) listener.onScrollStateChanged(this, state);
    }

    public interface OnMyScrollListener {
        void onScrollToBottom();

        void onScrollToTop();

        void onScroll(MyScrollView scrollView, int scrollY);

        void onScrollStateChanged(MyScrollView scrollView, int scrollState);
    }
}
