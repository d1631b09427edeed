package com.brivotor.manager.ui.activity;

import android.content.Intent;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.ui.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTestBase {

    private Intent startAndWait() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertTrue(welcome.isFinishing());
        return next[0];
    }

    @Test
    public void withoutSavedTokenOpensSignIn() {
        assertEquals(LoginActivity.class.getName(), startAndWait().getComponent().getClassName());
    }

    @Test
    public void withSavedTokenOpensMainScreen() {
        signIn();
        MainActivity main = open(startAndWait());
        assertEquals(MainActivity.class, main.getClass());
    }
}
