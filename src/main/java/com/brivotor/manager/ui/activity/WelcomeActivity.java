/*
 * Splash screen that loads contact photo data on a background thread, then opens the login screen
 * or the main screen depending on whether a token is saved. The jump comes at least one second
 * after the load starts, and at the latest five seconds after creation, whichever happens first.
 */
package com.brivotor.manager.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;

import com.brivotor.manager.App;
import com.brivotor.manager.R;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.activity.login.LoginActivity;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.SharePreferceTool;
import com.brivotor.manager.util.UserManager;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseUIActivity {

    @BindView(R.id.tv_version)
    TextView tv_version;

    Handler handler = new Handler();

    /**
     * Delay in milliseconds for postDelayed: if the contact load has not posted the jump within
     * 5000 ms, this timer does it.
     */
    private final int TimeOut = 5000;

    /**
     * Both the timeout and the post-load callback call jumpActivity. Both run on the main-thread
     * handler, so this flag alone makes the jump happen once. onDestroy sets it too, so a screen
     * the user left never jumps.
     */
    private boolean isJump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        initContactData();

        // 超时后仍未跳转则强制跳转
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpActivity();
            }
        }, TimeOut);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isJump = true;
        // Drops any pending jump posts; a post the background thread makes later is still stopped
        // by isJump.
        handler.removeCallbacksAndMessages(null);
    }



    /**
     * 初始化联系人的数据
     */
    private void initContactData() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                long startTime = System.currentTimeMillis();

                ContactUtil.getInstance().getContactPhotoInfo(App.getInstance());

                // Example: a 300 ms load gives 1000 - 300 = 700 ms more wait, and a 1500 ms load
                // gives -500, which is clamped to 0 so the jump is posted at once.
                long delayUi = 1000 - (System.currentTimeMillis() - startTime);
                if (delayUi < 0) {
                    delayUi = 0;
                }

                // 至少停留1秒后跳转
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpActivity();
                    }
                }, delayUi);

            }
        }).start();
    }

    private void jumpActivity() {
        if (!isJump) {
            isJump = true;

            // Only the token decides the target; the uid is passed along with it and may be empty.
            String mToken = SharePreferceTool.getInstance().getString("LOGIN_TOKEN", "");
            String mUid = SharePreferceTool.getInstance().getString("LOGIN_UID", "");

            if (TextUtils.isEmpty(mToken)) {
                intent2Activity(LoginActivity.class);
            } else {
                UserManager.getInstance().setmToken(mToken, mUid);
                intent2Activity(MainActivity.class);
            }

            // Finishing removes the splash from the back stack whichever screen opens.
            finish();
        }
    }

}
