package com.brivotor.manager.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidOSInfoManager {

    /**
     * The versionName of the installed app, "" if unknown.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
