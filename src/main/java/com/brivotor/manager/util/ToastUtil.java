/*
 * Shows toasts through the application context, so callers need no Activity. Every overload
 * resolves a string resource or applies String.format, then passes the text to show(CharSequence,
 * int). The default duration is the short one.
 */
package com.brivotor.manager.util;

import android.widget.Toast;

import com.brivotor.manager.App;

public class ToastUtil {

    public static void show(int resId) {
        show(App.getInstance().getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    /**
     * With two int arguments, Java picks this fixed-arity overload over the varargs format one, so
     * the second int is taken as a duration, not a format argument.
     */
    public static void show(int resId, int duration) {
        show(App.getInstance().getResources().getText(resId), duration);
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence text, int duration) {
        Toast.makeText(App.getInstance(), text, duration).show();
    }

    /**
     * string.xml中的id
     */
    public static void show(int formatResId, Object... args) {
        String format = App.getInstance().getResources().getString(formatResId);
        show(String.format(format, args));
    }

    public static void show(String format, Object... args) {
        show(String.format(format, args));
    }

    public static void show(int formatResId, int duration, Object... args) {
        String format = App.getInstance().getResources().getString(formatResId);
        show(String.format(format, args), duration);
    }

    public static void show(String format, int duration, Object... args) {
        show(String.format(format, args), duration);
    }
}
