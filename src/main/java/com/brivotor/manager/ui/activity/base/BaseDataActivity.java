package com.brivotor.manager.ui.activity.base;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the edit screens: request codes of the pickers they open and a solid status bar.
 */
public class BaseDataActivity extends BaseUIActivity {

    public static final int REQUEST_ACTION_TYPE_COMPANY = 1001;
    public static final int REQUEST_ACTION_TYPE_CONTACT = 1002;
    public static final int REQUEST_ACTION_TYPE_TEAM = 1003;

    /**
     * Paints the status bar with color (API 21+); darkIcons asks for dark status bar icons
     * (API 23+).
     */
    protected void setStatusBarColor(Window window, int color, boolean darkIcons) {
        if (Build.VERSION.SDK_INT < 21) return;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (darkIcons && Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
