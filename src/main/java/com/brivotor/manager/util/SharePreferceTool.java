/*
 * Reads and writes the app's default SharedPreferences through a singleton whose setCache
 * overloads choose the stored type from the value's Java type. Each call looks the preferences up
 * again from App.getInstance(), so App must exist before first use.
 */
package com.brivotor.manager.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivotor.manager.App;

/**
 * One preferences file for the whole app.
 */
public class SharePreferceTool {
    private static class SharePreferceToolHolder {
        private static final SharePreferceTool INSTANCE = new SharePreferceTool();
    }

    public static final SharePreferceTool getInstance() {
        return SharePreferceToolHolder.INSTANCE;
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return sp().getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    /**
     * 0 when nothing is saved.
     */
    public float getFloat(String key) {
        return sp().getFloat(key, 0);
    }

    public void setCache(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /**
     * Returns whether the write succeeded.
     */
    public boolean setCache(String key, boolean value) {
        // commit writes synchronously, unlike the apply used by the other setters, which returns
        // before the disk write.
        return sp().edit().putBoolean(key, value).commit();
    }

    /**
     * Stored as a float, so getFloat reads it back.
     */
    public void setCache(String key, double value) {
        // The narrowing keeps about seven significant digits: 12345678.9 is stored and read back
        // as 12345679.0.
        sp().edit().putFloat(key, (float) value).apply();
    }

    private SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }
}
