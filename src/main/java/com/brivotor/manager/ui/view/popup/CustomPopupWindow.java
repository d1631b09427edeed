package com.brivotor.manager.ui.view.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow around a content view, sized to its content.
 */
public class CustomPopupWindow extends PopupWindow {

    /**
     * The anchor of the last showDropDown.
     */
    private View layoutView;

    public CustomPopupWindow(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // a background lets back key and outside touches reach the window
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void enableKeyBackDismiss() {
        setFocusable(true);
    }

    public void enablOutsideClickDismiss() {
        setOutsideTouchable(true);
    }

    /**
     * Shows the popup as wide as the anchor, below it, or above it when a list of itemCount rows
     * would not fit below.
     */
    public void showDropDown(View anchor, View contentView, int itemCount) {
        layoutView = anchor;
        setWidth(anchor.getWidth());
        contentView.measure(View.MeasureSpec.makeMeasureSpec(anchor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // an unbounded list measures one row only, unless its height is fixed (over 4 rows)
        int height = contentView.getMeasuredHeight() * (itemCount > 4 ? 1 : Math.max(itemCount, 1));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        if (location[1] + anchor.getHeight() + height > screenHeight && location[1] > height) {
            showAsDropDown(anchor, 0, -anchor.getHeight() - height);
        } else {
            showAsDropDown(anchor);
        }
    }

    public View getLayoutView() {
        return layoutView;
    }
}
