/*
 * Checks where WelcomeActivity leads: to sign-in without a saved token, to the main screen with
 * one, and nowhere when the user backs out first.
 */
package com.brivotor.manager.ui.activity;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.ui.activity.login.LoginActivity;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void withoutSavedTokenOpensSignIn() {
        assertEquals(LoginActivity.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void leftWithBackBeforeTheJumpOpensNothing() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        controller.get().onBackPressed();
        // After back the activity is taken all the way to destroy, then six seconds of main-looper
        // time pass; no activity may have been started.
        controller.pause().stop().destroy();
        settle(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void withSavedTokenOpensMainScreen() {
        signIn();
        MainActivity main = open(startApp());
        assertEquals(MainActivity.class, main.getClass());
    }
}
