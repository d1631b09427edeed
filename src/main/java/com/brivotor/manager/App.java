/*
 * Runs once at process start: it stores itself as a static singleton, sets up the image loader
 * with default settings, records the screen width and registers screen-lock and activity-lifecycle
 * tracking.
 */
package com.brivotor.manager;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivotor.manager.broadcast.ScreenLockReceiver;
import com.brivotor.manager.util.AppManager;
import com.brivotor.manager.util.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application {
    private static App instance;

    /**
     * Returns null until onCreate has run, so code that runs before then must not rely on it.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The pixel width is read only here, so the static value does not change on later rotation
        // or resize.
        DisplayUtil.screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Screen on/off broadcasts reach only receivers registered in code.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(new ScreenLockReceiver(), filter);
        // From here on, AppManager receives the lifecycle callbacks of each activity in this app.
        registerActivityLifecycleCallbacks(AppManager.getInstance());
    }
}
