package com.brivotor.manager.ui.view.recyclerviewenhanced;

import android.view.MotionEvent;

/**
 * Fed by the activity's dispatchTouchEvent, so a touch outside the list can close an open row.
 */
public interface OnActivityTouchListener {
    void getTouchCoordinates(MotionEvent ev);
}
