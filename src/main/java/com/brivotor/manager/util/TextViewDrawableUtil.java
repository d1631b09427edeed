/*
 * Replaces only the right compound drawable of a TextView by reading the current four and writing
 * them back with the new right one.
 */
package com.brivotor.manager.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

public class TextViewDrawableUtil {

    /**
     * Sets the right drawable of tv; -1 removes it. The other drawables stay.
     */
    public static void drawRightTextView(Context context, TextView tv, int drawableResId) {
        Drawable right = null;
        if (drawableResId != -1) {
            right = ContextCompat.getDrawable(context, drawableResId);
            // setCompoundDrawables draws with the bounds already set, so without these the
            // drawable would have no size.
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        Drawable[] drawables = tv.getCompoundDrawables();
        tv.setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }
}
