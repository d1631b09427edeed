package com.brivotor.manager.util;

import android.content.Context;
import android.content.Intent;

public class BroadCastUtil {

    /**
     * Receivers register with Context.registerReceiver; the package keeps the broadcast in the app.
     */
    public static void sendActionBroadCast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
