package com.brivotor.manager.ui.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The edit list's ScrollView, with the listener type its screen declares.
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnMyScrollListener {
        void onScrollToBottom();

        void onScrollToTop();

        void onScroll(MyScrollView scrollView, int scrollY);

        void onScrollStateChanged(MyScrollView scrollView, int scrollState);
    }
}
