package com.brivotor.manager.util;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtil {
    /**
     * Screen width in px, set by App.
     */
    public static int screenWidth;

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Status bar height in px, 0 if the system does not say.
     */
    public static int getStatusViewBarHeight(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    public static String toUpperCaseFirstOne(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
