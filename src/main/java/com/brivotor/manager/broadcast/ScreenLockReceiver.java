/*
 * Raises a process-wide static flag on every broadcast this receiver gets, whatever the action,
 * and only logs the action. Other code reads the flag with ismScreenChange and lowers it with
 * setmScreenChange(false). Nothing here clears it, so it stays true until someone resets it.
 */
package com.brivotor.manager.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenLockReceiver extends BroadcastReceiver {
    static final String action_user_present = "android.intent.action.USER_PRESENT";
    static final String action_screen_on = "android.intent.action.SCREEN_ON";
    static final String action_screen_off = "android.intent.action.SCREEN_OFF";
    static final String action_close_system_dialogs = "android.intent.action.CLOSE_SYSTEM_DIALOGS";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * Static, so every instance shares it and it keeps its value between broadcasts while the
     * process lives.
     */
    public static boolean mScreenChange;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("ScreenLockReceiver", "onReceive Action = " + intent.getAction());
        mScreenChange = true;
    }

    public static boolean ismScreenChange() {
        return mScreenChange;
    }

    public static void setmScreenChange(boolean mScreenChange) {
        ScreenLockReceiver.mScreenChange = mScreenChange;
    }
}
